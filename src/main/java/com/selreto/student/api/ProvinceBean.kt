/*
 * Holds a province's non-null name together with its list of cities.
 */
package com.selreto.student.api

data class ProvinceBean(
        val name: String,
        val citys: List<CityBean>
) : BaseParam()
