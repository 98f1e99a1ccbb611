/*
 * Draws a row of page-indicator dots, and switches each dot image between the selected and normal
 * drawable by the item's selected flag.
 */
package com.selreto.student.mvp.ui.adapter

import com.selreto.student.R
import com.selreto.student.mvp.module.DotBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class HorizontalDotAdapter(var datas: MutableList<DotBean>) :
    BaseQuickAdapter<DotBean, BaseViewHolder>(R.layout.item_dot,datas) {
    override fun convert(helper: BaseViewHolder, item: DotBean?) {
        item?.let {
            // A null selected flag leaves the recycled dot image as it was.
            item.selected?.let {
                helper.setImageResource(R.id.dotItem,if(it) R.drawable.fang_banner_selected else R.drawable.fang_banner_normal)
            }
        }
    }
}
