/*
 * Carries the title, subject name, creation time and nullable problem list for an export preview.
 */
package com.selreto.student.api

import com.selreto.student.mvp.module.ProblemExportBean

data class ProblemExportPreviewIntent(
        val title: String?,
        val subjectName: String?,
        val createTime: String?,
        val datas: MutableList<ProblemExportBean>?
) : BaseParam()
