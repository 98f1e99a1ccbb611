/*
 * Subject record with an Int problem count; selected starts false and is its only mutable field.
 */
package com.selreto.student.api

data class SubjectBean (
    val subjectName: String?,
    val subjectId: String?,
    val subjectCode: String?,
    val subjectIcon: String?,
    val problemCount: Int,
    var selected: Boolean = false
) : BaseParam() {
}
