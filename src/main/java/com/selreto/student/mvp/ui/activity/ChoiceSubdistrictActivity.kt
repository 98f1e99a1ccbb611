/*
 * Handles a place chosen in the inherited subdistrict picker and routes it by the "from" extra. On
 * creation the screen adds itself to SampleApplicationLike.activitys; on destruction it removes
 * itself and hands itself to refWatcher. A pick saves the city name. It then either opens
 * FillUserInfoActivity with the place, or posts a PoiBean back to the caller and closes.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent

import com.amap.api.services.core.PoiItem
import com.selreto.student.app.SampleApplicationLike
import com.galnelin.base.http.bean.PoiBean
import com.galnelin.base.mvp.ui.activity.BaseChoiceSubdistrictActivity
import com.galnelin.base.utils.UserUtil

import org.greenrobot.eventbus.EventBus

class ChoiceSubdistrictActivity : BaseChoiceSubdistrictActivity() {

    private var from: String? = null

    override fun managerActivityOnCreate() {
        SampleApplicationLike.activitys.add(this)
    }

    override fun initView() {
        super.initView()

        from = intent.getStringExtra("from")
    }

    override fun destoryActivityAndRefWatch() {
        SampleApplicationLike.activitys.remove(this)
        SampleApplicationLike.refWatcher.watch(this)
    }

    override fun gotoBindDevicePage() {
    }

    override fun initData() {
        super.initData()
    }

    override fun onItemCityClickListener(item: PoiItem?) {

        UserUtil.saveCityName(cityName)

        // Passes the coordinates, snippet as address and title as villageName, and stays open
        // beneath the new screen; a null item still opens it, just without these extras.
        if ("1" == from) {
            val intent = Intent(this, FillUserInfoActivity::class.java)

            item?.run {
                latLonPoint?.let {
                    intent.putExtra("lat", it.latitude)
                    intent.putExtra("lon", it.longitude)
                }
                title?.let {
                    UserUtil.saveSubdistrict(it)
                }
                intent.putExtra("address", snippet)
                intent.putExtra("villageName", title)
            }

            startActivity(intent)
        } else if ("villageName" == from) {
            item?.run {
                // Sends 0.0 for both coordinates, whatever the place's own point is, and closes
                // only when an item was given.
                EventBus.getDefault().post(
                    PoiBean(
                        "choiceVillageName",
                        0.0,
                        0.0,
                        cityName.toString(),
                        snippet,
                        title
                    )
                )
                finish()
            }
        } else {
            item?.run {
                // Without a point, nothing is posted and the screen stays open, so a place with no
                // coordinates cannot be chosen through this branch.
                if (latLonPoint != null) {
                    EventBus.getDefault().post(
                        PoiBean(
                            "choiceCity", latLonPoint.latitude,
                            latLonPoint.longitude,
                            cityName.toString(), snippet, title
                        )
                    )
                    finish()
                }

            }
        }

    }

    override fun gotoLoginPage() {
        startActivity(Intent(this, LoginActivity::class.java))
    }

}
