/*
 * Name and value option with a mutable selected flag, unselected by default.
 */
package com.selreto.student.api

data class WrongCauseBean(val name: String?, val value: String?, var selected: Boolean = false) : BaseParam()
