/*
 * Binds the membership-length options for printing as a two-type list. Type 1 rows show a month
 * count, price and gift months, coloured by selection. A type 2 row carries the expand toggle
 * icon. The open flag is held in this adapter and read only when that row is bound. After
 * setOpenStatus the caller has to refresh the row itself.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.VipItemBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.othershe.cornerlabelview.CornerLabelView

class PrintVipAdapter(datas: MutableList<VipItemBean>) :
    BaseMultiItemQuickAdapter<VipItemBean, BaseViewHolder>(datas) {

    override fun convert(helper: BaseViewHolder, item: VipItemBean?) {
        item?.also { it ->
            when (item.type) {
                1 -> {
                    helper.setText(R.id.tvPageNum, "${it.num}个月")
                    helper.setText(R.id.tvPrice, "${it.getPriceStr()}")
                    val textColor = Color.parseColor(if (it.selected) "#76D46F" else "#555559")
                    val resId = if (it.selected) {
                        R.drawable.shape_item_expansion_selected
                    } else {
                        R.drawable.shape_item_expansion_normal
                    }
                    helper.setTextColor(R.id.tvPageNum, textColor)
                    helper.setTextColor(R.id.tvPrice, textColor)
                    helper.setBackgroundRes(R.id.itemView, resId)
                    helper.getView<CornerLabelView>(R.id.cornerText)
                        .setText("赠" + it.presentNum + "个月")
                    // presentNum chooses the badge. 0 shows none, and 1 shows the presentOne
                    // marker alone. Anything else shows the corner label reading "赠N个月", so 3
                    // gives "赠3个月".
                    when (it.presentNum) {
                        0 -> {
                            helper.setGone(R.id.presentOne, false)
                            helper.setGone(R.id.cornerText, false)
                        }
                        1 -> {
                            helper.setGone(R.id.presentOne, true)
                            helper.setGone(R.id.cornerText, false)
                        }
                        else -> {
                            helper.setGone(R.id.presentOne, false)
                            helper.setGone(R.id.cornerText, true)
                        }
                    }
                }
                2 -> helper.getView<ImageView>(R.id.btnOpen)
                    .setImageResource(if (isOpen) R.drawable.icon_vip_close else R.drawable.icon_vip_open)
            }
        }
    }

    private var isOpen: Boolean = false

    fun setOpenStatus(open: Boolean) {
        isOpen = open
    }

    fun getOpenStatus(): Boolean {
        return this.isOpen
    }

    /**
     * Uses the same layouts as PayMoneyVipTwoAdapter, so both lists share row views. Only the
     * tvPageNum unit differs: months here, sheets there.
     */
    init {
        addItemType(1, R.layout.item_pay_money_vip_two)
        addItemType(2, R.layout.item_pay_money_vip_two_btn)
    }

}
