/*
 * Shows the user's category "1" combos in a list view and a hint view, and offers entry points to
 * expansion and to paying. initView requests the combo list first and then wires two clickable
 * rows. The listener passes the same returned list to both views in one step.
 */
package com.selreto.student.mvp.ui.fragment

import android.view.View
import android.widget.RelativeLayout

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.activity.ComboExpansionActivity
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.activity.PayMoneyVipActivity
import com.selreto.student.mvp.widget.ComboHintView
import com.selreto.student.mvp.widget.ComboListView
import com.selreto.student.util.click
import com.galnelin.base.utils.UserUtil

import java.text.SimpleDateFormat

/**
 * 套餐购买-印量套餐Fragment
 */
class StorageVipFragment : ParentFragment(){

    private var format: SimpleDateFormat? = null

    companion object {
        fun getInstance(): StorageVipFragment {
            return StorageVipFragment()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_storage_vip
    }

    override fun initView(view:View) {
        super.initView(view)
        // Requested before the click handlers are wired; the result arrives in
        // getParentDeviceComboListListener.
        mPresenter?.getParentDeviceComboList("1",UserUtil.getSecurityId())
        this.view!!.findViewById<RelativeLayout>(R.id.expansionLayout).click {
            // Opens the expansion page with argument 0.
            ComboExpansionActivity.startPage(activity,0)
        }
        this.view!!.findViewById<RelativeLayout>(R.id.payMoneyVip).click {
            PayMoneyVipActivity.startPage(activity)
        }
    }

    override fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?) {
        super.getParentDeviceComboListListener(beans)
        // A null result leaves both views showing their previous data.
        beans?.let {
            view!!.findViewById<ComboListView>(R.id.comboItems).setItemData(it)
            // The hint view also receives the host activity, which must be attached here or the !!
            // throws.
            view!!.findViewById<ComboHintView>(R.id.comboHintView).setItemData(activity!!,it)
        }
    }

}
