package com.selreto.student.api

/**
 * @description 收货地址EventBus用的Bean
 */
data class AddressEventBusBean(
    val deliveryAddressId: String?,
    val isDefault: Int,
    val receiverAddress: String?,
    val receiverName: String?,
    val receiverPhone: String?,
    val receiverProvince: String?
) :
    BaseParam()
