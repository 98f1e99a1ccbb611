package com.selreto.student.mvp.ui.activity

import com.galnelin.base.ext.showToast
import com.galnelin.base.utils.SaveApplication

/** A short toast from anywhere, on the application context. */
object ToastUtil {
    fun showToast(msg: String) = showToast(SaveApplication.context, msg)
}
