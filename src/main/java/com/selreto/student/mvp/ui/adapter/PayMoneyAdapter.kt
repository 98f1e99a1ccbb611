/*
 * Binds purchase plan cards in two styles. Auto-renew plans (isAutoRenew == 1) show a
 * monthly-subscription title, optional gift text, an auto-renew note and a cancel-anytime note.
 * Other plans show a month count, gift months, a per-month price and a struck-through original
 * total. Both styles mark the selected card by its background.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Paint
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.api.PayMoneyBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 支付购买vip
 */
class PayMoneyAdapter :
    BaseQuickAdapter<PayMoneyBean, BaseViewHolder>(R.layout.item_pay_money) {
    override fun convert(helper: BaseViewHolder, item: PayMoneyBean?) {
        item?.let {
            if (item.isAutoRenew == 1) {
                helper.setText(R.id.title, "连续包月")
                val presentDesc = item.presentDesc
                // The gift line is visible only when presentDesc is non-empty. setVisible keeps
                // the line's space when it is hidden.
                helper.setVisible(R.id.presentDesc, presentDesc.isNullOrEmpty().not())
                helper.setText(R.id.presentDesc, presentDesc)
                // Amounts are divided by 100 for display, so a price of 1990 shows as ¥19.9.
                helper.setText(R.id.price, "¥" + item.price.toDouble() / 100)
                helper.setText(R.id.originalPrice, "自动续费")
                helper.setText(R.id.totalAmount, "可随时取消")
            } else {
                val originalPrice: TextView = helper.getView(R.id.originalPrice)
                val paint = originalPrice.paint
                // This assignment replaces the label paint's flags with the strike-through flag
                // alone.
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                helper.setVisible(R.id.presentDesc, it.presentNum > 0)
                helper.setText(R.id.presentDesc, "赠" + it.presentNum + "个月")
                helper.setText(R.id.title, it.num.toString() + "个月")
                val yuan = it.price.toDouble() / 100
                // Whole yuan drop the decimal, so 3000 shows "¥30/月" while 2990 shows "¥29.9/月".
                helper.setText(R.id.price, "¥" + (if (it.price.toInt() % 100 == 0) yuan.toInt() else yuan) + "/月")
                helper.setGone(R.id.originalPrice, true)
                helper.setText(
                    R.id.originalPrice,
                    "¥" + item.orgTotalAmount.toDouble() / 100
                )
                helper.setText(
                    R.id.totalAmount,
                    "¥" + item.totalAmount.toDouble() / 100
                )
            }
            helper.setBackgroundRes(
                R.id.rootLayout,
                if (item.selected) R.drawable.shape_pay_money_selected_bg else R.drawable.shape_pay_money_normal_bg
            )
        }
    }
}
