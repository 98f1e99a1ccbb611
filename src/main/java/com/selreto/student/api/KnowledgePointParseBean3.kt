/*
 * Leaf tree level with no children; selected and the integer itemType must always be supplied.
 */
package com.selreto.student.api

data class KnowledgePointParseBean3(
        var knowledgeName: String?,
        var id: String?,
        var selected: Boolean,
        var itemType: Int
) : BaseParam()
