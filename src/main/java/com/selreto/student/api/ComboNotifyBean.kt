/*
 * Holds a notice entry usable as a multi-item adapter row.
 */
package com.selreto.student.api

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ComboNotifyBean(
        val notifyContent: String?,
        val notifyType: Int?,
        val type: Int

) : MultiItemEntity {
    /**
     * The view type is type, not notifyType.
     */
    override fun getItemType(): Int {
        return type
    }


}
