/*
 * An abstract map screen for picking a residential place ("商务住宅" POIs) near a point, with the
 * actual choice handled by subclasses through onItemCityClickListener. initView picks the starting
 * search point in one of two ways: from "lat"/"lon" intent extras, or by geocoding the "cityName"
 * extra in getLatLon. The shared field lp holds the search centre. It is written by intent setup,
 * geocoding, location fixes and every camera move, and doSearchQuery reads it. Each successful
 * search redraws the result markers through myPoiOverlay, redraws the current-location circle and
 * refills the list adapter. MapView lifecycle calls are forwarded from the activity, and the AMap
 * location client is created in activate and torn down in deactivate.
 */
package com.galnelin.base.mvp.ui.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.model.BitmapDescriptor
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.LatLngBounds
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeAddress
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.galnelin.base.R
import com.galnelin.base.mvp.contract.ChoiceSubdistrictContract
import com.galnelin.base.mvp.presenter.ChoiceSubdistrictPresenter
import com.galnelin.base.mvp.ui.adapter.ChoiceSubdistrictAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_choice_subdistrict.*

abstract class BaseChoiceSubdistrictActivity : BaseMvpActivity<ChoiceSubdistrictContract.View, ChoiceSubdistrictContract.Presenter>(), ChoiceSubdistrictContract.View, LocationSource, AMapLocationListener, AMap.OnCameraChangeListener {

    // Created lazily in activate and nulled in deactivate, so it is non-null only while the map
    // has location enabled and the screen has not been paused since.
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    private var aMap: AMap? = null
    // Map-supplied callback that draws the blue dot; null outside activate/deactivate, which makes
    // onLocationChanged ignore fixes.
    private var mListener: LocationSource.OnLocationChangedListener? = null

    /**
     * 搜索起始点
     */
    private var lp: LatLonPoint? = null
    // Keyword typed by the user; null or the literal text "null" is sent as an empty keyword.
    private var searchKey: String? = null
    var cityName: String? = null
    private var poiItems: MutableList<PoiItem>? = null
    private var poiResult: PoiResult? = null // poi返回的结果
    private var query: PoiSearch.Query? = null // Poi查询条件类
    private var poiSearch: PoiSearch? = null
    private var poiOverlay: myPoiOverlay? = null// poi图层
    // Device fix used only by drawCurrentLocation; set on each successful location callback.
    private var currentLocation: PoiItem? = null// 当前位置
    private var currentLocationLatLon: LatLonPoint? = null// 当前位置坐标
    private var locationMarker: Marker? = null

    private var mAdapter: ChoiceSubdistrictAdapter? = null

    // True only when the screen opened with a positive latitude and no successful search has
    // zoomed to its results yet.
    private var isCurrentCity: Boolean = false//是否是当前城市

    /**
     * 绘制系统
     */
    private val STROKE_COLOR = Color.argb(180, 3, 145, 255)
    private val FILL_COLOR = Color.argb(10, 0, 0, 180)

    private val isCanUpdateLocation = false
    private var isFirst = true

    // Ten numbered pins indexed by result position; with pageSize 10, results 0 to 9 get these,
    // and any index of 10 or more falls back to a shared highlight icon.
    private val markers = intArrayOf(R.drawable.poi_marker_1, R.drawable.poi_marker_2, R.drawable.poi_marker_3, R.drawable.poi_marker_4, R.drawable.poi_marker_5, R.drawable.poi_marker_6, R.drawable.poi_marker_7, R.drawable.poi_marker_8, R.drawable.poi_marker_9, R.drawable.poi_marker_10)

    override fun createPresenter(): ChoiceSubdistrictContract.Presenter? {
        return ChoiceSubdistrictPresenter()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_choice_subdistrict
    }

    override fun start() {}

    override fun initData() {
        initMap()
    }

