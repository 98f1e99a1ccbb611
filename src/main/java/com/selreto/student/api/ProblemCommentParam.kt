/*
 * Comment text for the item identified by bizId; both fields nullable and mutable.
 */
package com.selreto.student.api

data class ProblemCommentParam(
    var bizId: String?,
    var textContent: String?,
) : BaseParam()
