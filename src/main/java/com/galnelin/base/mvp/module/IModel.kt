/*
 * Models hand over subscriptions here; BaseModel disposes them on detach.
 */
package com.galnelin.base.mvp.module

import io.reactivex.disposables.Disposable

interface IModel {
    fun addDisposable(d: Disposable?)
}
