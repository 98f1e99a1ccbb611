// Stand-in for the Amap location SDK (com.amap.api.location). No location device can be had here:
// the position comes from the system properties "selreto.location.lat" and "selreto.location.lon",
// by default the first place of the place data file (stubs/com/amap/api/places.json); city and
// address are those of the nearest place in that file. The served jar is not used, since its
// classes would clash.
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.Places

/** A fix from the setting, which never fails: error code 0. */
class AMapLocation internal constructor(point: LatLonPoint, val city: String, val address: String) : Location("amap") {
    val errorInfo = "success"

    init {
        latitude = point.latitude
        longitude = point.longitude
    }

    fun getErrorCode() = 0
}

interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

/** The stand-in has a single source (the setting), so the mode changes nothing. */
class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy }

    fun setLocationMode(mode: AMapLocationMode) = this
}

/** Each startLocation() reports one fix to the listener on the main thread. */
class AMapLocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: AMapLocationListener? = null

    fun setLocationListener(listener: AMapLocationListener?) {
        this.listener = listener
    }

    fun setLocationOption(option: AMapLocationClientOption?) {}

    fun startLocation() {
        handler.post { listener?.onLocationChanged(locate()) }
    }

    fun stopLocation() {
        handler.removeCallbacksAndMessages(null)
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun locate(): AMapLocation {
        val first = Places.all[0].point
        val point = LatLonPoint(
            System.getProperty("selreto.location.lat")?.toDouble() ?: first.latitude,
            System.getProperty("selreto.location.lon")?.toDouble() ?: first.longitude)
        val place = Places.nearest(point)
        return AMapLocation(point, place.city, place.address)
    }
}
