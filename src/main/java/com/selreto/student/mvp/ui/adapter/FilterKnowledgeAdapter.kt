/*
 * Lists chosen knowledge points, each with a delete button. Tapping the button removes that row
 * from the backing list, posts an EventBusBean keyed "filterKnowledgetAdapterDelete" on the
 * default bus, then redraws the whole list.
 */
package com.selreto.student.mvp.ui.adapter

import android.view.View

import com.selreto.student.R
import com.selreto.student.api.KnowledgePointParam
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.EventBus

class FilterKnowledgeAdapter : BaseQuickAdapter<KnowledgePointParam, BaseViewHolder>(R.layout.item_filter_knowledge) {
    override fun convert(helper: BaseViewHolder, item: KnowledgePointParam?) {
        item?.let {
            helper.setText(R.id.knowledgeName, item.knowledgeName)
            helper.getView<View>(R.id.btnDeleteKnowledge).setOnClickListener {
                // layoutPosition is read at click time, so it gives the row's current place rather
                // than where the row was when it was bound.
                data.removeAt(helper.layoutPosition)
                EventBus.getDefault().post(EventBusBean("filterKnowledgetAdapterDelete", "fdsf"))
                notifyDataSetChanged()
            }
        }
    }
}
