/*
 * Shows the points rules as a vertical list with one-pixel light grey dividers. initView builds
 * the list and asks the presenter for the rules. pointRulesListener then turns each returned bean
 * into a RuleBean and replaces the adapter data in one step.
 */
package com.selreto.student.mvp.ui.fragment

import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.RuleBean
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.adapter.RuleAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration

/**
 * 积分规则列表Fragment
 */
class RuleFragment : ParentFragment(){
    companion object {
        fun getInstance(): RuleFragment {
            return RuleFragment()
        }
    }
    override fun attachLayoutRes(): Int {
        return R.layout.fragment_rule
    }

    /**
     * Assigned inside the apply block below, so it stays uninitialized if the list view is not
     * found.
     */
    private lateinit var mAdapter: RuleAdapter

    override fun initView(view:View) {
        super.initView(view)
        this.view!!.findViewById<RecyclerView>(R.id.ruleList)?.apply {
            layoutManager = LinearLayoutManager(context)
            mAdapter = RuleAdapter()
            adapter = mAdapter
            addItemDecoration(RecyclerViewItemDecoration(activity!!, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1
                    , Color.parseColor("#EBEBEB")))
        }
        // Requested only once the adapter exists, so the listener can fill it.
        mPresenter?.pointRules()
    }

    override fun pointRulesListener(beans: MutableList<CommonParseBean>?) {
        super.pointRulesListener(beans)
        // A null result leaves the current list unchanged; an empty one clears it.
        beans?.let {
            var list = mutableListOf<RuleBean>()
            it.forEach {
                // Rule rows keep the order in which the server returned them, each showing its
                // point text and description and carrying its rule id.
                list.add(RuleBean(it.pointView,it.description,it.securityPointRuleId))
            }
            mAdapter.setNewData(list)
        }
    }
}
