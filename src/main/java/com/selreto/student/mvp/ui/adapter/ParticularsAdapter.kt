package com.selreto.student.mvp.ui.adapter

import com.selreto.student.R
import com.selreto.student.api.ParticularsBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ParticularsAdapter(var datas: MutableList<ParticularsBean>) :
    BaseMultiItemQuickAdapter<ParticularsBean, BaseViewHolder>(datas) {

    override fun convert(helper: BaseViewHolder, item: ParticularsBean?) {
        // Only type 1 rows are bound; empty and no-more-data rows show their layouts as inflated.
        item?.let { it ->
            if (it.type == ITEM_TYPE) {
                helper.setText(R.id.tvDescription, it.description)
                helper.setText(R.id.tvCreateTime, it.getTimeStr())
                helper.setText(R.id.tvPoint, it.pointStr())
            }

        }
    }

    init {
        // Each constant must equal the bean's item type for its layout to be picked.
        addItemType(ITEM_TYPE, R.layout.item_particulars)
        addItemType(EMPTY_VIEW, R.layout.item_particulars_list_empty)
        addItemType(NO_MORE_DATA, R.layout.item_feedback_no_more_data)
    }

    companion object {
        const val ITEM_TYPE = 1
        const val EMPTY_VIEW = 2
        const val NO_MORE_DATA = 3
    }


}
