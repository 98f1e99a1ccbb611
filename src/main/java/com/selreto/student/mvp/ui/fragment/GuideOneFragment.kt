/*
 * Supplies the guide_1 layout id and returns false from useEventBus, opting this page out of
 * event-bus use.
 */
package com.selreto.student.mvp.ui.fragment

import android.view.View

import com.selreto.student.R
import com.selreto.student.mvp.ui.activity.ParentFragment

class GuideOneFragment: ParentFragment() {

    companion object {
        fun getInstance(): GuideOneFragment {
            return GuideOneFragment()
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun attachLayoutRes(): Int {
        return R.layout.guide_1
    }

    override fun initView(view: View) {
        // Defers entirely to ParentFragment's setup; no extra views are wired here.
        super.initView(view)
    }
}
