/*
 * Plain row data; itemType is a var, so a row's type can change after construction.
 */
package com.selreto.student.api

data class TeacherDetailItemBean(val title: String?, val content: String?, val start: String?, val end: String?, var itemType: Int) : BaseParam() {

}
