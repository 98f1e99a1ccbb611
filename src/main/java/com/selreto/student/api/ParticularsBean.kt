/*
 * One point-history entry shown in a multi-type list adapter; the type field chooses the row
 * layout, and helpers format time and points.
 */
package com.selreto.student.api

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.text.SimpleDateFormat
import java.util.Date

data class ParticularsBean(
    val createTime: Long,
    val description: String?,
    val pointType: String?,
    val point: String?,
    val type: Int,
) : MultiItemEntity {
    override fun getItemType(): Int {
        return type
    }

    fun getTimeStr(): String {
        // Date treats createTime as epoch milliseconds, formatted in the device's default time
        // zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(createTime))
    }

    fun pointStr(): String {
        // For example, point 5 shows as +5 for type 1 and 5 for type 2; other types show nothing.
        return when (pointType) {
            "1" -> "+$point"
            "2" -> "$point"
            else -> ""
        }
    }

}
