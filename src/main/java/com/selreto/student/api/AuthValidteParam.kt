/*
 * Immutable holder for phone, verification code and old phone; userType defaults to "P" and source
 * to 3.
 */
package com.selreto.student.api

data class AuthValidteParam(
    val phone: String?,
    val verifyCode: String?,
    val oldPhone: String?,
    val userType: String? = "P",
    val source: Int = 3
)
