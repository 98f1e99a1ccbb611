/*
 * Holds a city name with its nullable list of area records.
 */
package com.selreto.student.api

data class CityBean(
        val name: String?,
        val areas: List<Area>?//地区数据

) : BaseParam()
