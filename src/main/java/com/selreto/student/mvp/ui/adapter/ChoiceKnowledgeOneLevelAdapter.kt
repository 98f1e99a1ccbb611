/*
 * Renders the top level of a three-level checklist of knowledge points, with a second-level list
 * nested in each row and a third-level list nested in each of those. Tapping a row's icon or name
 * flips its selection and pushes the same state down to every child and grandchild. The right-hand
 * arrow folds or unfolds the nested list. Lower levels report changes back through
 * OneLevelAdapterNotifyListener, and each selection change posts a
 * showChoiceKnowledgeActivityBottomBtn event on the default EventBus.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.KnowledgePointParseBean1
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.greenrobot.eventbus.EventBus

class ChoiceKnowledgeOneLevelAdapter : BaseQuickAdapter<KnowledgePointParseBean1, BaseViewHolder>(R.layout.item_choice_knowledge_one_level) {
    /**
     * 子级目录item被点击时刷新顶级列表的监听
     */
    interface OneLevelAdapterNotifyListener {
        /**
         * Receives the top-level layout position that was captured when the nested adapter was
         * built, so the implementation can look the item up again with getItem.
         */
        fun notifyItemPosition(position: Int)
    }

    override fun convert(helper: BaseViewHolder, item: KnowledgePointParseBean1?) {
        item?.let { item ->
            helper.setText(R.id.oneText, item.knowledgeName)
                ?.setImageResource(
                    R.id.oneIcon,
                    if (item.selected) R.drawable.icon_knowledge_selected else R.drawable.icon_knowledge_normal
                )
                ?.setTextColor(R.id.oneText, Color.parseColor(if (item.selected) "#66CCFF" else "#414141"))
                ?.setImageResource(R.id.oneRightIcon, if (item.hide) R.drawable.icon_knowledge_down else R.drawable.icon_knowledge_up)
                ?.getView<View>(R.id.oneRightIconLyout)
                ?.setOnClickListener {
                    // The hide flag drives only the arrow icon and the visibility of the nested
                    // list, so rebinding this row applies both.
                    item.hide = !item.hide
                    notifyItemChanged(helper.adapterPosition)
                }

            val twoLevelList = helper.getView<RecyclerView>(R.id.twoLevelList)
            val childData = item.children
            helper.getView<View>(R.id.oneIcon)
                ?.setOnClickListener {
                    // Selecting or clearing a top-level item sets every second- and third-level
                    // entry under it to the same value, so the whole branch follows it.
                    item.selected = !item.selected
                    childData.forEach { twoLevelBean ->
                        twoLevelBean.selected = item.selected
                        twoLevelBean.children.forEach { threeLevelBean ->
                            threeLevelBean.selected = item.selected
                        }
                    }

                    notifyItemChanged(helper.adapterPosition)
                    // Posted after each change so that subscribers to this key can react to the
                    // new selection. The remaining fields are left empty or null.
                    EventBus.getDefault().post(EventBusBean("showChoiceKnowledgeActivityBottomBtn", "", null, null, null))
                }

            helper.getView<View>(R.id.oneText)
                ?.setOnClickListener {
                    // Runs the same cascade as the icon tap, so both views behave alike.
                    item.selected = !item.selected
                    childData.forEach { twoLevelBean ->
                        twoLevelBean.selected = item.selected
                        twoLevelBean.children.forEach { threeLevelBean ->
                            threeLevelBean.selected = item.selected
                        }
                    }
                    notifyItemChanged(helper.adapterPosition)
                    EventBus.getDefault().post(EventBusBean("showChoiceKnowledgeActivityBottomBtn", "", null, null, null))
                }

            // The nested list is gone while hide is false and shown while it is true, which pairs
            // it with the arrow image chosen above.
            helper.setGone(R.id.twoLevelList, !item.hide)
            twoLevelList.let { twoLevel ->
                twoLevel.layoutManager = LinearLayoutManager(twoLevel.context)
                // The count check stops a reused list from stacking another divider each time it
                // is bound.
                if (twoLevel.itemDecorationCount == 0) twoLevel.addItemDecoration(RecyclerViewItemDecoration(twoLevel.context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB")))
                // layoutPosition is read at bind time, and the callback later uses it to find this
                // item again.
                val twoLevelAdapter = ChoiceKnowledgeTwoLevelAdapter(item, helper.layoutPosition, object : OneLevelAdapterNotifyListener {
                    override fun notifyItemPosition(position: Int) {
                        // A change in any child leaves this item selected while any of its children
                        // is, then redraws every row and so every nested list.
                        getItem(position)?.let { it.selected = it.children.any { child -> child.selected } }
                        notifyDataSetChanged()
                    }
                })
                twoLevel.adapter = twoLevelAdapter
                // childData is the same children list that the cascade above walks, so both act on
                // the same entries.
                twoLevelAdapter.setNewData(childData)
            }
        }
    }
}
