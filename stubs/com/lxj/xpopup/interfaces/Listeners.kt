// Stand-in for the XPopup library, which no registry serves.
package com.lxj.xpopup.interfaces

import android.content.Context
import android.widget.ImageView
import java.io.File

// Stand in for XPopup's listener and callback types.

fun interface OnConfirmListener {
    fun onConfirm()
}

fun interface OnCancelListener {
    fun onCancel()
}

fun interface OnSelectListener {
    fun onSelect(position: Int, text: String?)
}

/** A popup's life: onCreated once, then beforeShow and onShow at each show, onDismiss at each dismiss. */
open class SimpleCallback {
    open fun onCreated() {}
    open fun beforeShow() {}
    open fun onShow() {}
    open fun onDismiss() {}
    /** true: the back press is handled here and the popup stays. */
    open fun onBackPressed(): Boolean = false
}

/** Loads the image viewer's image; getImageFile is for saving it, which the viewer here doesn't offer. */
interface XPopupImageLoader {
    fun loadImage(position: Int, url: Any, imageView: ImageView)
    fun getImageFile(context: Context, uri: Any): File?
}
