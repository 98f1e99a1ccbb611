/*
 * Gives ParentFragment the fragment_choice_teacher layout id, and overrides initView and lazyLoad
 * with empty bodies, so this class adds no behaviour beyond choosing the layout.
 */
package com.selreto.student.mvp.ui.fragment

import android.view.View

import com.selreto.student.R
import com.selreto.student.mvp.ui.activity.ParentFragment

class ChoiceTeacherFragment: ParentFragment(){

    companion object {
        /**
         * Each call builds a new, separate instance.
         */
        fun getInstance(): ChoiceTeacherFragment {
            return ChoiceTeacherFragment()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_choice_teacher
    }

    override fun initView(view: View) {
    }

    override fun lazyLoad() {
    }
}
