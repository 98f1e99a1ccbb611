package com.galnelin.base.mvp.contract

/**
 * What every screen offers its presenter: loading, messages and the two redirects RxExt makes.
 */
interface IView {
    fun showLoading()
    fun hideLoading()
    fun showDefaultMsg(msg: String)
    fun showError(errorMsg: String)
    fun gotoBindDevicePage()
    fun gotoLoginPage()
}
