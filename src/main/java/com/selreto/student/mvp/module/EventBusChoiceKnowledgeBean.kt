/*
 * Wraps a mutable list of KnowledgePointParam values in one data object.
 */
package com.selreto.student.mvp.module

import com.selreto.student.api.KnowledgePointParam

data class EventBusChoiceKnowledgeBean(
    val knowledges:MutableList<KnowledgePointParam>
)
