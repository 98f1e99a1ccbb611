/*
 * Presenter lifecycle: attachView binds a screen, detachView releases it.
 */
package com.galnelin.base.mvp.presenter

import com.galnelin.base.mvp.contract.IView

interface IPresenter<in V : IView> {
    fun attachView(mView: V)
    fun detachView()
}
