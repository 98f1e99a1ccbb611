package com.galnelin.base

import com.galnelin.base.utils.UserUtil
import com.selreto.student.Backend
import com.selreto.student.api.RetrofitHelper
import com.sun.net.httpserver.HttpServer
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {
    @Test
    fun tokenHeaderAndStoredCookieGoOutWithRequests() {
        Backend.start() // the app's Retrofit, built here, keeps the backend's address
        val seen = mutableListOf<Map<String, String?>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            seen += mapOf("token" to exchange.requestHeaders.getFirst("x-client-token-user"),
                "cookie" to exchange.requestHeaders.getFirst("Cookie"))
            exchange.responseHeaders.add("Set-Cookie", "session=abc; Path=/")
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        try {
            val client = RetrofitHelper.getRetrofit()!!.callFactory()
            val base = "http://127.0.0.1:${server.address.port}"
            client.newCall(Request.Builder().url("$base/article/list").build()).execute().close()
            UserUtil.saveToken("token-1")
            client.newCall(Request.Builder().url("$base/article/list").build()).execute().close()
        } finally {
            server.stop(0)
        }
        assertTrue(seen[0]["token"].isNullOrEmpty())
        assertNull(seen[0]["cookie"])
        assertEquals("token-1", seen[1]["token"])
        assertEquals("session=abc", seen[1]["cookie"])
    }
}
