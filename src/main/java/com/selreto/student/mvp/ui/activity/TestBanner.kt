/*
 * Shows a test ViewPager: initData attaches a TestBannerAdapter built from three fixed strings,
 * after the base class's own setup.
 */
package com.selreto.student.mvp.ui.activity

import com.selreto.student.R
import com.selreto.student.mvp.ui.adapter.TestBannerAdapter

import kotlinx.android.synthetic.main.activity_test_banner.*

class TestBanner : ParentBaseMvpActivity() {

    private var mAdapter: TestBannerAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_test_banner
    }

    override fun initData() {
        super.initData()
        mAdapter = TestBannerAdapter(this, mutableListOf<String>("fsdfdsfs","item2","item3"))
        viewPager.adapter = mAdapter
    }

}
