/*
 * Row model for a multi-type list adapter, where dataType also serves as the row's item type.
 */
package com.selreto.student.api

import com.chad.library.adapter.base.entity.MultiItemEntity

data class TeacherDetailBean(val title: String?, val dataType: Int, val content: String?, val start: String?, val end: String?, val hintMsg: String?, var imgs: MutableList<String> = mutableListOf())
    : MultiItemEntity {
    // the names TeacherDetailActivity builds rows with
    constructor(itemType: Int, title: String?, tcs: String?, begin: String?, end: String?, hint: String?, images: MutableList<String> = mutableListOf()) :
            this(title, itemType, tcs, begin, end, hint, images)

    /**
     * Returns dataType unchanged, so rows built with the same dataType share one layout.
     */
    override fun getItemType(): Int {
        return dataType
    }
}
