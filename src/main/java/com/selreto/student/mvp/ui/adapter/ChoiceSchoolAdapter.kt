/*
 * Fills each item_school row with the school name of its entry; a null entry leaves the row as it
 * was.
 */
package com.selreto.student.mvp.ui.adapter

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChoiceSchoolAdapter : BaseQuickAdapter<CommonParseBean, BaseViewHolder>(R.layout.item_school) {

    override fun convert(helper: BaseViewHolder, item: CommonParseBean?) {
        item?.let {
            helper.setText(R.id.name,it.schoolName)
        }
    }
}
