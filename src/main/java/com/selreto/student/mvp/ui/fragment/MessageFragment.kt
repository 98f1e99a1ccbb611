/*
 * Gives ParentFragment the fragment_message layout id; initView and lazyLoad are empty overrides,
 * so this screen adds no behaviour of its own.
 */
package com.selreto.student.mvp.ui.fragment

import android.view.View

import com.selreto.student.R
import com.selreto.student.mvp.ui.activity.ParentFragment

class MessageFragment : ParentFragment(){
    companion object {
        fun getInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_message
    }

    override fun initView(view: View) {
    }

    override fun lazyLoad() {
    }
}
