/*
 * Shows a two-tab screen of point details and rules, and fills a header with the user's point
 * total and rank. initView builds a pager adapter from two fragments and two titles, links it to
 * the tab layout, then asks the presenter for point data using the stored security id. The
 * presenter's reply arrives in problemPointListener, which writes the values into the header
 * views.
 */
package com.selreto.student.mvp.ui.activity

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.adapter.TopicListPageAdapter
import com.selreto.student.mvp.ui.fragment.ParticularsFragment
import com.selreto.student.mvp.ui.fragment.RuleFragment
import com.selreto.student.util.click
import com.galnelin.base.utils.UserUtil
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_mature_number.*

class MatureNumberActivity : ParentBaseMvpActivity() {
    // Holds the two fragments and their titles in matching order, so the first title labels the
    // first fragment.
    private lateinit var mAdapter:TopicListPageAdapter
    override fun initView() {
        super.initView()
        setMode(MODE_NONE)
        btnBack.click {
            finish()
        }
        //创建ViewPager适配器
        mAdapter = TopicListPageAdapter(
                supportFragmentManager, mutableListOf(ParticularsFragment.getInstance(), RuleFragment.getInstance()), mutableListOf("积晓币明细","积晓币规则")
                )
        //标签切换监听
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

        })
        viewPager.adapter = mAdapter
        // Links the tabs to the pages so that tapping a tab and swiping a page stay in step.
        tabLayout.setupWithViewPager(viewPager)

        //获取积分情况
        mPresenter?.problemPoint(UserUtil.getSecurityId())
    }

    override fun problemPointListener(bean: CommonParseBean?) {
        super.problemPointListener(bean)
        // A null reply leaves the header as laid out; rankPercent is put into the message
        // unchanged, and a line break splits it over two lines.
        bean?.let {
            tvContent.text = bean.totalPoint
            tvHintLayout.text = "您和孩子已超越${bean.rankPercent}的家庭\n请联系微校校长获得详细排名"
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_mature_number
    }

}
