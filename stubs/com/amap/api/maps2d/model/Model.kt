// Stand-in for the model classes of the Amap 2D map SDK (com.amap.api.maps2d.model). The served jar
// is not used, since its classes would clash with the map stand-in. Only the members the app uses.
package com.amap.api.maps2d.model

import android.graphics.Bitmap

class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    class Builder {
        private var south = Double.MAX_VALUE
        private var west = Double.MAX_VALUE
        private var north = -Double.MAX_VALUE
        private var east = -Double.MAX_VALUE

        fun include(point: LatLng): Builder {
            south = minOf(south, point.latitude)
            north = maxOf(north, point.latitude)
            west = minOf(west, point.longitude)
            east = maxOf(east, point.longitude)
            return this
        }

        fun build() = LatLngBounds(LatLng(south, west), LatLng(north, east))
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class CameraPosition(val target: LatLng, val zoom: Float)

/** An icon: a bitmap, or a drawable resource that the map view decodes. */
class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val resId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(null, resId)

    @JvmStatic
    fun fromBitmap(bitmap: Bitmap?) = BitmapDescriptor(bitmap, 0)
}

class MarkerOptions {
    var position: LatLng? = null; private set
    var icon: BitmapDescriptor? = null; private set
    var anchorU = 0.5f; private set
    var anchorV = 1f; private set
    var title: String? = null; private set
    var snippet: String? = null; private set

    fun position(p: LatLng) = apply { position = p }
    fun icon(d: BitmapDescriptor?) = apply { icon = d }
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun title(t: String?) = apply { title = t }
    fun snippet(s: String?) = apply { snippet = s }
}

/** A marker on the map; remove() takes it off. */
class Marker internal constructor(val options: MarkerOptions, private val onRemove: (Marker) -> Unit) {
    private var data: Any? = null

    fun setObject(data: Any) {
        this.data = data
    }

    fun remove() = onRemove(this)
}

class CircleOptions {
    var center: LatLng? = null; private set
    var radius = 0.0; private set
    var strokeColor = 0; private set
    var fillColor = 0; private set
    var strokeWidth = 0f; private set

    fun center(c: LatLng) = apply { center = c }
    fun radius(r: Double) = apply { radius = r }
    fun strokeColor(c: Int) = apply { strokeColor = c }
    fun fillColor(c: Int) = apply { fillColor = c }
    fun strokeWidth(w: Float) = apply { strokeWidth = w }
}

/** How the map shows the user's own location: its icon and accuracy circle colours. */
class MyLocationStyle {
    var icon: BitmapDescriptor? = null; private set
    var strokeColor = 0; private set
    var strokeWidth = 0f; private set
    var fillColor = 0; private set

    fun myLocationIcon(d: BitmapDescriptor) = apply { icon = d }
    fun strokeColor(c: Int) = apply { strokeColor = c }
    fun strokeWidth(w: Float) = apply { strokeWidth = w }
    fun radiusFillColor(c: Int) = apply { fillColor = c }
}
