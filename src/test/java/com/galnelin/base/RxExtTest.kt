package com.galnelin.base

import android.os.Looper
import com.galnelin.base.ext.request
import com.galnelin.base.ext.requestByStatus
import com.galnelin.base.http.bean.BaseBean
import io.reactivex.Observable
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class RxExtTest {
    private fun bean(code: Int, status: Int, state: Int) = BaseBean().apply {
        this.code = code; this.status = status; this.state = state; message = "refused"
    }

    /** Runs one reply through RxExt's request() (or [pipe]) and returns what reached the success callback and the view. */
    private fun run(reply: Observable<BaseBean>, view: RecordingView = RecordingView(),
                    pipe: Observable<BaseBean>.(RecordingView, (BaseBean) -> Unit) -> Unit = { v, ok -> request(null, v, onSuccess = ok) }): List<String> {
        reply.pipe(view) { view.events += "success" }
        val deadline = System.currentTimeMillis() + 5000
        while (view.events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return view.events
    }

    @Test
    fun anyOfCodeStatusOrStateMarksSuccess() {
        assertEquals(listOf("success"), run(Observable.just(bean(0, 1, 0))))
        assertEquals(listOf("success"), run(Observable.just(bean(1, 0, 0))))
        assertEquals(listOf("success"), run(Observable.just(bean(1, 1, 1))))
        assertEquals(listOf("msg:refused"), run(Observable.just(bean(1, 1, 0))))
    }

    @Test
    fun unauthorizedOpensLoginAndOtherFailuresShowAnError() {
        val raw = okhttp3.Response.Builder().code(401).message("Unauthorized").protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://127.0.0.1/").build()).build()
        val unauthorized = HttpException(Response.error<Any>(ResponseBody.create(null, ""), raw))
        assertEquals(listOf("login"), run(Observable.error(unauthorized)))
        assertEquals(listOf("error:数据解析错误"), run(Observable.error(IllegalStateException("Expected BEGIN_OBJECT"))))
    }

    @Test
    fun requestByStatusShowsNoLoadingWhenTheCallerAsksForNone() {
        val view = object : RecordingView() { override fun showLoading() { events += "loading" } }
        assertEquals(listOf("success"), run(Observable.just(bean(1, 0, 0)), view) { v, ok -> requestByStatus(null, v, false, ok) })
    }
}
