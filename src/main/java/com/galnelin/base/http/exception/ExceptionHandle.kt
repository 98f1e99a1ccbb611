/*
 * Picks the on-screen text for a failed request from the exception's type.
 */
package com.galnelin.base.http.exception

import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Turns a failed request into the message the screen shows.
 */
object ExceptionHandle {
    /**
     * A SocketTimeoutException is an InterruptedIOException, so it gets the timeout text; an
     * HttpException carries its status, e.g. 网络错误(404).
     */
    fun handleException(e: Throwable): String = when (e) {
        is HttpException -> "网络错误(${e.code()})"
        is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络"
        is InterruptedIOException -> "网络连接超时"
        is JsonParseException, is IllegalStateException -> "数据解析错误"
        else -> "未知错误"
    }
}
