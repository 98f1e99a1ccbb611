/*
 * Renders the numbered second-level entries under one top-level item, each with its own nested
 * third-level list. On every bind it builds new KnowledgePointParseBean3 objects from the entry's
 * children, tags each with a position type for its connector drawing, and hands them to a new
 * ChoiceKnowledgeThreeLevelAdapter. Tapping an entry flips its selection and cascades it to the
 * children. That tap and a selection reported from the third level both end in a call to the
 * top-level listener with oneLevelPosition, which redraws the whole tree.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.KnowledgePointParseBean1
import com.selreto.student.api.KnowledgePointParseBean2
import com.selreto.student.api.KnowledgePointParseBean3
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import org.greenrobot.eventbus.EventBus

class ChoiceKnowledgeTwoLevelAdapter : BaseQuickAdapter<KnowledgePointParseBean2, BaseViewHolder> {
    interface TwoLevelAdapterNotifyListener {
        /**
         * position and childPosition are layout positions in the second- and third-level lists,
         * and childSelected is the new state of the tapped third-level entry.
         */
        fun notifyItemPosition(position: Int, childPosition: Int, childSelected: Boolean)
    }

    var oneLevelBean: KnowledgePointParseBean1
    /**
     * Layout position of the owning top-level row, handed to the listener so the top adapter can
     * recompute that item and redraw.
     */
    var oneLevelPosition: Int
    var listener: ChoiceKnowledgeOneLevelAdapter.OneLevelAdapterNotifyListener

    constructor(oneLevelBean: KnowledgePointParseBean1, oneLevelPosition: Int, listener: ChoiceKnowledgeOneLevelAdapter.OneLevelAdapterNotifyListener) : super(R.layout.item_choice_knowledge_two_level) {
        this.oneLevelBean = oneLevelBean
        this.oneLevelPosition = oneLevelPosition
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: KnowledgePointParseBean2?) {
        // The label numbers entries from adapterPosition plus one, so the first reads "1.".
        item?.let { item ->
            helper.setText(R.id.twoLevelText, "${helper.adapterPosition + 1}.  ${item?.knowledgeName}")
                ?.setTextColor(R.id.twoLevelText, Color.parseColor(if (item.selected) "#66CCFF" else "#414141"))
                ?.setImageResource(R.id.twoRightIcon, if (item.selected) R.drawable.icon_knowledge_selected else R.drawable.icon_knowledge_normal)

            val threeLevelList = helper.getView<RecyclerView>(R.id.threeLevelList)
            val beans = item.children
            // Holds new objects rather than the children themselves, rebuilt on each bind from the
            // children's current selected flags.
            val childData = mutableListOf<KnowledgePointParseBean3>()
            helper.getView<View>(R.id.twoContentLayout)
                ?.setOnClickListener {
                    // Cascades to the children here, then asks the top level to redraw, which also
                    // marks the top-level item selected while any of its children is.
                    item.selected = !item.selected
                    item.children.forEach {
                        it.selected = item.selected
                    }

                    // The top-level callback sets the owning item from its children and redraws
                    // everything, so this row needs no separate refresh.
                    listener.notifyItemPosition(oneLevelPosition)
                    EventBus.getDefault().post(EventBusBean("showChoiceKnowledgeActivityBottomBtn", "", null, null, null))
                }

            // Assigns the connector type by position. Four children get 1, 3, 3, 2, and a single
            // child gets 0.
            for (index in 0 until beans.size) {
                val itemType = if (beans.size == 1) {
                    0
                } else if (index == 0) {
                    1
                } else if (index == (beans.size - 1)) {
                    2
                } else {
                    3
                }

                beans[index].let { bean ->
                    childData.add(KnowledgePointParseBean3(bean.knowledgeName, bean.id, bean.selected, itemType))
                }
            }

            threeLevelList.let { threeLevel ->
                threeLevel.layoutManager = LinearLayoutManager(threeLevel?.context)
                if (threeLevel.itemDecorationCount == 0) threeLevel.addItemDecoration(RecyclerViewItemDecoration(threeLevel.context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB")))
                // Passes this entry as the parent and this row's layoutPosition as its position.
                val threeLevelAdapter = ChoiceKnowledgeThreeLevelAdapter(item, helper.layoutPosition, object : TwoLevelAdapterNotifyListener {
                    override fun notifyItemPosition(position: Int, childPosition: Int, childSelected: Boolean) {
                        // Reached only for a newly selected third-level entry. It marks the
                        // matching child and this entry selected, then lets the top level
                        // recompute its own flag and redraw, which rebuilds this list from the
                        // updated children.
                        item?.children?.get(childPosition)?.selected = childSelected
                        item?.selected = childSelected

                        listener?.notifyItemPosition(oneLevelPosition)
                    }

                })
                threeLevel.adapter = threeLevelAdapter
                threeLevelAdapter.setNewData(childData)
            }
        }
    }
}
