/*
 * Holds one knowledge entry's four string IDs and name, all non-null, extending BaseParam.
 */
package com.selreto.student.api

data class KnowledgeBean(
        var securityKnowledgeId: String,
        var securityProblemId: String,
        var knowledgeName: String,
        var securityId: String
) : BaseParam()
