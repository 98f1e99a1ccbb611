/*
 * Shows a fixed about screen; the content comes entirely from the layout resource, and initData
 * only sets up the title bar.
 */
package com.selreto.student.mvp.ui.activity

import com.selreto.student.R

class AboutActivity : ParentBaseMvpActivity() {

    override fun initData() {
        super.initData()
        setMode(MODE_LEFT_CENTER)
        showDivider()
        setTitleText("关于示例学校")

    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_about
    }
}
