/*
 * City record whose equality and hash depend only on the city name.
 */
package com.galnelin.base.http.bean

import java.util.Objects

data class City(
    var id: Int,
    var city_code: String,
    var city: String,
    var pinyin: String,
    var popular_city: Int,
    var cityCode: String
){
    /**
     * Cities with different ids but the same name compare equal, so sets keep one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        return city == (other as City).city
    }

    override fun hashCode(): Int {
        return Objects.hash(city)
    }
}
