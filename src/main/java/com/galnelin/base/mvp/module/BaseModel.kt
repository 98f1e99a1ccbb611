package com.galnelin.base.mvp.module

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps the model's requests so that they are all disposed when the presenter detaches.
 */
open class BaseModel : IModel {
    private val disposables = CompositeDisposable()

    override fun addDisposable(d: Disposable?) {
        d?.let { disposables.add(it) }
    }

    fun onDetach() {
        disposables.clear()
    }
}
