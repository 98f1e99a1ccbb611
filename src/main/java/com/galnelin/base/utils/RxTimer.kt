/*
 * Runs one-shot or repeating RxJava timers and delivers each tick to a callback on the Android
 * main thread. Each subscription stores its Disposable in the shared mDisposable, so cancel()
 * stops only the most recently started timer or interval. Starting a new one overwrites the
 * handle, after which the earlier one can no longer be stopped through this object.
 */
package com.galnelin.base.utils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RxTimer {
    /**
     * Holds only the latest subscription; earlier ones stay running until they finish.
     */
    private var mDisposable: Disposable? = null

     /**
      * Being a fun interface lets callers pass a lambda.
      */
     fun interface RxAction {
        fun action(number: Long)
    }

    /**
     * Fires once after the delay.
     */
    fun timer(milliSeconds: Long, rxAction: RxAction) {
        Observable.timer(milliSeconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // Kept so the end handlers can tell whether this subscription is still the latest
                // one.
                private var disposable: Disposable? = null

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    mDisposable = d
                }

                override fun onNext(value: Long) {
                    // Observable.timer emits only 0, so the action always receives 0 here.
                    rxAction.action(value)
                }

                // Once it ends, cancel only if no newer timer or interval has taken mDisposable.
                override fun onError(e: Throwable) {
                    if (mDisposable === disposable) cancel()
                }

                override fun onComplete() {
                    if (mDisposable === disposable) cancel()
                }
            })
    }

    fun interval(milliSeconds: Long, rxAction: RxAction) {
        // take(60) emits 0 through 59 and then completes; with 1000 ms that is about one minute of
        // ticks.
        Observable.interval(milliSeconds, TimeUnit.MILLISECONDS).take(60)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDisposable = d
                }

                override fun onNext(value: Long) {
                    rxAction.action(value)
                }

                // Errors and completion are ignored and leave mDisposable set.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Does nothing if nothing was started or the latest subscription is already disposed.
     */
    fun cancel() {
        if (null != mDisposable && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
    }
}
