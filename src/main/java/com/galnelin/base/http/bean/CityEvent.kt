/*
 * Event carrying a full city list and a search-result list.
 */
package com.galnelin.base.http.bean

data class CityEvent(
    var citys:MutableList<City>,
    var searchCitys:MutableList<City>

)
