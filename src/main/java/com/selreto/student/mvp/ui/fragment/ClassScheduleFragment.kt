/*
 * Hands ParentFragment the fragment_class_schedule layout id and leaves initView and lazyLoad
 * empty, so this screen adds no behaviour of its own.
 */
package com.selreto.student.mvp.ui.fragment

import android.view.View

import com.selreto.student.R
import com.selreto.student.mvp.ui.activity.ParentFragment

class ClassScheduleFragment : ParentFragment() {
    companion object {
        /**
         * Returns a fresh fragment on every call.
         */
        fun getInstance(): ClassScheduleFragment {
            return ClassScheduleFragment()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_class_schedule
    }

    override fun initView(view: View) {
    }

    override fun lazyLoad() {
    }
}