    override fun initView() {
        super.initView()
        setTitleText("选择小区")
        setMode(MODE_LEFT_CENTER)
        cityName = intent.getStringExtra("cityName")
        val lat = intent.getDoubleExtra("lat", 0.0)
        val lon = intent.getDoubleExtra("lon", 0.0)
        // A latitude of 0 or below counts as no coordinate, including the 0.0 default when the
        // extra is missing. For example, lat 31.2 takes the location branch, and a missing extra
        // takes the geocoding branch.
        isCurrentCity = lat > 0
        val cityNameText: TextView = findViewById(R.id.city)
        cityNameText.text = cityName
        findViewById<View>(R.id.btnSearchName).setOnClickListener {
        }
        findViewById<TextView>(R.id.btnSearchName).setOnClickListener {
            searchKey = inputKey.text.toString().trim()
            doSearchQuery(false)
        }
        //绑定适配器
        mAdapter = ChoiceSubdistrictAdapter(this)
        // A tap on a row passes the adapter's item at that position to the subclass hook.
        recycler?.let {
            val divider = DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL)
            it.addItemDecoration(divider)
            it.adapter = mAdapter
            //设置监听事件
            it.addOnItemTouchListener(RecyclerViewClickListener2(it.context, recycler, object : RecyclerViewClickListener2.OnItemClickListener {

                override fun onItemClick(view: View, position: Int) {
                    mAdapter?.let {
                        onItemCityClickListener(it.getItem(position))
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {
                }
            }))
        }

        //开启定位
        if (lat > 0) {
            btnLocation.visibility = View.VISIBLE
            lp = LatLonPoint(lat, lon)
            // aMap may not be set yet when this runs; in that case enabling my-location is
            // skipped, while the search below still runs from the passed point.
            aMap?.let {
                it.isMyLocationEnabled = true
            }
            doSearchQuery(false)
        } else {
            btnLocation.visibility = View.GONE
            getLatLon()
        }
    }


    // AMap's MapView must receive onCreate with the saved state before it can render; the other
    // lifecycle overrides forward the matching calls.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapView.onCreate(savedInstanceState)// 此方法必须重写
    }

