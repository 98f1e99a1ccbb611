/*
 * Three NumberPickers are chained by value listeners: choosing a province reloads the cities,
 * which reloads the districts, so each column lists the children of the entry selected above it.
 * The asset is parsed once per view. The selection is read from the pickers' current values only
 * when 确定 is tapped.
 */
package com.galnelin.base.mvp.ui.address

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.galnelin.base.utils.GsonUtil
import com.galnelin.base.utils.ReadAssetsFileUtil
import com.selreto.student.api.AddressBean
import com.selreto.student.api.CityBean
import com.selreto.student.api.ProvinceBean

/**
 * Province → city → district picker over assets/address.json. "确定" hands the three names joined,
 * e.g. "广东省广州市天河区"; the data file holds names only, so the codes are null.
 */
class AddressPickerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnAddressPickerSureListener {
        fun onSureClick(address: String?, provinceCode: String?, cityCode: String?, districtCode: String?)
    }

    private var listener: OnAddressPickerSureListener? = null
    /**
     * A null bean or null provinces both become an empty list, so the lookups below only need
     * getOrNull.
     */
    private val provinces: List<ProvinceBean> =
        GsonUtil.getBean(ReadAssetsFileUtil.getJson(context, "address.json"), AddressBean::class.java)?.provinces.orEmpty()
    private val provincePicker = NumberPicker(context)
    private val cityPicker = NumberPicker(context)
    private val areaPicker = NumberPicker(context)

    init {
        orientation = VERTICAL
        val sure = TextView(context).apply {
            text = "确定"
            textSize = 16f
            gravity = Gravity.END
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { sure() }
        }
        addView(sure, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val pickers = LinearLayout(context)
        for (picker in listOf(provincePicker, cityPicker, areaPicker)) {
            // Keeps the pickers' text field from taking focus, so values change by scrolling or
            // tapping only.
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            pickers.addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(pickers, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        provincePicker.setOnValueChangedListener { _, _, _ -> showCities() }
        cityPicker.setOnValueChangedListener { _, _, _ -> showAreas() }
        // Fills the first column, then starts the cascade by hand, because setting value in code
        // does not fire the change listener.
        provincePicker.show(provinces.map { it.name })
        showCities()
    }

    fun setOnAddressPickerSure(listener: OnAddressPickerSureListener?) {
        this.listener = listener
    }

    private fun province(): ProvinceBean? = provinces.getOrNull(provincePicker.value)

    private fun city(): CityBean? = province()?.citys?.getOrNull(cityPicker.value)

    private fun showCities() {
        cityPicker.show(province()?.citys.orEmpty().map { it.name.orEmpty() })
        showAreas()
    }

    private fun showAreas() {
        areaPicker.show(city()?.areas.orEmpty().map { it.name })
    }

    private fun sure() {
        val province = province() ?: return
        // A missing city or district adds nothing; e.g. a province without cities gives just the
        // province name.
        val address = province.name + city()?.name.orEmpty() + city()?.areas?.getOrNull(areaPicker.value)?.name.orEmpty()
        listener?.onSureClick(address, null, null, null)
    }

    /** Shows names, the first one selected; an empty list shows one blank entry. */
    private fun NumberPicker.show(names: List<String>) {
        // Cleared first so that growing maxValue never indexes past the old, shorter names array.
        displayedValues = null
        minValue = 0
        // E.g. three names give the range 0..2; no names give 0..0 with one blank entry.
        maxValue = maxOf(names.size - 1, 0)
        displayedValues = if (names.isEmpty()) arrayOf("") else names.toTypedArray()
        // Resetting to 0 keeps value inside the new range, e.g. after moving from a city with 10
        // districts to one with 2.
        value = 0
    }
}
