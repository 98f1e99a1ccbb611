/*
 * Binds each rule's name and its pointView value to the description and point text views; null
 * items are skipped.
 */
package com.selreto.student.mvp.ui.adapter

import com.selreto.student.R
import com.selreto.student.api.RuleBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RuleAdapter : BaseQuickAdapter<RuleBean, BaseViewHolder>(R.layout.item_rule) {

    override fun convert(helper: BaseViewHolder, item: RuleBean?) {
        item?.run {
            helper.setText(R.id.tvDescription, getName())
            helper.setText(R.id.tvPoint, pointView)
        }
    }
}
