// Stand-in for the XPopup library, which no registry serves.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

/**
 * Stands in for XPopup's BasePopupView: a view holding the layout of getImplLayoutId(), shown on a
 * dimmed layer over the activity's content view. It sits at gravity, or next to the anchor set with
 * atView: just below it, or just above it where there is more room above and popupPosition doesn't
 * say Bottom (then only the part on that side of the anchor is dimmed). A tap on the layer or the
 * back key dismisses it, unless the builder says otherwise.
 */
open class BasePopupView(
    context: Context,
    private val gravity: Int = Gravity.CENTER,
    private val fullWidth: Boolean = false
) : FrameLayout(context) {

    internal var options = XPopup.Builder(context)
    /** Where an anchored popup goes; null: on the side of its anchor with more room. */
    var popupPosition: PopupPosition? = null
    private var layer: FrameLayout? = null
    private var created = false
    private val back = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (options.callback?.onBackPressed() != true && options.backDismisses) dismiss()
        }
    }

    init {
        isClickable = true // a tap inside doesn't reach the layer
        if (getImplLayoutId() != 0) inflate(context, getImplLayoutId(), this)
    }

    protected open fun getImplLayoutId(): Int = 0

    /** Called at the first show. */
    protected open fun onCreate() {}

    protected open fun onShow() {}

    protected open fun onDismiss() {}

    open fun show(): BasePopupView {
        if (layer != null) return this
        val activity = activityOf(options.context) ?: activityOf(context) ?: return this
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val width = if (fullWidth) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
        val params = LayoutParams(width, LayoutParams.WRAP_CONTENT, gravity)
        var below = 0
        var above = 0
        options.anchor?.let { anchor ->
            val at = IntArray(2).also { anchor.getLocationInWindow(it) }
            val rootAt = IntArray(2).also { root.getLocationInWindow(it) }
            val top = at[1] - rootAt[1]
            below = top + anchor.height
            val up = popupPosition == null && top > root.height - below
            if (up) {
                above = root.height - top
                below = 0
            }
            params.gravity = (if (up) Gravity.BOTTOM else Gravity.TOP) or Gravity.START
            if (!fullWidth) params.leftMargin = at[0] - rootAt[0]
        }
        layer = FrameLayout(context).apply {
            // the inset leaves the anchor and the other side clear, and pads the layer so that the popup starts beside the anchor
            background = InsetDrawable(ColorDrawable(0x80000000.toInt()), 0, below, 0, above)
            setOnClickListener { if (options.outsideDismisses) dismiss() }
            addView(this@BasePopupView, params)
            root.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(back)
        if (!created) {
            created = true
            onCreate()
            options.callback?.onCreated()
        }
        options.callback?.beforeShow()
        onShow()
        options.callback?.onShow()
        return this
    }

    open fun dismiss() {
        val shown = layer ?: return
        layer = null
        shown.removeView(this)
        (shown.parent as? ViewGroup)?.removeView(shown)
        back.remove()
        onDismiss()
        options.callback?.onDismiss()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val max = options.heightLimit
        val limited = max > 0 && MeasureSpec.getSize(heightMeasureSpec) > max
        super.onMeasure(widthMeasureSpec, if (limited) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST) else heightMeasureSpec)
    }

    private fun activityOf(context: Context?): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.let { activityOf(it.baseContext) }
}

/** Stands in for XPopup's BottomPopupView: a full-width popup at the bottom of the screen. */
open class BottomPopupView(context: Context) : BasePopupView(context, Gravity.BOTTOM, true)
