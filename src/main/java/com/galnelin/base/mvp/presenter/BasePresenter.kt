package com.galnelin.base.mvp.presenter

import com.galnelin.base.mvp.contract.IView
import com.galnelin.base.mvp.module.BaseModel
import com.galnelin.base.mvp.module.IModel

/**
 * Holds the view and a model made for it; detaching disposes the model's requests.
 */
abstract class BasePresenter<M : IModel, V : IView> : IPresenter<V> {
    var mModel: M? = null
    var mView: V? = null

    abstract fun createModel(): M?

    override fun attachView(mView: V) {
        this.mView = mView
        mModel = createModel()
    }

    override fun detachView() {
        (mModel as? BaseModel)?.onDetach()
        mModel = null
        mView = null
    }
}
