/*
 * Top level of a three-level knowledge tree: its children are KnowledgePointParseBean2 nodes,
 * selected defaults to false, and hide must be given.
 */
package com.selreto.student.api

data class KnowledgePointParseBean1(
        var knowledgeName: String?,
        var children: MutableList<KnowledgePointParseBean2>,
        var id: String?,
        var selected: Boolean = false,
        var hide: Boolean
) : BaseParam()
