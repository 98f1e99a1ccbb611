/*
 * Photo fileKeys attached to a problem and parent; unlike sibling classes, this extends no
 * BaseParam.
 */
package com.selreto.student.api

data class ProblemCommentPhoto(
    var problemId: String?,
    var fileKeys: String?,
    var parentId: String?
)
