/*
 * Holds a fixed name and a selected flag that can change later.
 */
package com.selreto.student.api

data class SourcePopupViewBean(val name: String?, var selected: Boolean) : BaseParam() {
}
