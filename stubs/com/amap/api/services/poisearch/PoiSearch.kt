// Stand-in for the Amap search SDK's POI search (com.amap.api.services.poisearch). No POI service can
// be had here: it answers from the place data file (see services/core/PoiItem.kt), filtered by city,
// type, keyword and distance, paged as the query asks, on the main thread with code 1000.
package com.amap.api.services.poisearch

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.Places

class PoiSearch(context: Context, private val query: Query?) {

    /** keyword matches the name or address, type a part of the place's type; pageNum counts from 0. */
    class Query(val keyword: String, val type: String, val city: String?) {
        var pageSize = 20
        var pageNum = 0
        internal var location: LatLonPoint? = null

        fun setLocation(point: LatLonPoint?) {
            location = point
        }
    }

    /** Only places within range metres of center; sorted by distance when isDistanceSort. */
    class SearchBound(val center: LatLonPoint?, val range: Int, val isDistanceSort: Boolean)

    interface OnPoiSearchListener {
        fun onPoiSearched(result: PoiResult?, rCode: Int)
        fun onPoiItemSearched(item: PoiItem?, rCode: Int)
    }

    private var listener: OnPoiSearchListener? = null
    private var bound: SearchBound? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener?) {
        this.listener = listener
    }

    fun setBound(bound: SearchBound?) {
        this.bound = bound
    }

    /** Without a bound, results are sorted by distance from the query's location when it has one. */
    fun searchPOIAsyn() {
        val q = query!!
        val b = bound
        var found = Places.all.filter {
            it.inCity(q.city) && it.type.contains(q.type) &&
                (it.name.contains(q.keyword) || it.address.contains(q.keyword))
        }
        val centre = b?.center ?: q.location
        if (b?.center != null) found = found.filter { it.distanceTo(b.center) <= b.range }
        if (centre != null && b?.isDistanceSort != false) found = found.sortedBy { it.distanceTo(centre) }
        val page = found.drop(q.pageNum * q.pageSize).take(q.pageSize).map { it.toPoiItem() }
        val result = PoiResult(q, ArrayList(page))
        Handler(Looper.getMainLooper()).post { listener?.onPoiSearched(result, 1000) }
    }
}

class PoiResult(val query: PoiSearch.Query, private val pois: ArrayList<PoiItem>) {
    fun getPois() = pois
}
