// Stand-in for the XPopup library, which no registry serves.
package com.lxj.xpopup.impl

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener

/**
 * Stands in for XPopup's ConfirmPopupView: title, content, a cancel and a confirm button, in a
 * plain layout built here, or in the layout given to bindLayout (or by a subclass), where the
 * views with the ids tv_title, tv_content, tv_cancel and tv_confirm get them.
 * Empty texts and a hidden cancel button leave their views gone.
 */
open class ConfirmPopupView(context: Context) : BasePopupView(context) {

    internal var texts = arrayOfNulls<CharSequence>(4)
    internal var confirmListener: OnConfirmListener? = null
    internal var cancelListener: OnCancelListener? = null
    private var layoutId = 0

    override fun getImplLayoutId() = layoutId

    fun bindLayout(layoutId: Int): ConfirmPopupView {
        this.layoutId = layoutId
        removeAllViews()
        inflate(context, layoutId, this)
        return this
    }

    override fun onCreate() {
        super.onCreate()
        val views = if (getImplLayoutId() == 0) plainLayout()
        else listOf("tv_title", "tv_content", "tv_cancel", "tv_confirm")
            .map { findViewById<TextView?>(resources.getIdentifier(it, "id", context.packageName)) }
        views.forEachIndexed { i, view -> if (texts[i].isNullOrEmpty()) view?.visibility = GONE else view?.text = texts[i] }
        views[2]?.setOnClickListener { cancelListener?.onCancel(); dismiss() }
        views[3]?.setOnClickListener { confirmListener?.onConfirm(); dismiss() }
    }

    private fun plainLayout(): List<TextView> {
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            minimumWidth = resources.displayMetrics.widthPixels * 3 / 4
        }
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        val views = List(4) { TextView(context).apply { setPadding(40, 30, 40, 30); (if (it < 2) box else buttons).addView(this) } }
        box.addView(buttons)
        addView(box)
        return views
    }
}

/** Stands in for XPopup's PartShadowPopupView: a full-width popup just below or above its anchor (atView). */
open class PartShadowPopupView(context: Context) : BasePopupView(context, Gravity.TOP, true)
