/*
 * Holds one delivery address entry for a list that mixes row types.
 */
package com.selreto.student.mvp.module

import com.chad.library.adapter.base.entity.MultiItemEntity

data class AddressListBean(
    var itemTypes: Int,
    val deliveryAddressId: String?,
    val isDefault: Int,
    val receiverAddress: String?,
    val receiverName: String?,
    val receiverPhone: String?,
    val receiverProvince: String?
) : MultiItemEntity {
    /**
     * Returns itemTypes, which can be reassigned, so the list adapter may draw the same entry with
     * another row type.
     */
    override fun getItemType(): Int {
        return itemTypes
    }
}
