/*
 * Carries a voice comment's problem, parent, duration and file name.
 */
package com.selreto.student.api

data class CommentVoiceParam(
        val problemId: String?,
        val duration: String,
        val parentId: String?,
        val voiceFileName: String?
)
