package com.selreto.student.api

/**
 * The backend's addresses. Both are settings (system properties); by default the backend runs on
 * this machine.
 */
object Constant {
    val BASE_URL: String = System.getProperty("selreto.baseUrl") ?: "http://127.0.0.1:18080/"
    val BASE_IMAGE_URL: String = System.getProperty("selreto.imageUrl") ?: BASE_URL + "file/"
    const val WX_APP_ID = "wx5c1a2e7f3b9d0846"
}
