/*
 * Keeps one private, nullable slot for an XPopup popup view.
 */
package com.galnelin.base.utils

import com.lxj.xpopup.core.BasePopupView

object PopupUtilsDialog {
    private var popup: BasePopupView? = null
}
