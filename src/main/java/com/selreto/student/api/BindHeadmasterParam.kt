/*
 * Carries a parentId and handler pair, either of which may be null.
 */
package com.selreto.student.api

data class BindHeadmasterParam(
    val parentId:String?,
    val handler:String?
)
