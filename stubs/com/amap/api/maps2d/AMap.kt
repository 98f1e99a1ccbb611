// Stand-in for the Amap 2D map SDK (com.amap.api.maps2d): the map object, camera updates, the
// location source and distances. No map renderer can be had here: the map keeps its camera,
// markers and circles in memory and MapView draws them as plain shapes. The served jar is not used,
// since its classes would clash. Only the members the app uses.
package com.amap.api.maps2d

import android.location.Location
import android.view.MotionEvent
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class AMap internal constructor(private val view: MapView) {

    interface OnCameraChangeListener {
        fun onCameraChange(position: CameraPosition?)
        fun onCameraChangeFinish(position: CameraPosition?)
    }

    fun interface OnMapTouchListener {
        fun onTouch(event: MotionEvent?)
    }

    /** Beijing at city zoom until the camera is moved. */
    internal var cameraPosition = CameraPosition(LatLng(39.90923, 116.397428), 10f)
        private set
    internal val markers = ArrayList<Marker>()
    internal val circles = ArrayList<CircleOptions>()
    internal var myLocation: Location? = null
    internal var myLocationStyle: MyLocationStyle? = null
    internal var touchListener: OnMapTouchListener? = null
    private var cameraListener: OnCameraChangeListener? = null
    private var locationSource: LocationSource? = null
    private val uiSettings = UiSettings()

    /** Turning it on activates the location source; each fix it reports moves the camera there. */
    var isMyLocationEnabled = false
        set(enabled) {
            field = enabled
            if (enabled) activateLocation() else locationSource?.deactivate()
        }

    internal fun activateLocation() {
        locationSource?.activate(object : LocationSource.OnLocationChangedListener {
            override fun onLocationChanged(location: Location) {
                myLocation = location
                moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
            }
        })
    }

    fun setLocationSource(source: LocationSource?) {
        locationSource = source
    }

    fun getUiSettings() = uiSettings

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraListener = listener
    }

    fun setOnMapTouchListener(listener: OnMapTouchListener?) {
        touchListener = listener
    }

    fun setMyLocationStyle(style: MyLocationStyle) {
        myLocationStyle = style
        view.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(cameraPosition, view.width, view.height)
        view.invalidate()
        cameraListener?.onCameraChange(cameraPosition)
        cameraListener?.onCameraChangeFinish(cameraPosition)
    }

    /** Camera move by a drag of dx, dy pixels; the finish callback comes with the finger's lift. */
    internal fun pan(dx: Float, dy: Float, finished: Boolean) {
        val c = cameraPosition
        if (dx != 0f || dy != 0f) {
            val deg = degreesPerPixel(c.zoom)
            cameraPosition = CameraPosition(LatLng(c.target.latitude + dy * deg, c.target.longitude - dx * deg), c.zoom)
            view.invalidate()
            cameraListener?.onCameraChange(cameraPosition)
        }
        if (finished) cameraListener?.onCameraChangeFinish(cameraPosition)
    }

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options) { markers.remove(it); view.invalidate() }
        markers.add(marker)
        view.invalidate()
        return marker
    }

    fun addCircle(options: CircleOptions) {
        circles.add(options)
        view.invalidate()
    }

    /** Removes every marker and circle. */
    fun clear() {
        markers.clear()
        circles.clear()
        view.invalidate()
    }
}

/** The stand-in map draws no buttons, so these settings change nothing. */
class UiSettings {
    fun setMyLocationButtonEnabled(enabled: Boolean) {}
    fun setZoomControlsEnabled(enabled: Boolean) {}
}

interface LocationSource {
    interface OnLocationChangedListener {
        fun onLocationChanged(location: Location)
    }

    fun activate(listener: LocationSource.OnLocationChangedListener)
    fun deactivate()
}

/** A camera change: the new position from the current one and the view size in pixels. */
class CameraUpdate internal constructor(internal val move: (CameraPosition, Int, Int) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(target: LatLng) = CameraUpdate { c, _, _ -> CameraPosition(target, c.zoom) }

    @JvmStatic
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate { _, _, _ -> CameraPosition(target, zoom) }

    /** Centres the bounds and zooms so that they fit inside the view less padding on each side. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { c, w, h ->
        val sw = bounds.southwest
        val ne = bounds.northeast
        val centre = LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2)
        val span = maxOf(ne.latitude - sw.latitude, ne.longitude - sw.longitude)
        val pixels = min(w, h) - 2 * padding
        val zoom = if (span <= 0 || pixels <= 0) c.zoom
        else (ln(pixels * 360 / (256 * span)) / ln(2.0)).toFloat().coerceIn(3f, 19f)
        CameraPosition(centre, zoom)
    }
}

/** Degrees of latitude or longitude per screen pixel at a zoom level (256-pixel world at zoom 0). */
internal fun degreesPerPixel(zoom: Float) = 360 / (256 * 2.0.pow(zoom.toDouble()))

object AMapUtils {
    /** Great-circle distance in metres. */
    @JvmStatic
    fun calculateLineDistance(a: LatLng, b: LatLng): Float {
        val rad = Math.PI / 180
        val h = sin((b.latitude - a.latitude) * rad / 2).pow(2) +
                cos(a.latitude * rad) * cos(b.latitude * rad) * sin((b.longitude - a.longitude) * rad / 2).pow(2)
        return (2 * 6371008.8 * asin(sqrt(h))).toFloat()
    }
}
