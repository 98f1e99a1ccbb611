package com.galnelin.base.http.bean

/** A place chosen on the map: type is "choiceCity" or "choiceVillageName". */
data class PoiBean(
    var type: String?,
    var latitude: Double,
    var longitude: Double,
    var cityName: String?,
    var address: String?,
    var villageName: String?
)
