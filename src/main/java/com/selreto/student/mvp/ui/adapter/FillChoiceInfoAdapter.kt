/*
 * Lists FillChoiceBean options, each showing its key. A row shows the selected icon when its value
 * equals the hosting activity's current value, so the adapter must be refreshed after that value
 * changes for the icons to update.
 */
package com.selreto.student.mvp.ui.adapter

import com.selreto.student.R
import com.selreto.student.mvp.module.FillChoiceBean
import com.selreto.student.mvp.ui.activity.FillChoiceInfoActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class FillChoiceInfoAdapter(var context: FillChoiceInfoActivity) : BaseQuickAdapter<FillChoiceBean, BaseViewHolder>(R.layout.item_fill_choice) {

    override fun convert(helper: BaseViewHolder, item: FillChoiceBean?) {
        item?.apply {
            helper.setText(R.id.text, item.key)
            helper.setImageResource(R.id.btnSelected, if (item.value == context.value) R.drawable.icon_choice_selected else R.drawable.icon_choice_normal)
        }
    }
}
