/*
 * Shows a knowledge-point tree as one flat, vertical list of rows. initView binds the RecyclerView
 * to an adapter that starts empty. initData sets up the title bar and asks the presenter for the
 * tree, using the "ids" and "subjectCode" intent extras. The presenter answers through
 * subjectCodeTreeDetailListener, which flattens the tree into rows and gives them to that same
 * adapter, so initView has to run before the answer arrives.
 */
package com.selreto.student.mvp.ui.activity

import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.FeedbackDetailBean.KnowledgePointBean
import com.selreto.student.api.FeedbackDetailBean.KnowledgePointPageBean
import com.selreto.student.api.FeedbackDetailBean.KnowledgePointParseBean1
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.ui.adapter.KnowledgePointAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration

class KnowledgePointActivity : ParentBaseMvpActivity(){

    /**
     * Stays null until initView runs. A tree result that arrives earlier is dropped by the safe
     * call in the listener.
     */
    private var mAdapter: KnowledgePointAdapter? = null


    override fun attachLayoutRes() = R.layout.activity_knowledge_point

    override fun initView() {
        super.initView()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        val linearLayoutManager = LinearLayoutManager(recyclerView.context)
        val itemDecoration = RecyclerViewItemDecoration(
                SampleApplicationLike.context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB"))
        // Starts with an empty list. Rows reach the screen only through setNewData in
        // subjectCodeTreeDetailListener.
        mAdapter = KnowledgePointAdapter(recyclerView.context, ArrayList<FeedbackDetailBean.KnowledgePointPageBean>())
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun getTestData(): List<KnowledgePointBean> {
        val list = mutableListOf<KnowledgePointBean>()
        return list
    }

    override fun initData() {
        mode = MODE_LEFT_TITLE_RIGHT
        showRightIcon()
        titleText = "知识点"
        // If an extra is missing, getStringExtra returns null, and that null is passed on to the
        // presenter unchanged.
        mPresenter?.subjectCodeTreeDetail(intent.getStringExtra("ids"), intent.getStringExtra("subjectCode"))
    }


    /**
     * Flattens a three-level tree into one row list, e.g. "1. A", then "1.1 A1", then A1's
     * children as threeLevel rows. Only threeLevel rows carry a modeType other than 0.
     */
    override fun subjectCodeTreeDetailListener(beans: MutableList<KnowledgePointParseBean1>?) {
        // The order of this list is the order on screen. Each parent row comes right before its
        // own children, depth first.
        val list = mutableListOf<KnowledgePointPageBean>()
        // When beans is null the whole block is skipped and setNewData is never called, so the
        // adapter keeps the rows it already had.
        beans?.run {
            for (i in 0 until this.size) {
                // The prefix and the twoLevel numbering are 1-based (i+1, j+1), so the third top-level
                // item is shown as "3. ".
                list.add(KnowledgePointPageBean(oneLevel = "${this[i].knowledgeName}", twoLevel = null, threeLevel = null, modeType = 0, prefix = "${i+1}. "))
                this[i].children?.let { children ->
                    for (j in 0 until children.size) {
                        // Example: the second child of the first top-level item shows as "1.2 "
                        // plus its name. Prefix stays empty because the number is already part of
                        // the twoLevel text.
                        list.add(KnowledgePointPageBean(oneLevel = null, twoLevel = "${i+1}.${j+1} ${children[j].knowledgeName}", threeLevel = null, modeType = 0, prefix = ""))
                        children[j].children?.let { grandChildren ->
                            for (k in 0 until grandChildren.size) {
                                // 0: only item, 1: first, 2: last, 3: in between
                                var modeType = 0
                                // Example: three grandchildren get modeTypes 1, 3, 2, and a single
                                // grandchild gets 0. Since one-level and two-level rows also use
                                // 0, a single grandchild carries the same modeType as they do.
                                if (grandChildren.size == 1){
                                    modeType = 0
                                }else if (k == 0){
                                    modeType = 1
                                }else if (k == grandChildren.size-1){
                                    modeType = 2
                                }else {
                                    modeType = 3
                                }
                                list.add(KnowledgePointPageBean(oneLevel = null, twoLevel = null, threeLevel = "${grandChildren[k].knowledgeName}", modeType = modeType, prefix = ""))
                            }
                        }
                    }
                }
            }
            // Replaces all rows the adapter held. An empty beans list therefore clears the screen.
            mAdapter?.setNewData(list)
        }
    }

    override fun start() {
    }
}
