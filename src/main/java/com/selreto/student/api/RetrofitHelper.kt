/*
 * Builds one shared Retrofit instance and the ApiService proxy created from it. The first call to
 * getService triggers the lazy block, which calls getRetrofit. getRetrofit checks a nullable field
 * before and after taking a lock on the class, and builds the instance only while the field is
 * still null. The instance uses the base URL, Gson conversion, RxJava2 call adapters and an OkHttp
 * client. That client has six interceptors, a disk cache and 15-second timeouts.
 */
package com.selreto.student.api

import com.galnelin.base.http.interceptor.CacheInterceptor
import com.galnelin.base.http.interceptor.QueryParameterInterceptor
import com.galnelin.base.http.interceptor.RetryIntercepter
import com.galnelin.base.http.interceptor.SaveCookieInterceptor
import com.galnelin.base.utils.SaveApplication
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    //lazy懒加载，属性值只初始化一次
    @get:JvmName("lazyService")
    private val service: ApiService by lazy {
        // The !! relies on getRetrofit having built the instance; lazy runs this block once and
        // keeps the resulting proxy.
        getRetrofit()!!.create(ApiService::class.java)
    }

    fun getService(): ApiService = service

    private var retrofit: Retrofit? = null

    internal fun getRetrofit(): Retrofit? {
        if (retrofit == null) {
            synchronized(RetrofitHelper::class.java) {
                // Rechecked inside the lock because another thread may have built the instance
                // while this one waited.
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(Constant.BASE_URL)
                        .client(getOkHttpClient())
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                }
            }
        }
        return retrofit
    }

    private fun getOkHttpClient(): OkHttpClient {
        val HttpBuilder = OkHttpClient().newBuilder()

        //logging
        val interceptor = HttpLoggingInterceptor()
        // Level NONE keeps the logging interceptor in the chain but writes nothing.
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        //cache
        val cacheDirectory = File(SaveApplication.context.cacheDir, "cache")
        // 50 * 1024 * 1024 = 52,428,800 bytes; the L suffix makes the product a Long.
        val cacheSize = 50L * 1024 * 1024//max Cache 50MB
        val cache = Cache(cacheDirectory, cacheSize)

        //logging, header
        HttpBuilder.addInterceptor(interceptor)
        // Application interceptors run in the order they are added, so each later one sees the
        // request as the earlier ones left it.
        HttpBuilder.addInterceptor(HeaderInterceptor())

        //参数拦截器
        HttpBuilder.addInterceptor(QueryParameterInterceptor())

        //cookie
        HttpBuilder.addInterceptor(SaveCookieInterceptor())

        //缓存
        HttpBuilder .addInterceptor(CacheInterceptor())

        //重试
        HttpBuilder.addInterceptor(RetryIntercepter())

        //set cache
        HttpBuilder.cache(cache)

        //set time out
        HttpBuilder.connectTimeout(15, TimeUnit.SECONDS)
        HttpBuilder.readTimeout(15, TimeUnit.SECONDS)
        HttpBuilder.writeTimeout(15, TimeUnit.SECONDS)

        return HttpBuilder.build()
    }

}
