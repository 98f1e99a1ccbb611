/*
 * Subject name and icon pair whose selected flag has no default.
 */
package com.selreto.student.api

data class SubjectIcon(val subjectName: String?, val subjectIcon: String?, var selected: Boolean): BaseParam() {
}
