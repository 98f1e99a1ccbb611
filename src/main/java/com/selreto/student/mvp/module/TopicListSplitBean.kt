/*
 * Holds one row of a split topic list for a multi-type adapter, with mutable split count, header,
 * background and selection flags.
 */
package com.selreto.student.mvp.module

import com.selreto.student.R
import com.chad.library.adapter.base.entity.MultiItemEntity

data class TopicListSplitBean(
        val fileKey: String?,
        val securityId: String?,
        val createTime: Long,
        val itemTypes: Int,
        val isSub: Boolean,
        var splitCount: Int,
        var showHeader: Boolean = false,
        var backgroundResourceId: Int = R.drawable.problem_item_bg,
        var selected: Boolean = false) : MultiItemEntity {
    /**
     * Returns the constructor's itemTypes unchanged, which the adapter uses to pick this row's
     * layout.
     */
    override fun getItemType(): Int {
        return itemTypes
    }
}
