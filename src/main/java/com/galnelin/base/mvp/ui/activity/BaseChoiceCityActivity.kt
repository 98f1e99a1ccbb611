/*
 * initView reads the extras and fills the city list from the asset; initData then either keeps the
 * passed city or starts an AMap location request, whose answer arrives in onLocationChanged.
 * locateState decides what a tap on the current-city text does: SUCCESS hands the city to
 * onItemClick, FAILED locates again, and INIT or LOCATING does nothing. One location client is
 * made lazily, reused on retries and released in onDestroy.
 */
package com.galnelin.base.mvp.ui.activity

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.galnelin.base.R
import com.galnelin.base.http.bean.City
import com.galnelin.base.http.bean.LocateState
import com.galnelin.base.mvp.ui.adapter.SearchCityAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.GsonUtil
import com.galnelin.base.utils.ReadAssetsFileUtil
import com.google.gson.reflect.TypeToken

/**
 * City picker: the current city on top, then every city of assets/citys.json, and a search box.
 * The current city is the "cityName" extra with its "lat"/"lon" when given, else the located one.
 * Subclasses decide what a chosen city or a search leads to.
 */
abstract class BaseChoiceCityActivity : BaseActivity(), AMapLocationListener {

    /**
     * Coordinates of the current city: the "lat"/"lon" extras, 0.0 when absent, until a location
     * fix replaces them.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var from: String? = null

    private var currentCity: String? = null
    private var locateState = LocateState.INIT
    private var locationClient: AMapLocationClient? = null
    private lateinit var currentCityText: TextView

    /** isCurrentCity: the city is the current one, whose coordinates are latitude/longitude. */
    abstract fun onItemClick(city: String?, isCurrentCity: Boolean)

    /**
     * Receives the search box text trimmed, possibly empty.
     */
    abstract fun searchItem(searchKey: String?)

    override fun attachLayoutRes(): Int = R.layout.activity_choice_city

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("选择城市")
        from = intent.getStringExtra("from")
        latitude = intent.getDoubleExtra("lat", 0.0)
        longitude = intent.getDoubleExtra("lon", 0.0)
        currentCity = intent.getStringExtra("cityName")

        currentCityText = findViewById(R.id.currentCity)
        currentCityText.setOnClickListener {
            when (locateState) {
                LocateState.SUCCESS -> onItemClick(currentCity, true)
                LocateState.FAILED -> locate()
            }
        }
        findViewById<View>(R.id.btnSearch).setOnClickListener {
            searchItem(findViewById<EditText>(R.id.etSearchKey).text.toString().trim())
        }

        val adapter = SearchCityAdapter(this)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addItemDecoration(RecyclerViewItemDecoration(this, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB")))
        recycler.adapter = adapter
        recycler.addOnItemTouchListener(RecyclerViewClickListener2(this, recycler, object : RecyclerViewClickListener2.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Rows pass false, so latitude and longitude do not describe the tapped city.
                onItemClick(adapter.getItem(position)?.city, false)
            }

            override fun onItemLongClick(view: View, position: Int) {}
        }))
        // Parsed from the bundled asset on each initView; a null result reaches setNewData as
        // null.
        val citys = GsonUtil.getBeanList(ReadAssetsFileUtil.getJson(this, "citys.json"), object : TypeToken<ArrayList<City>>() {})
        adapter.setNewData(citys?.toMutableList())
    }

    override fun initData() {
        // A missing or empty "cityName" extra starts locating; otherwise the extra's coordinates
        // are kept as they are.
        if (currentCity.isNullOrEmpty()) {
            locate()
        } else {
            showLocateState(LocateState.SUCCESS)
        }
    }

    private fun locate() {
        showLocateState(LocateState.LOCATING)
        // Created on the first call and reused when a tap retries after FAILED.
        val client = locationClient ?: AMapLocationClient(this).also { locationClient = it }
        client.setLocationListener(this)
        client.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // Stopped at the first callback, so one answer settles the state until a retry.
        locationClient?.stopLocation()
        // Only error code 0 with a city name counts; anything else keeps the old coordinates and
        // city and shows the retry text.
        if (location != null && location.getErrorCode() == 0 && !location.city.isNullOrEmpty()) {
            latitude = location.latitude
            longitude = location.longitude
            currentCity = location.city
            showLocateState(LocateState.SUCCESS)
        } else {
            showLocateState(LocateState.FAILED)
        }
    }

    private fun showLocateState(state: Int) {
        locateState = state
        // INIT and SUCCESS both reach else and show currentCity; this class never passes INIT
        // here.
        currentCityText.text = when (state) {
            LocateState.LOCATING -> "正在定位…"
            LocateState.FAILED -> "定位失败，点击重试"
            else -> "当前城市：$currentCity"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the client from locate(); it is still null when the extra city made locating
        // unnecessary.
        locationClient?.onDestroy()
        locationClient = null
    }
}
