package com.galnelin.base.mvp.ui.adapter

import android.content.Context
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galnelin.base.R

/** A place found near the chosen point: its name and its address. */
class ChoiceSubdistrictAdapter(context: Context) : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_choice_subdistrict) {

    override fun convert(helper: BaseViewHolder, item: PoiItem?) {
        item?.let {
            helper.setText(R.id.title, it.title)
            helper.setText(R.id.snippet, it.snippet)
        }
    }
}
