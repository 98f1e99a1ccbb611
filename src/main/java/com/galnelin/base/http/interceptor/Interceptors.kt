package com.galnelin.base.http.interceptor

import com.galnelin.base.utils.NetWorkUtil
import com.galnelin.base.utils.PreferenceUtil
import com.galnelin.base.utils.SaveApplication
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** The place for query parameters that every request carries; the backend asks for none. */
class QueryParameterInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

/** Keeps the Set-Cookie values of a reply under its host, where HeaderInterceptor reads them. */
class SaveCookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val cookies = response.headers("Set-Cookie")
        if (cookies.isNotEmpty()) {
            var cookie: String by PreferenceUtil(SaveApplication.context, chain.request().url().host(), "")
            cookie = cookies.joinToString(";") { it.substringBefore(';') }
        }
        return response
    }
}

/** Offline, GET replies come from the cache. */
class CacheInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetWorkUtil.isNetworkConnected(SaveApplication.context)) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }
        return chain.proceed(request)
    }
}

/** Sends a request again when the connection failed, up to maxRetry more times. */
class RetryIntercepter(private val maxRetry: Int = 1) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var tries = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                if (++tries > maxRetry || chain.call().isCanceled) throw e
            }
        }
    }
}
