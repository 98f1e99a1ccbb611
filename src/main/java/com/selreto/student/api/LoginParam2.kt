/*
 * Login parameters; only phone and md5 have no defaults, so callers must always supply them.
 */
package com.selreto.student.api

data class LoginParam2(
    val phone: String?,
    val md5: String,
    val verifyCode: String? = "888888",
    val register: Boolean? = false,
    val source: Int = 3,
    val userType: String? = "S" //用户类型 学生 S
) : BaseParam()
