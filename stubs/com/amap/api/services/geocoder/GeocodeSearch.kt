// Stand-in for the Amap search SDK's geocoding (com.amap.api.services.geocoder). No geocoding service
// can be had here: a name is looked up in the place data file (see services/core/PoiItem.kt), within
// the query's city, closest name first, and answered on the main thread with code 1000.
package com.amap.api.services.geocoder

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

class GeocodeSearch(context: Context) {

    interface OnGeocodeSearchListener {
        fun onGeocodeSearched(result: GeocodeResult?, rCode: Int)
        fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int)
    }

    private var listener: OnGeocodeSearchListener? = null

    fun setOnGeocodeSearchListener(listener: OnGeocodeSearchListener?) {
        this.listener = listener
    }

    /** Places whose name holds the query's name, the shortest (closest) name first. */
    fun getFromLocationNameAsyn(query: GeocodeQuery) {
        val name = query.locationName.orEmpty()
        val found = Places.all.filter { it.inCity(query.city) && it.name.contains(name) }.sortedBy { it.name.length }
        val result = GeocodeResult(query, found.map { GeocodeAddress(it.point) })
        Handler(Looper.getMainLooper()).post { listener?.onGeocodeSearched(result, 1000) }
    }
}

class GeocodeQuery(val locationName: String?, val city: String?)

class GeocodeResult(val geocodeQuery: GeocodeQuery, val geocodeAddressList: List<GeocodeAddress>)

class GeocodeAddress(val latLonPoint: LatLonPoint)

/** Result of a reverse geocoding; the app asks for none. */
class RegeocodeResult
