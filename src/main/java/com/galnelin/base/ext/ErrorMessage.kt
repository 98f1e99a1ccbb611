package com.galnelin.base.ext

/**
 * Display texts for server messages that are not meant for users as they are.
 */
object ErrorMessage {
    val errors: Map<String?, String?> = mapOf(
        "Unauthorized" to "登录已失效，请重新登录",
        "Internal Server Error" to "服务器错误，请稍后再试"
    )
}
