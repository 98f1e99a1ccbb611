/*
 * Carries phone, grade, sex, village name, coordinates and city code; most fields nullable.
 */
package com.selreto.student.api

data class CityCodeBean(
        val phone: String?,  //手机号
        val grade: Int,  //年级
        val sex: String?,//性别
        val villageName: String?,
        val longitude: Double?,
        val latitude: Double?,
        val cityCode: String?


) : BaseParam()
