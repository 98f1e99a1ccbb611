/*
 * Extension functions that run a BaseBean-returning Observable through SchedulerUtils.ioToMain and
 * RetryWithDelay, then route each response either to a success callback or to an IView for
 * loading, messages and navigation. requestByStatus and request hand their Disposable to the
 * IModel, while requestWithoutModel returns it to the caller. Each shows loading around the
 * request and hides it after every response, error or completion, so hideLoading may run more than
 * once per request. They differ in which of status, state and code counts as success and in the
 * order these are tested.
 */
package com.galnelin.base.ext

import com.galnelin.base.common.rxjava.SchedulerUtils
import com.galnelin.base.http.bean.BaseBean
import com.galnelin.base.http.bean.NetworkChangeEvent
import com.galnelin.base.http.exception.ExceptionHandle
import com.galnelin.base.http.function.RetryWithDelay
import com.galnelin.base.mvp.contract.IView
import com.galnelin.base.mvp.module.IModel
import com.galnelin.base.utils.NetWorkUtil
import com.galnelin.base.utils.SaveApplication

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

fun <T: BaseBean> Observable<T>.requestByStatus(
    model: IModel?,
    view: IView?,
    isShowLoading: Boolean = true,
    onSuccess: (T)->Unit
) {
    // Upstream errors are handed to RetryWithDelay, which decides on resubscription, before this
    // observer's onError runs.
    compose(SchedulerUtils.ioToMain()).retryWhen(RetryWithDelay()).subscribe(object : Observer<T>{
        override fun onComplete() {
            view?.hideLoading()
        }

        override fun onSubscribe(d: Disposable) {
            if(isShowLoading) {
                view?.showLoading()
            }
            // The subscription is handed to the model; with a null model nothing here keeps hold
            // of it.
            model?.addDisposable(d)
            // When offline, a NetworkChangeEvent(false) is broadcast on EventBus and this
            // observer's own onComplete is called to hide loading; the subscription itself is not
            // cancelled here.
            if (!NetWorkUtil.isNetworkConnected(SaveApplication.context)) {
                EventBus.getDefault()
                    .post(NetworkChangeEvent(false))
                onComplete()
                view?.hideLoading()
            }else if (isShowLoading) {
                view?.showLoading()
            }
        }

        override fun onNext(t: T) {
            // The first matching branch wins: a bean with status 401, state not 1 and code 0 hits
            // the empty 401 branch and never reaches onSuccess, while status 5 with code 0 falls
            // through to the code branch and succeeds.
            when{
                t.status == 0->{
                    onSuccess(t)
                }
                t.state == 1->{
                    onSuccess(t)
                }
                t.status == 401->{
                }
                // Status -555 sends the user to the bind-device page and also shows the server
                // message.
                t.status == -555->{
                    view?.gotoBindDevicePage()
                    view?.showDefaultMsg(t.message)
                }
                 t.code==0->{
                     onSuccess(t)
                 }else->
                 view?.showDefaultMsg(t.message)

            }
            view?.hideLoading()
        }
        override fun onError(t: Throwable) {
            view?.hideLoading()
            view?.showError(ExceptionHandle.handleException(t))
        }

    })
}
/**
 * Same pipeline as requestByStatus, but tests code first, then status, then state, and maps other messages
 * through ErrorMessage.
 */
fun <T: BaseBean> Observable<T>.request(
    model: IModel?,
    view: IView?,
    isShowLoading: Boolean = true,
    onSuccess: (T)->Unit

) {
    compose(SchedulerUtils.ioToMain()).retryWhen(RetryWithDelay()).subscribe(object : Observer<T>{
        override fun onComplete() {
            view?.hideLoading()
        }

        override fun onSubscribe(d: Disposable) {
            if(isShowLoading)
              view?.showLoading()
            model?.addDisposable(d)
            if (!NetWorkUtil.isNetworkConnected(SaveApplication.context)) {
                EventBus.getDefault()
                    .post(NetworkChangeEvent(false))
                onComplete()
            }
            view?.hideLoading()
        }

        override fun onNext(t: T) {
            when{
                t.code==0->{
                    onSuccess(t)
                }
                t.status == 0->{
                    onSuccess(t)
                }
                t.state==1->{
                  onSuccess(t)
                }
                else->{
                    // A missing or empty entry in ErrorMessage.errors for this message keeps the
                    // raw message; otherwise the mapped text is shown.
                    val msg = if (ErrorMessage.errors[t.message]?.isEmpty() != false){t.message} else{  ErrorMessage.errors[t.message]}
                    view?.showDefaultMsg(msg.toString())
                }
            }
            view?.hideLoading()
        }
        override fun onError(t: Throwable) {
            view?.hideLoading()
            when{
                // Errors whose message contains "Unauthorized" go to the login page instead of the
                // ExceptionHandle error display.
                t.message?.contains("Unauthorized") == true->{
                    view?.gotoLoginPage()
                }else->
                  view?.showError(ExceptionHandle.handleException(t))
            }

        }

    })
}
/**
 * Returns the Disposable because no model holds it, so the caller must dispose it to stop the
 * request.
 */
fun <T: BaseBean> Observable<T>.requestWithoutModel(
    view: IView?,
    isShowLoading: Boolean = true,
    onSuccess: (T)->Unit
): Disposable {
    // Loading is shown on the calling thread before subscription, not in an onSubscribe callback.
    view?.also {
      if(isShowLoading){
          it.showLoading()
      }
    }
    return compose(SchedulerUtils.ioToMain()).retryWhen(RetryWithDelay()).subscribeOn(
        Schedulers.io()
    ).observeOn(AndroidSchedulers.mainThread()).subscribe({
                                                              // Only status is checked: 0 calls onSuccess, 401 is
                                                              // dropped silently, any other value shows the server
                                                              // message.
                                                              when {
                                                                  it.status == 0 -> {
                                                                      onSuccess(it)
                                                                  }
                                                                  it.status != 401 -> {
                                                                            view?.showDefaultMsg(it.message)

                                                                  }
                                                              }
                                                              view?.hideLoading()
                                                          },
                                                          {
                                                              view?.hideLoading()
                                                              view?.showError(ExceptionHandle.handleException(it))

                                                          })
}
