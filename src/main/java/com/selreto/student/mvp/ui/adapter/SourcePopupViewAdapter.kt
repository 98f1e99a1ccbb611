/*
 * Shows popup source options by name, in blue when selected and grey otherwise, using the list
 * given at construction; null items are skipped.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.SourcePopupViewBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SourcePopupViewAdapter(
    datas: List<SourcePopupViewBean>
) : BaseQuickAdapter<SourcePopupViewBean, BaseViewHolder>(
    R.layout.item_source_popup_item,
    datas
) {

    override fun convert(helper: BaseViewHolder, item: SourcePopupViewBean?) {
        if (item != null) {
            helper.setText(R.id.tvName, item.name)
            helper.setTextColor(
                R.id.tvName,
                Color.parseColor(if (item.selected) "#66CCFF" else "#8B8B8B")
            )
        }
    }

}
