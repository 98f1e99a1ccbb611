/*
 * Carries one knowledge point's nullable name and id plus a required selection flag.
 */
package com.selreto.student.api

data class KnowledgePointParam(
        var knowledgeName: String?,
        var id: String?,
        var selected: Boolean
) : BaseParam()
