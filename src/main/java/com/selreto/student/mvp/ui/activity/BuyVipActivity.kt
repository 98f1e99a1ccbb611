/*
 * Hosts the two combo fragments in a ViewPager whose tabs come from a TabLayout. The tab titles
 * are supplied by the pager adapter, so the tabs reflect whatever order the two lists are given
 * in.
 */
package com.selreto.student.mvp.ui.activity

import com.selreto.student.R
import com.selreto.student.mvp.ui.adapter.TopicListPageAdapter
import com.selreto.student.mvp.ui.fragment.PrintVipFragment
import com.selreto.student.mvp.ui.fragment.StorageVipFragment
import kotlinx.android.synthetic.main.activity_buy_vip.*

/**
 * 套餐购买: the storage combos (with 扩容 and 套餐续费) and the print combos, as two tabs.
 */
class BuyVipActivity : ParentBaseMvpActivity() {

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("套餐购买")
        showDivider()
        // Fragments and titles are paired by position, so both lists must stay in the same order.
        viewPager.adapter = TopicListPageAdapter(
            supportFragmentManager, mutableListOf(StorageVipFragment.getInstance(), PrintVipFragment.getInstance()), mutableListOf("存储套餐", "打印套餐")
        )
        // The tabs read their titles from the adapter, so this must run after the adapter is set.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_buy_vip
    }
}
