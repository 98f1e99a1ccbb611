package com.galnelin.base

import com.galnelin.base.mvp.contract.IView

/** An IView that notes what the request pipeline asked of it. */
open class RecordingView : IView {
    val events = mutableListOf<String>()

    override fun showLoading() {}
    override fun hideLoading() {}
    override fun showDefaultMsg(msg: String) { events += "msg:$msg" }
    override fun showError(errorMsg: String) { events += "error:$errorMsg" }
    override fun gotoBindDevicePage() { events += "bindDevice" }
    override fun gotoLoginPage() { events += "login" }
}
