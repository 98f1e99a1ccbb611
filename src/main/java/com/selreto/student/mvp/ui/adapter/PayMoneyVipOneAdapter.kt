/*
 * Binds selectable membership type cards that show a name and a capacity, and restyles their text
 * and background by selection.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.VipItemTypeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PayMoneyVipOneAdapter :
    BaseQuickAdapter<VipItemTypeBean, BaseViewHolder>(R.layout.item_pay_money_vip_one) {
    override fun convert(helper: BaseViewHolder, item: VipItemTypeBean?) {
        item?.let { item ->
            helper.setBackgroundRes(
                R.id.itemView, if (item.selected) {
                    if ("NORMAL" == item.comboCode) {
                        R.drawable.icon_vip_normal_bg
                    } else {
                        R.drawable.icon_vip_super_selected
                    }
                } else {
                    R.drawable.shape_vip_normal_bg
                }
            )
            // All three labels share one text color: white when selected and dark grey otherwise.
            // vip1Page gets only the color, no text.
            val selectedColor = Color.parseColor(if (item.selected) "#FFFFFF" else "#3B3B3B")
            helper.setTextColor(R.id.tvVip1, selectedColor)
            helper.setTextColor(R.id.vip1Value, selectedColor)
            helper.setTextColor(R.id.vip1Page, selectedColor)
            helper.setText(R.id.tvVip1, item.comboName)
            helper.setText(R.id.vip1Value, "${item.capacity}")
        }
    }
}
