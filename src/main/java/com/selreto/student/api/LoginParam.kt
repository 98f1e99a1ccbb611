/*
 * Login request built from phone and verifyCode; the remaining fields default unless overridden,
 * and it does not extend BaseParam.
 */
package com.selreto.student.api

data class LoginParam(
        val phone: String?,
        val verifyCode: String?,
        val userType: String? = "S",
        val register: Boolean? = true,
        val source: Int = 3
) {

}
