/*
 * Adds headers to each outgoing OkHttp request before passing it down the chain. It sets a JSON
 * content type and the user token when one exists. For URLs containing certain fragments it also
 * adds a cookie, read from preferences stored under the request host.
 */
package com.selreto.student.api

import com.selreto.student.app.SampleApplicationLike
import com.galnelin.base.utils.PreferenceUtil
import com.galnelin.base.utils.UserUtil
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val builder = oldRequest.newBuilder()

        builder.addHeader("Content-type", "application/json; charset=utf-8")

        val token = UserUtil.getToken()
        if(token != null){
             builder.addHeader("x-client-token-user", token)
        }

        val domain = oldRequest.url().host()
        val url = oldRequest.url().toString()
        if (domain.isNotEmpty()) {
            //需要添加cookie的接口
            if (url.contains("lg/collect") || url.contains("lg/uncollect") || url.contains("article") || url.contains("lg/todo")) {

                //读取按域名保存的cookie
                val cookie:String by PreferenceUtil(SampleApplicationLike.context, domain, "")

                if(cookie.length > 0){
                    builder.addHeader("Cookie", cookie)
                }

             }
        }


        return chain.proceed(builder.build())
    }
}