    /**
     * 初始化地图
     */
    private fun initMap() {
        if (aMap == null) {
            aMap = mapView.map
            setUpMap()
        }
        // Re-enables my-location and restarts fixes; a successful fix then moves lp to the device
        // position and searches again.
        btnLocation.setOnClickListener {
            aMap?.let {
                it.isMyLocationEnabled = true
            }
            mlocationClient?.startLocation()
        }
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    // Stopping and destroying the location client on every pause means a fresh client is built
    // when the map calls activate again.
    override fun onPause() {
        super.onPause()
        mapView.onPause()
        deactivate()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        if (mlocationClient != null && mlocationClient != null) {
            mlocationClient!!.onDestroy()
        }
    }


    /**
     * 开始进行poi搜索
     */
    fun doSearchQuery(isShowAllCity: Boolean) {
        // A new Query object is made on each call, and the result callback compares against it to
        // drop replies from earlier searches. Results are limited to the "商务住宅" category inside
        // cityName, at most 10 per page, first page only.
        query = PoiSearch.Query(if (null != searchKey && "null" != searchKey) searchKey.toString() else "", "商务住宅", cityName)
        //设置每页最多返回多少条poiitem
        query?.pageSize = 10
        //设置查第一页
        query?.pageNum = 0
        query?.setLocation(lp)
        // Without a centre point no search is issued at all.
        lp?.let {
            poiSearch = PoiSearch(this, query)
            poiSearch?.let {
                it.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiItemSearched(p0: PoiItem?, p1: Int) {

                    }

                    override fun onPoiSearched(poiResult: PoiResult?, rcode: Int) {
                        // 1000 is the success code of the AMap search services; any other code
                        // leaves the map and list unchanged.
                        if (rcode == 1000) {
                            inputKey.setText(null)
                            if (poiResult != null && poiResult.query != null) {
                                // Only the reply to the latest query is used; an older request
                                // finishing late is ignored.
                                if (poiResult.query == query) {
                                    this@BaseChoiceSubdistrictActivity.poiResult = poiResult
                                    poiItems = poiResult.getPois()
                                    // An empty result page keeps the previous markers and list in
                                    // place.
                                    if (poiItems!!.isNotEmpty()) {
                                        if (poiOverlay != null) {
                                            poiOverlay?.removeFromMap()
                                        }
                                        // clear() also wipes the current-location circle and
                                        // marker, which is why drawCurrentLocation runs again
                                        // after the new overlay is added.
                                        aMap!!.clear()
                                        poiOverlay = myPoiOverlay(aMap, poiItems)
                                        poiOverlay?.addToMap()
                                        // One-shot flag: only the first successful search after
                                        // opening with a passed-in lat zooms to fit every result;
                                        // later searches move to the first result below instead.
                                        if (isCurrentCity) {
                                            isCurrentCity = false
                                            poiOverlay?.zoomToSpan()
                                        } else if (poiItems != null && poiItems!!.size > 0) {
                                            val latLonPoint = poiItems!![0].latLonPoint
                                            if (latLonPoint != null) {
                                                val lat = latLonPoint.latitude
                                                val lon = latLonPoint.longitude
                                                val latlng = LatLng(lat, lon)
                                                aMap?.moveCamera(CameraUpdateFactory.newLatLng(latlng))
                                                // true comes from the city-geocode path and gives a
                                                // city-wide zoom of 10; false gives a street-level
                                                // zoom of 17 centred on the first result.
                                                if (isShowAllCity) {
                                                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10f))
                                                } else {
                                                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17f))
                                                }
                                            }
                                        }
                                        //绘制当前位置
                                        drawCurrentLocation()
                                        mAdapter?.let {
                                            it.setNewData(poiItems)
                                        }
                                        mAdapter?.let {
                                            it.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }
                        }
                    }

                })
                // Restricts results to a 50,000 m radius around lp.
                it.setBound(PoiSearch.SearchBound(lp, 50000, true))
            }
            poiSearch?.let {
                it.searchPOIAsyn()
            }
        }
    }

    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {

        //设置定位监听
        aMap?.let {
            // Registering this activity as the location source makes the map call activate when
            // my-location is enabled and deactivate when it is turned off.
            it.setLocationSource(this)
        }
        //隐藏定位按钮
        aMap?.let {
            val uiSettings = it.getUiSettings()
            uiSettings?.let {
                it.setMyLocationButtonEnabled(false)
            }
        }
        aMap?.let {
            it.setOnCameraChangeListener(this)
        }
        //隐藏缩放按钮
        aMap?.let {
            val uiSettings = it.getUiSettings()
            uiSettings?.let {
                it.setZoomControlsEnabled(false)//不显示缩放按钮
            }
        }

        //手指抬起时重新搜索
        aMap?.let {
            // Lifting the finger searches again around lp, which onCameraChange keeps at the
            // camera centre, so panning the map re-centres the results.
            it.setOnMapTouchListener { event ->
                Logger.i("定位：....event=${event?.action}")
                if (event != null) {
                    val action = event.action
                    if (action == MotionEvent.ACTION_UP) {
                        doSearchQuery(false)
                    }
                }
            }
        }
        // Applies the custom blue-dot style once, during the first initMap.
        setupLocationStyle()
    }

    /**
     * 设置自定义定位蓝点
     */
    private fun setupLocationStyle() {
        // 自定义系统定位蓝点
        val myLocationStyle = MyLocationStyle()
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point))
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR)
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5f)
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR)
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap?.let {
            it.setMyLocationStyle(myLocationStyle)
        }
    }

    /**
     * 定位成功后回调函数
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        Logger.i("onLocationChanged.............定位........")
        if (mListener != null && amapLocation != null) {
            val errorCode = amapLocation.getErrorCode()
            if (errorCode == 0) {
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点

                currentLocationLatLon = LatLonPoint(amapLocation.latitude, amapLocation.longitude)
                lp = LatLonPoint(amapLocation.latitude, amapLocation.longitude)
                mlocationClient?.stopLocation()
                doSearchQuery(false)

            } else {
                // A failure is only logged; lp and the results stay as they were.
                val errText = "定位失败," + errorCode + ": " + amapLocation.errorInfo
                Log.i("AmapErr", errText)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位监听
            mlocationClient?.let {
                it.setLocationListener(this)
            }
            //设置为高精度定位模式
            mLocationOption?.let {
                it.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            }
            mlocationClient?.let {
                it.setLocationOption(mLocationOption)
            }

            mlocationClient?.let {
                it.startLocation()
            }
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        mListener = null
        if (mlocationClient != null) {
            mlocationClient?.let {
                it.stopLocation()
            }
            mlocationClient?.let {
                it.onDestroy()
            }
        }
        mlocationClient = null
    }

    /**
     * 在当前位置绘制标记和范围圆
     */
    fun drawCurrentLocation() {

        val markerOption = MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.gps_point)))
        if (currentLocationLatLon != null && currentLocationLatLon!!.latitude > 0) {
            val latlng = LatLng(currentLocationLatLon!!.latitude, currentLocationLatLon!!.longitude)
            markerOption.position(latlng)
            aMap?.let {
                it.addCircle(CircleOptions().center(latlng).radius(100.0).strokeColor(STROKE_COLOR).fillColor(FILL_COLOR).strokeWidth(5f))
            }

            aMap?.let {
                it.addMarker(markerOption)
            }
        }
    }

    // Every camera move, including the moveCamera calls after a search, overwrites lp. The next
    // search is therefore centred where the camera is, not where the device is.
    override fun onCameraChange(position: CameraPosition?) {
        Logger.i("定位.....onCameraChange..................")
        if (position != null) {
            lp = LatLonPoint(position.target.latitude, position.target.longitude)
        }
    }

    override fun onCameraChangeFinish(p0: CameraPosition?) {

    }

    /**
     * 列表项点击回调，由子类实现
     */
    open fun onItemCityClickListener(item: PoiItem?) {

    }

    /**
     * 根据城市名获取经纬度后进行搜索
     */
    fun getLatLon() {
        val geocodeSearch = GeocodeSearch(this)
        //地理编码查询
        val query = GeocodeQuery(cityName, cityName)
        //设置查询回调
        geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            //自己实现的回调函数，参数分别为返回结果和错误码。
            override fun onGeocodeSearched(result: GeocodeResult?, rcode: Int) {
                if (rcode == 1000) {
                    if (result != null) {
                        if (result.geocodeAddressList != null && result.geocodeAddressList.size > 0) {
                            val address: GeocodeAddress = result.geocodeAddressList[0]
                            val latLonPoint = address.latLonPoint
                            if (latLonPoint != null) {
                                lp = LatLonPoint(latLonPoint.getLatitude(), latLonPoint.getLongitude())
                                doSearchQuery(true)
                            }
                        }
                    }
                }
            }

            override fun onRegeocodeSearched(p0: RegeocodeResult?, p1: Int) {

            }
        })
        //设置异步请求
        geocodeSearch.getFromLocationNameAsyn(query)
    }


    /**
     * 自定义PoiOverlay绘制Poi图标和相关信息
     */
    private inner class myPoiOverlay(private val mamap: AMap?, private val mPois: MutableList<PoiItem>?) {

        private val mPoiMarks = ArrayList<Marker>()

        /**
         * Recomputed on each read as the smallest box containing every POI position.
         */
        private val latLngBounds: LatLngBounds
            get() {
                val p = LatLngBounds.builder()
                for (i in 0 until mPois!!.size) {
                    p.include(LatLng(mPois[i].latLonPoint.latitude, mPois[i].latLonPoint.longitude))
                }
                return p.build()
            }

        /**
         * 添加Marker到地图中。
         */
        fun addToMap() {
            // Each marker carries its PoiItem via setObject, and markers are stored in result
            // order, so list index and marker index match.
            for (i in mPois!!.indices) {
                var marker = mamap?.addMarker(getMarkerOptions(i))
                marker?.setObject(mPois[i]!!)
                mPoiMarks.add(marker!!)
            }
        }

        fun removeFromMap() {
            for (mark in mPoiMarks) {
                mark.remove()
            }
        }

        /**
         * Fits all results on screen with 100 px padding; nothing happens for an empty list or a
         * missing map.
         */
        fun zoomToSpan() {
            if (mPois != null && mPois!!.size > 0) {
                if (mamap == null) {
                    return
                }
                val bounds = latLngBounds
                mamap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            }
        }

        private fun getMarkerOptions(index: Int): MarkerOptions {
            return MarkerOptions().position(LatLng(mPois!![index].latLonPoint.latitude, mPois!![index].latLonPoint.longitude)).title(getTitle(index)).snippet(getSnippet(index)).icon(getBitmapDescriptor(index))
        }

        protected fun getTitle(index: Int): String {
            return mPois!![index].title
        }

        protected fun getSnippet(index: Int): String {
            return mPois!![index].snippet
        }

        /**
         * 从marker中得到poi在list的位置。
         *
         * @param marker 一个标记的对象。
         * @return 返回该marker对应的poi在list的位置。
         */
        fun getPoiIndex(marker: Marker): Int {
            for (i in mPoiMarks.indices) {
                if (mPoiMarks[i] == marker) {
                    return i
                }
            }
            return -1
        }

        /**
         * 返回第index的poi的信息。
         *
         * @param index 第几个poi。
         * @return poi的信息。
         */
        fun getPoiItem(index: Int): PoiItem? {
            // Out-of-range indexes, including -1 from getPoiIndex, give null instead of throwing.
            return if (index < 0 || index >= mPois!!.size) {
                null
            } else mPois!![index]
        }

        protected fun getBitmapDescriptor(index: Int): BitmapDescriptor? {
            // Indexes 0 to 9 map to the numbered pins in markers; for example, index 3 uses the
            // fourth pin, and index 12 uses marker_other_highlight.
            if (index < 10) {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                        resources, markers[index]))
            } else {
                return BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(resources,
                                R.drawable.marker_other_highlight))
            }
        }

    }
}
