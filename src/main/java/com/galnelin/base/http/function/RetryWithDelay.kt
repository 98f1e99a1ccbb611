package com.galnelin.base.http.function

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * For retryWhen: a request that failed on the network is tried again after a pause, a few times;
 * any other failure (an HTTP error, a bad reply) is passed on at once.
 */
class RetryWithDelay(private val maxRetries: Int = 2, private val delayMillis: Long = 1000) :
    Function<Observable<out Throwable>, ObservableSource<*>> {
    private var retries = 0

    override fun apply(errors: Observable<out Throwable>): ObservableSource<*> =
        errors.flatMap { e ->
            if (e is IOException && ++retries <= maxRetries) Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
            else Observable.error<Any>(e)
        }
}
