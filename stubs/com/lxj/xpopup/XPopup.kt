// Stand-in for the XPopup library, which no registry serves.
package com.lxj.xpopup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.interfaces.SimpleCallback
import com.lxj.xpopup.interfaces.XPopupImageLoader

/** Stands in for the XPopup library's entry point: XPopup.Builder gathers the options and makes the popups. */
class XPopup {

    class Builder(internal val context: Context?) {
        internal var anchor: View? = null
        internal var heightLimit = 0
        internal var outsideDismisses = true
        internal var backDismisses = true
        internal var callback: SimpleCallback? = null

        /** Shows the popup just below this view, or just above it where there is more room above. */
        fun atView(view: View?) = apply { anchor = view }

        fun maxHeight(height: Int) = apply { heightLimit = height }

        /** The popups here never move for the soft keyboard. */
        fun moveUpToKeyboard(move: Boolean) = this

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { outsideDismisses = dismiss }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { backDismisses = dismiss }

        fun setPopupCallback(callback: SimpleCallback?) = apply { this.callback = callback }

        fun asCustom(popup: BasePopupView?): BasePopupView = popup!!.also { it.options = this }

        fun asConfirm(title: CharSequence?, content: CharSequence?, confirmListener: OnConfirmListener?) =
            asConfirm(title, content, "取消", "确定", confirmListener, null, false)

        fun asConfirm(title: CharSequence?, content: CharSequence?, cancelText: CharSequence?, confirmText: CharSequence?,
                      confirmListener: OnConfirmListener?, cancelListener: OnCancelListener?, isHideCancel: Boolean) =
            ConfirmPopupView(context!!).also {
                it.options = this
                it.texts = arrayOf(title, content, if (isHideCancel) null else cancelText, confirmText)
                it.confirmListener = confirmListener
                it.cancelListener = cancelListener
            }

        fun asCenterList(title: CharSequence?, data: Array<out String?>, listener: OnSelectListener?): BasePopupView =
            asCustom(ListPopupView(context!!, title, data, listener))

        fun asAttachList(data: Array<out String?>, iconIds: IntArray?, listener: OnSelectListener?) =
            ListPopupView(context!!, null, data, listener).also { it.options = this }

        fun asImageViewer(srcView: ImageView, url: Any, imageLoader: XPopupImageLoader): BasePopupView =
            asCustom(ImageViewerPopupView(context!!, srcView, url, imageLoader))

        /** The viewer here has no paging, placeholder or save button: those arguments go unused. */
        fun asImageViewer(srcView: ImageView, url: String, isInfinite: Boolean, placeholderColor: Int, placeholderStrokeColor: Int,
                          placeholderRadius: Int, isShowSaveButton: Boolean, imageLoader: XPopupImageLoader) =
            asImageViewer(srcView, url, imageLoader)
    }
}

/**
 * The list of asCenterList and asAttachList: an optional title, then the entries, scrolling within the window;
 * a tap on one reports it and dismisses.
 */
class ListPopupView(context: Context, title: CharSequence?, data: Array<out String?>, listener: OnSelectListener?) :
    BasePopupView(context) {
    init {
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
        if (!title.isNullOrEmpty()) list.addView(row(title))
        data.forEachIndexed { i, text ->
            list.addView(row(text).apply { setOnClickListener { listener?.onSelect(i, text); dismiss() } })
        }
        addView(ScrollView(context).apply { addView(list) })
    }

    private fun row(text: CharSequence?) = TextView(context).apply { this.text = text; setPadding(48, 30, 48, 30) }
}

/** The viewer of asImageViewer: the image, as the caller's loader loads it; a tap closes it. */
class ImageViewerPopupView(context: Context, srcView: ImageView, url: Any, imageLoader: XPopupImageLoader) :
    BasePopupView(context) {
    init {
        val image = ImageView(context).apply { adjustViewBounds = true; setImageDrawable(srcView.drawable) }
        addView(image)
        imageLoader.loadImage(0, url, image)
        setOnClickListener { dismiss() }
    }
}
