/*
 * Renders the third-level entries of one second-level knowledge point, each with a tick icon and a
 * connector image chosen from its itemType. Tapping a name flips its selection, redraws the row
 * and posts the showChoiceKnowledgeActivityBottomBtn event. Only a newly selected entry is
 * reported upward through TwoLevelAdapterNotifyListener, together with twoPosition and the row
 * position, so the parent can mark itself selected.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color
import android.view.View
import com.selreto.student.R
import com.selreto.student.api.KnowledgePointParseBean2
import com.selreto.student.api.KnowledgePointParseBean3
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.greenrobot.eventbus.EventBus

class ChoiceKnowledgeThreeLevelAdapter: BaseQuickAdapter<KnowledgePointParseBean3, BaseViewHolder> {
    /**
     * The second-level entry whose children this list shows. Every tap reassigns its children from
     * this adapter's data.
     */
    var twoLevelBean: KnowledgePointParseBean2
    /**
     * Layout position of that entry in the second-level list, passed back unchanged to the
     * listener.
     */
    var twoPosition: Int
    var listener: ChoiceKnowledgeTwoLevelAdapter.TwoLevelAdapterNotifyListener? = null

    constructor(twoLevelBean: KnowledgePointParseBean2, twoPosition: Int, listener: ChoiceKnowledgeTwoLevelAdapter.TwoLevelAdapterNotifyListener?): super(R.layout.item_choice_knowledge_three_level) {
        this.twoLevelBean = twoLevelBean
        this.twoPosition = twoPosition
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: KnowledgePointParseBean3?) {
        item?.let { item ->
            helper.setText(R.id.threeLevelText, item.knowledgeName)
                ?.setTextColor(R.id.threeLevelText, Color.parseColor(if (item.selected) "#66CCFF" else "#414141"))
                ?.setImageResource(R.id.threeRightIcon, if (item.selected) R.drawable.icon_knowledge_selected else R.drawable.icon_knowledge_normal)
                ?.getView<View>(R.id.threeLevelText)
                ?.setOnClickListener {
                    item.selected = !item.selected!!
                    // Writes this adapter's current list back as the parent entry's children
                    // before the row is redrawn.
                    twoLevelBean.children = data
                    notifyItemChanged(helper.adapterPosition)

                    // Only a selection is reported upward. Clearing an entry ends after the redraw
                    // and the event.
                    if (item.selected) {
                        listener?.notifyItemPosition(twoPosition, helper.layoutPosition, item.selected)
                    }

                    EventBus.getDefault().post(EventBusBean("showChoiceKnowledgeActivityBottomBtn", "", null, null, null))

                }

            // itemType is set by the second-level adapter from the entry's place in its list: 0
            // for a lone entry, 1 for the first, 2 for the last, and any other value for one in
            // between. For example, three entries get 1, 3 and 2.
            helper.setBackgroundRes(
                R.id.threeIcon, when(item?.itemType) {
                    0 -> {
                        R.drawable.knowledge_dot
                    }

                    1 -> {
                        R.drawable.knowledge_down
                    }

                    2 -> {
                        R.drawable.knowledge_up
                    }

                    else -> {
                        R.drawable.knowledge_up_down
                    }
                }
            )
        }
    }
}
