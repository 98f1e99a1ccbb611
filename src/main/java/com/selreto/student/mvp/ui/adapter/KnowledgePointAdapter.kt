/*
 * Renders a flattened outline of knowledge points on three levels. Each bean switches its row to
 * one of three layouts, chosen by which level text it carries. Third-level rows also get an icon
 * chosen from itemType.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context

import com.selreto.student.R
import com.selreto.student.api.FeedbackDetailBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class KnowledgePointAdapter(
    var context: Context,
    var datas: MutableList<FeedbackDetailBean.KnowledgePointPageBean>
) : BaseQuickAdapter<FeedbackDetailBean.KnowledgePointPageBean, BaseViewHolder>(
    R.layout.item_knowledge_point,
    datas
) {
    override fun convert(helper: BaseViewHolder, item: FeedbackDetailBean.KnowledgePointPageBean?) {
        // Levels are tested in the order one, two, three, and each branch sets all three
        // visibilities. setGone with true shows a view and with false removes it from layout. If a
        // bean carries more than one level, the last non-null level decides the layout. If it
        // carries none, nothing is changed.
        item?.let { it ->
            it.oneLevel?.let { one ->
                helper.setGone(R.id.oneLayout, true)
                helper.setGone(R.id.twoLayout, false)
                helper.setGone(R.id.threeLayout, false)
                helper.setText(R.id.tvOne, one)
                helper.setText(R.id.oneNum, it.oneIndex)
            }
            it.twoLevel?.let { two ->
                helper.setGone(R.id.oneLayout, false)
                helper.setGone(R.id.twoLayout, true)
                helper.setGone(R.id.threeLayout, false)
                helper.setText(R.id.tvTwo, two)
            }
            it.threeLevel?.let { three ->
                helper.setGone(R.id.oneLayout, false)
                helper.setGone(R.id.twoLayout, false)
                helper.setGone(R.id.threeLayout, true)
                helper.setText(R.id.tvThree, three)
                // itemType maps 0 to the plain dot, 1 to the down icon, 2 to the up icon and any
                // other value to the up-down icon, so this starting value is overwritten in every
                // case.
                var resId = R.drawable.knowledge_dot
                when (it.itemType) {
                    0 -> {
                        resId = R.drawable.knowledge_dot
                    }
                    1 -> {
                        resId = R.drawable.knowledge_down
                    }
                    2 -> {
                        resId = R.drawable.knowledge_up
                    }
                    else -> {
                        resId = R.drawable.knowledge_up_down
                    }
                }
                helper.setBackgroundRes(R.id.threeIcon, resId)
            }
        }
    }
}
