/*
 * Middle tree level, holding KnowledgePointParseBean3 children; selected defaults to false, unlike
 * the leaf level.
 */
package com.selreto.student.api

data class KnowledgePointParseBean2(
        var knowledgeName: String?,
        var children: MutableList<KnowledgePointParseBean3>,
        var id: String?,
        var selected: Boolean = false
) : BaseParam()
