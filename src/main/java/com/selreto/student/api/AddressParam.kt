package com.selreto.student.api

/**
 * @description 新增/编辑收货地址请求的Bean
 */
data class AddressParam(
    val deliveryAddressId: String?,
    val isDefault: Boolean,
    val receiverProvince: String?,
    val receiverAddress: String?,
    val receiverName: String?,
    val receiverPhone: String?,
    val userId: String?
) : BaseParam()
