/*
 * Shows the guide_3 layout and opts out of the event bus. It wires its btnStart view to open
 * LoginActivity and close the hosting activity.
 */
package com.selreto.student.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.mvp.ui.activity.LoginActivity
import com.selreto.student.mvp.ui.activity.ParentFragment

class GuideThreeFragment: ParentFragment() {
    companion object {
        fun getInstance(): GuideThreeFragment {
            return GuideThreeFragment()
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun attachLayoutRes(): Int {
        return R.layout.guide_3
    }

    override fun initView(view: View) {
        super.initView(view)

        // Looks btnStart up through the fragment's own view, which the !! requires to be non-null
        // by the time initView runs.
        this.view!!.findViewById<TextView>(R.id.btnStart).setOnClickListener {
            startActivity(Intent(context, LoginActivity::class.java))
            // Finishing the host activity keeps Back from returning to this guide once login has
            // opened.
            activity?.finish()
        }
    }
}
