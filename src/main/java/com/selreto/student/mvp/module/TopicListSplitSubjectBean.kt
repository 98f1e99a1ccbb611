/*
 * Describes one subject-level problem row for a multi-type list, carrying grade, mastery,
 * difficulty, comment count and wrong cause, plus mutable selection, organisation problem id and
 * problem type.
 */
package com.selreto.student.mvp.module

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TopicListSplitSubjectBean constructor(
        val subjectName: String?,
        val fileKey: String?,
        val securityId: String?,
        val createTime: Long,
        val itemTypes: Int,
        val grade: String,
        val mastery: Int,
        val difficulty: Int,
        val commentNums: Int,
        val wrongCause: String,
        val knowledgeStr: String = "",
        var selected: Boolean = false,
        var securityOrgProblemId: String?,
        var problemType: String? = "") : MultiItemEntity {
    /**
     * Reports the stored itemTypes as the view type, so rows with equal values share one layout.
     */
    override fun getItemType(): Int {
        return itemTypes
    }
}
