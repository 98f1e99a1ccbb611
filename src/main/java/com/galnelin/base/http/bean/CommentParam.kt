/*
 * Comment request parameters: parent id, comment id and like flag, all nullable.
 */
package com.galnelin.base.http.bean

data class CommentParam(
    var parentId:String?,
    var commentId:String?,
    var isLike:String?
)
