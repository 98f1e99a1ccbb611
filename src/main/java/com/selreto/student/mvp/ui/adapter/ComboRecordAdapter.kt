/*
 * Shows each purchase record's combo name, price and payment date, with rows striped by position.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.ComboRecordBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Date

class ComboRecordAdapter : BaseQuickAdapter<ComboRecordBean, BaseViewHolder>(R.layout.item_combo_record) {
    override fun convert(helper: BaseViewHolder, item: ComboRecordBean?) {
        helper.setText(R.id.comboName,item?.comboName)
        // totalAmount is divided by 100 as a double, so 1990 shows as 19.9; a null item or amount
        // prints null.
        helper.setText(R.id.price,"${item?.totalAmount?.toDouble()?.div(100)}")

        val sdf = SimpleDateFormat("yyyy.MM.dd")
        helper.setText(R.id.payTime,sdf.format(item?.payTime?.let { Date(it) }))

        // Even layout positions get a translucent green tint, odd ones white.
        helper.setBackgroundColor(R.id.itemCombo,
            Color.parseColor(if (helper.layoutPosition % 2 ==0 ) "#1A69DC6B" else "#FFFFFF")
        )
    }
}
