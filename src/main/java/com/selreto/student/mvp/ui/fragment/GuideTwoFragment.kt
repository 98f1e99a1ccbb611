/*
 * Supplies the guide_2 layout id and returns false from useEventBus; nothing else is overridden,
 * so all other setup comes from ParentFragment.
 */
package com.selreto.student.mvp.ui.fragment

import com.selreto.student.R
import com.selreto.student.mvp.ui.activity.ParentFragment

class GuideTwoFragment: ParentFragment(){


    companion object {
        fun getInstance(): GuideTwoFragment {
            return GuideTwoFragment()
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun attachLayoutRes(): Int {
        return R.layout.guide_2
    }
}
