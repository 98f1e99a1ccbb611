/*
 * Lets the user pick knowledge points from a three-level tree and hands the chosen ones back.
 * initView reads the subject and grade extras and asks the presenter for the tree. The reply lands
 * in subjectCodeTreeListener, which keeps it in the shared beansParse and passes it to the
 * adapter. Selection changes arrive as an event that shows or hides the confirm button. Confirming
 * collects the deepest selected nodes, refuses more than ten, and otherwise publishes them to
 * TopicListSplitSubjectFragment and over EventBus before closing.
 */
package com.selreto.student.mvp.ui.activity

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selreto.student.R
import com.selreto.student.api.KnowledgePointParam
import com.selreto.student.api.KnowledgePointParseBean1
import com.selreto.student.mvp.module.EventBusChoiceKnowledgeBean
import com.selreto.student.mvp.ui.adapter.ChoiceKnowledgeOneLevelAdapter
import com.selreto.student.mvp.ui.fragment.TopicListSplitSubjectFragment
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.DisplayUtil
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_choice_knowledge.*

import org.greenrobot.eventbus.EventBus

class ChoiceKnowledgeActivity : ParentBaseMvpActivity() {
    companion object {
        const val SUBJECT_ID = "subjectCode"
        const val GRADE = "grade"

        /**
         * Kept in the companion, so every instance shares the last loaded tree and it stays after
         * this screen finishes; each reply overwrites it, null included.
         */
        var beansParse: List<KnowledgePointParseBean1>? = null
    }

    private var subjectCode: String? = ""
    private var grade: String? = ""
    private var likeName: String? = ""
    private var oneAdapter: ChoiceKnowledgeOneLevelAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_choice_knowledge
    }

    override fun initView() {
        super.initView()
        subjectCode = intent.getStringExtra(SUBJECT_ID)
        grade = intent.getStringExtra(GRADE)

        setMode(MODE_LEFT_CENTER)
        setTitleText("知识点")

        // This request is sent before oneAdapter is created further down; if a reply is handled
        // while oneAdapter is still null, the safe call in subjectCodeTreeListener drops it.
        mPresenter?.subjectCodeTree(subjectCode, UserUtil.getCityCode(), grade, likeName)

        btnDefinite.setOnClickListener {
            // For each branch, only the deepest selected level is kept. A selected third-level
            // node wins over its parent. A selected second-level node counts only when none of its
            // children are selected. A selected top-level node counts only when nothing beneath it
            // was taken. Example: A, its child B and B's child C all selected gives just C; with C
            // unselected it gives just B.
            var result = oneAdapter?.data
            result?.let {
                var params = mutableListOf<KnowledgePointParam>()
                for (bean1 in it) {
                    // stays true while nothing below this top-level item is selected
                    var nothingBelowAdded = true
                    for (bean2 in bean1.children) {
                        var params1 = mutableListOf<KnowledgePointParam>()
                        for (bean3 in bean2.children) {
                            if (bean3.selected) {
                                params1.add(
                                    KnowledgePointParam(
                                        bean3.knowledgeName,
                                        bean3.id, bean3.selected
                                    )
                                )
                                nothingBelowAdded = false
                            }
                        }
                        if (params1.size > 0) {
                            for (param1 in params1) {
                                params.add(
                                    KnowledgePointParam(
                                        param1.knowledgeName, param1.id, param1.selected
                                    )
                                )
                                nothingBelowAdded = false
                            }
                        } else {
                            if (bean2.selected) {
                                params.add(
                                    KnowledgePointParam(
                                        bean2.knowledgeName,
                                        bean2.id, bean2.selected
                                    )
                                )
                            } else if (!bean2.selected && params1.size < 1 || !nothingBelowAdded) {
                                continue
                            }
                            nothingBelowAdded = false
                        }
                    }
                    if (bean1.selected && nothingBelowAdded) {
                        params.add(
                            KnowledgePointParam(
                                bean1.knowledgeName,
                                bean1.id, bean1.selected
                            )
                        )
                    }
                }

                // The cap counts collected entries: with 11 selected leaves the notice appears,
                // and the screen stays open with its selections.
                if (params.size > 10) {
                    XPopup.Builder(this)
                            .asConfirm("温馨提示", "最多选择10个知识点哦", "", "确定",null, null, true)
                            .show()
                } else {
                    // The static field is set before the event is posted, so a subscriber that
                    // reads TopicListSplitSubjectFragment.knowledges already sees the new list.
                    TopicListSplitSubjectFragment.knowledges = params
                    EventBus.getDefault().post(
                            EventBusChoiceKnowledgeBean(params)
                    )
                    finish()
                }
            }

        }

        btnSearch.setOnClickListener {
            likeName = etLikeName.text.toString().trim()
            // Reloads the whole tree with the trimmed filter; the reply replaces the adapter's
            // data through setNewData.
            mPresenter?.subjectCodeTree(subjectCode, UserUtil.getCityCode(), grade, likeName)
        }

        knowledgeList.run {
            val manager = LinearLayoutManager(context)
            val decoration = RecyclerViewItemDecoration(
                context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                DisplayUtil.dp2px(context, 10f), Color.parseColor("#f8f8fa")
            )
            this.addItemDecoration(decoration)
            oneAdapter = ChoiceKnowledgeOneLevelAdapter()
            adapter = oneAdapter
            layoutManager = manager
        }

    }

    /**
     * The inherited handler runs first. A null reply clears beansParse but leaves the adapter
     * showing its previous data.
     */
    override fun subjectCodeTreeListener(beans: MutableList<KnowledgePointParseBean1>?) {
        super.subjectCodeTreeListener(beans)
        beansParse = beans
        beansParse?.let {
            oneAdapter?.setNewData(it)
        }
    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        super.onEventBus(type, source, source2, source3, source4)

        if ("showChoiceKnowledgeActivityBottomBtn" == type) {
            //用户选了就显示按钮
            var isHasSelected = false
            Logger.i("showChoiceKnowledgeActivityBottomBtn............")

            // Scans all three levels: one selected node anywhere shows the confirm button, while
            // no data or no selection hides it.
            oneAdapter?.run {
                data?.let {
                    for (bean1 in it) {
                        if (bean1.selected) isHasSelected = true
                        for (bean2 in bean1.children) {
                            if (bean2.selected) isHasSelected = true
                            for (bean3 in bean2.children) {
                                if (bean3.selected) isHasSelected = true
                            }
                        }
                    }
                }
            }
            btnDefinite.visibility = if (isHasSelected) View.VISIBLE else View.GONE
        }
    }
}
