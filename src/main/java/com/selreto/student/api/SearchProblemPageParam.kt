/*
 * Gathers position and filters for paging through problems.
 */
package com.selreto.student.api

/**
 * Only deleteCurrent, grade and beginDate have defaults (0 and empty strings); endDate and every
 * other argument must be passed.
 */
data class SearchProblemPageParam(
        val parentId: Long?,
        val problemId: Long?,
        val flipSide: Int,
        val subjectId: Long?,
        val deleteCurrent: Int = 0,
        val grade: String? = "",
        val beginDate: String? = "",
        val endDate: String?,
        val masteryList: List<String>?,
        val difficultyList: List<String>?,
        val wrongCause: String?,
        val knowledgeIdList: List<String>?,
        val remark: String?

)
