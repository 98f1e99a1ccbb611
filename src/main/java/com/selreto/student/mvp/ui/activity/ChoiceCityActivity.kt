/*
 * Provides a city picker on top of BaseChoiceCityActivity. Picking a city opens
 * ChoiceSubdistrictActivity, a search opens SearchCityActivity, and both pass on the "from" extra
 * when it is set. A PoiBean event of type "choiceCity" closes this screen. The activity stays in
 * SampleApplicationLike.activitys from creation until destruction.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent
import android.widget.Toast

import com.selreto.student.app.SampleApplicationLike
import com.galnelin.base.http.bean.PoiBean
import com.galnelin.base.mvp.ui.activity.BaseChoiceCityActivity

class ChoiceCityActivity : BaseChoiceCityActivity() {
    override fun onItemClick(city: String?, isCurrentCity: Boolean) {
        val intent = Intent(this, ChoiceSubdistrictActivity::class.java)
        // A null city opens nothing. Coordinates are added only when the picked city is the
        // current one.
        city?.let {
            if (isCurrentCity) {
                intent.putExtra("lat", latitude)
                intent.putExtra("lon", longitude)
            }
            if (from != null) intent.putExtra("from", from)
            intent.putExtra("cityName", it)
            startActivity(intent)
        }
    }

    override fun managerActivityOnCreate() {
        SampleApplicationLike.activitys.add(this)
    }

    override fun destoryActivityAndRefWatch() {
        SampleApplicationLike.activitys.remove(this)
        // After the activity is removed from the list, it is handed to the leak watcher.
        SampleApplicationLike.getRefWatcher().watch(this)
    }

    override fun searchItem(searchKey: String?) {
        // A null or blank key shows a toast instead of opening the search.
        if (searchKey.isNullOrBlank()) {
            Toast.makeText(this, "请输入城市名", Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent(this, SearchCityActivity::class.java)
            if (from != null) intent.putExtra("from", from)
            intent.putExtra("name", searchKey)
            startActivity(intent)
        }
    }

    override fun onEventBus(bean: PoiBean) {
        super.onEventBus(bean)

        // Events of any other type leave the screen open.
        if ("choiceCity" == bean.type) {
            finish()
        }
    }

    override fun start() {
    }
}
