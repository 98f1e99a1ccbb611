/*
 * Pairs a nullable key string with a nullable value string.
 */
package com.selreto.student.mvp.module

data class FillChoiceBean(
    var key: String?,
    var value: String?
)
