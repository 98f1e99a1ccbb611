// Stand-in for the Amap search SDK (com.amap.api.services.core): a place found by a search, and the
// place data that the search and geocoding stand-ins answer from. No POI service can be had here:
// the places come from the data file /com/amap/api/places.json (stubs/com/amap/api/places.json).
package com.amap.api.services.core

import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import org.json.JSONArray

/** title is the place's name, snippet its address. */
class PoiItem(val latLonPoint: LatLonPoint, val title: String, val snippet: String)

internal class Place(val name: String, val address: String, val type: String, val city: String, val point: LatLonPoint) {

    /** A city named with or without its "市" matches. An empty city matches every place. */
    fun inCity(name: String?) = name.isNullOrEmpty() || city.startsWith(name) || name.startsWith(city)

    fun distanceTo(p: LatLonPoint) =
        AMapUtils.calculateLineDistance(LatLng(point.latitude, point.longitude), LatLng(p.latitude, p.longitude))

    fun toPoiItem() = PoiItem(point, name, address)
}

internal object Places {
    val all: List<Place> by lazy {
        val text = Places::class.java.getResourceAsStream("/com/amap/api/places.json")!!.reader().use { it.readText() }
        val array = JSONArray(text)
        (0 until array.length()).map { i ->
            with(array.getJSONObject(i)) {
                Place(getString("name"), getString("address"), getString("type"), getString("city"),
                    LatLonPoint(getDouble("lat"), getDouble("lon")))
            }
        }
    }

    fun nearest(p: LatLonPoint) = all.minByOrNull { it.distanceTo(p) }!!
}
