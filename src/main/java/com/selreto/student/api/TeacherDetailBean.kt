package com.selreto.student.api

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TeacherDetailBean(val title: String?, val dataType: Int, val content: String?, val start: String?, val end: String?, val hintMsg: String?, var imgs: MutableList<String> = mutableListOf())
    : MultiItemEntity {
    /**
     * dataType doubles as the adapter item type, choosing each row's layout.
     */
    override fun getItemType(): Int {
        return dataType
    }
}
