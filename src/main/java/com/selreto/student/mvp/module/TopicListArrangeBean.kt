/*
 * A multi-type list entry whose view type is itemTypes, with a selected flag that starts false
 * unless one is given.
 */
package com.selreto.student.mvp.module

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 题目整理列表实体类
 */
data class TopicListArrangeBean(
    val subjectName: String?,
    val fileKey: String?,
    val securityId: String?,
    val createTime: Long,
    val itemTypes: Int,
    var selected: Boolean = false
) : MultiItemEntity {
    override fun getItemType(): Int {
        return itemTypes
    }
}
