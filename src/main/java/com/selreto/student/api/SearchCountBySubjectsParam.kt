/*
 * Holds a parent id and subject ids as non-null strings.
 */
package com.selreto.student.api

data class SearchCountBySubjectsParam(
    val parentId: String,
    val subjectIds: String
)
