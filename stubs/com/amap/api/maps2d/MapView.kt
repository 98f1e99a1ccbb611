// Stand-in for the Amap 2D map SDK's MapView (com.amap.api.maps2d). No map renderer can be had here:
// the view paints a flat land colour with the map's circles, markers and own-location icon placed by
// a plain linear projection around the camera, and a drag pans the camera.
package com.amap.api.maps2d

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.amap.api.maps2d.model.BitmapDescriptor
import com.amap.api.maps2d.model.LatLng

/**
 * Saves the camera's target latitude, longitude and zoom as one double array in the state bundle
 * and restores it in onCreate. Each touch pans the camera by the finger's pixel movement, and
 * circles, markers and the own-location icon are drawn by a linear projection around the camera
 * target. Only a drag moves the map: unlike the SDK's map view, pinch and double-tap don't zoom
 * here.
 */
class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val map = AMap(this)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var lastX = 0f
    private var lastY = 0f

    fun onCreate(savedInstanceState: Bundle?) {
        val camera = savedInstanceState?.getDoubleArray(CAMERA) ?: return
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(camera[0], camera[1]), camera[2].toFloat()))
    }

    fun onSaveInstanceState(outState: Bundle) {
        val c = map.cameraPosition
        outState.putDoubleArray(CAMERA, doubleArrayOf(c.target.latitude, c.target.longitude, c.zoom.toDouble()))
    }

    /** Locating starts again on resume when the map shows the own location. */
    fun onResume() {
        if (map.isMyLocationEnabled) map.activateLocation()
    }

    fun onPause() {}

    fun onDestroy() {
        if (map.isMyLocationEnabled) map.isMyLocationEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> map.pan(event.x - lastX, event.y - lastY, false)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> map.pan(event.x - lastX, event.y - lastY, true)
        }
        lastX = event.x
        lastY = event.y
        map.touchListener?.onTouch(event)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(LAND)
        val c = map.cameraPosition
        val deg = degreesPerPixel(c.zoom)
        fun x(p: LatLng) = (width / 2 + (p.longitude - c.target.longitude) / deg).toFloat()
        fun y(p: LatLng) = (height / 2 - (p.latitude - c.target.latitude) / deg).toFloat()
        for (circle in map.circles) {
            val centre = circle.center ?: continue
            val r = (circle.radius / 111320 / deg).toFloat()
            paint.style = Paint.Style.FILL
            paint.color = circle.fillColor
            canvas.drawCircle(x(centre), y(centre), r, paint)
            paint.style = Paint.Style.STROKE
            paint.color = circle.strokeColor
            paint.strokeWidth = circle.strokeWidth
            canvas.drawCircle(x(centre), y(centre), r, paint)
        }
        for (marker in map.markers) {
            val p = marker.options.position ?: continue
            drawIcon(canvas, marker.options.icon, x(p), y(p), marker.options.anchorU, marker.options.anchorV)
        }
        map.myLocation?.let {
            val p = LatLng(it.latitude, it.longitude)
            drawIcon(canvas, map.myLocationStyle?.icon, x(p), y(p), 0.5f, 0.5f)
        }
    }

    /** Draws the icon anchored at x, y; a plain dot where there is none. */
    private fun drawIcon(canvas: Canvas, icon: BitmapDescriptor?, x: Float, y: Float, u: Float, v: Float) {
        val bitmap = icon?.bitmap ?: icon?.resId?.takeIf { it != 0 }?.let { BitmapFactory.decodeResource(resources, it) }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - u * bitmap.width, y - v * bitmap.height, null)
        } else {
            paint.style = Paint.Style.FILL
            paint.color = DOT
            canvas.drawCircle(x, y, 12f, paint)
        }
    }

    private companion object {
        const val CAMERA = "amap.camera"
        const val LAND = 0xFFF2EFE9.toInt()
        const val DOT = 0xFF3D7EFF.toInt()
    }
}
