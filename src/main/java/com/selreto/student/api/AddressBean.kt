package com.selreto.student.api

/**
 * @description 地址详情Java Bean
 */
data class AddressBean(
    val provinces: List<com.selreto.student.api.ProvinceBean>
) : BaseParam()
