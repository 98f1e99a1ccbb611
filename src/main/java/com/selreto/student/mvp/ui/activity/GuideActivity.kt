/*
 * Shows the onboarding pages. initData first records in the "guidePage" preferences that the guide
 * has been shown, then puts three guide fragments into the ViewPager through GuidePageAdapter.
 * useEventBus turns off EventBus for this screen.
 */
package com.selreto.student.mvp.ui.activity

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.selreto.student.R
import com.selreto.student.mvp.ui.adapter.GuidePageAdapter
import com.selreto.student.mvp.ui.fragment.GuideOneFragment
import com.selreto.student.mvp.ui.fragment.GuideThreeFragment
import com.selreto.student.mvp.ui.fragment.GuideTwoFragment

class GuideActivity : ParentBaseMvpActivity() {
    override fun attachLayoutRes(): Int = R.layout.activity_guide

    override fun initData() {
        super.initData()
        setMode(MODE_NONE)
        //记录引导页标记
        val preferences = getSharedPreferences("guidePage", MODE_PRIVATE)
        // The flag is written as soon as the screen opens, not when the last page is reached.
        preferences.edit().putString("guideTag", "guideTag").apply()

        val fragments = mutableListOf<Fragment>()
        // The order in which fragments are added here is the order of the pages.
        fragments.add(GuideOneFragment.getInstance())
        fragments.add(GuideTwoFragment.getInstance())
        fragments.add(GuideThreeFragment.getInstance())

        val adapter = GuidePageAdapter(supportFragmentManager, fragments)
        findViewById<ViewPager>(R.id.guidePager).adapter = adapter
    }

    /**
     * 不需要注册EventBus
     */
    override fun useEventBus(): Boolean {
        return false
    }

}
