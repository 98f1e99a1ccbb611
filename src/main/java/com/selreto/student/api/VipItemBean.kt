/*
 * VIP package entry used as a multi-type list item, with a mutable selected flag.
 */
package com.selreto.student.api

import com.chad.library.adapter.base.entity.MultiItemEntity

data class VipItemBean(val num: Int,
                  val presentNum: Int,
                  val comboId: String,
                  val price: Double,
                  val type: Int,
                  var selected: Boolean) :
    MultiItemEntity {

    /**
     * The list's view type is taken directly from the type field.
     */
    override fun getItemType(): Int {
        return type
    }

    /**
     * price is divided by 100 for display, so 1990.0 shows as ¥19.9元.
     */
    fun getPriceStr(): String {
        return "¥${price / 100}元"
    }
}
