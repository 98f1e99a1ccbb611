/*
 * Binds City items to rows by writing each city's name into the name view; a null item sets
 * nothing.
 */
package com.galnelin.base.mvp.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galnelin.base.R
import com.galnelin.base.http.bean.City

/** One city name a row. */
class SearchCityAdapter(context: Context) : BaseQuickAdapter<City, BaseViewHolder>(R.layout.item_search_city) {

    override fun convert(helper: BaseViewHolder, item: City?) {
        item?.let { helper.setText(R.id.name, it.city) }
    }
}
