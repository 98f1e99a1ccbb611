/*
 * Binds product rows with a select toggle, image, title, price and a quantity stepper. Each tap
 * changes the bound item itself (num or selected). It then posts an "orderCount" EventBus event,
 * so a subscriber can recount the order from the list data.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.mvp.module.BuyProductBean
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.EventBus

class BuyProductAdapter(var context: Context) : BaseQuickAdapter<BuyProductBean, BaseViewHolder>(R.layout.item_buy_product) {

    override fun convert(helper: BaseViewHolder, item: BuyProductBean?) {
        if (item == null) return
        helper.setImageResource(R.id.btnSelect, if (item.selected) R.drawable.icon_delete_selected else  R.drawable.icon_delete_normal)
        // A query string asking the image service for WebP is appended to picUrls.
        ImageLoader.loadNoResize(context, item.picUrls + "?x-oss-process=image/format,webp", helper.getView<View>(R.id.picUrls) as ImageView)
        helper.setText(R.id.title, item.title)
        // originPrice is divided by 100.0, so 1990 shows as "¥19.9".
        helper.setText(R.id.price, "¥" + item.originPrice / 100.0)
        helper.setText(R.id.etNum, item.num.toString())
        // Each tap adds one to item.num, and the field is refreshed from that value.
        helper.getView<View>(R.id.btnPlus).setOnClickListener {
            item.num += 1
            helper.setText(R.id.etNum, item.num.toString())
            EventBus.getDefault().post(EventBusBean("orderCount", ""))
        }
        helper.getView<View>(R.id.btnLower).setOnClickListener {
            // The quantity never drops below 1; a tap at 1 changes nothing and posts no event.
            if (item.num > 1) {
                item.num -= 1
                helper.setText(R.id.etNum, item.num.toString())
                EventBus.getDefault().post(EventBusBean("orderCount", ""))
            }
        }
        (helper.getView<View>(R.id.btnSelect) as ImageView).setOnClickListener {
            // Flipping selected also swaps the icon, so the drawable always matches the flag that
            // recounting reads.
            item.selected = !item.selected
            helper.setImageResource(R.id.btnSelect, if (item.selected) R.drawable.icon_delete_selected else R.drawable.icon_delete_normal)
            EventBus.getDefault().post(EventBusBean("orderCount", ""))
        }
    }
}
