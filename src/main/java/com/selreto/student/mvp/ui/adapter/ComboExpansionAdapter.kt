/*
 * Renders each expansion option as a row showing its capacity with a unit suffix and its price
 * string, tinting both texts and switching the row background when the option is selected.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.ComboExpansionBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ComboExpansionAdapter: BaseQuickAdapter<ComboExpansionBean,BaseViewHolder>(R.layout.item_expansion) {
    override fun convert(helper: BaseViewHolder, item: ComboExpansionBean?) {
        item?.let {
            helper.setText(R.id.tvPageNum,"${it.capacity}张")
            helper.setText(R.id.tvPrice,"${it.priceStr}")
            // One color serves both texts, so page count and price always match; it is set on
            // every bind so a reused row drops an earlier selected look.
            val textColor = Color.parseColor(if (it.selected) "#76D46F" else "#555559")
            val bgRes = if (it.selected) R.drawable.shape_item_expansion_selected else R.drawable.shape_item_expansion_normal
            helper.setTextColor(R.id.tvPageNum,textColor)
            helper.setTextColor(R.id.tvPrice,textColor)
            helper.setBackgroundRes(R.id.itemExpansion,bgRes)
        }
    }
}
