/*
 * Shows the package renewal page and fills it through two presenter requests that run one after
 * the other. initView asks for combo items. Their callback fills PayMoneyVipView and only then
 * asks for the parent device combo list with the stored security id, whose callback fills
 * ComboHintView. initView also colors part of the purchase hint red.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.mvp.widget.ComboHintView
import com.selreto.student.mvp.widget.PayMoneyVipView
import com.galnelin.base.utils.UserUtil

class PayMoneyVipActivity : ParentBaseMvpActivity() {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun startPage(context: Context?) {
            context?.startActivity(Intent(context, PayMoneyVipActivity::class.java))
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_pay_money_vip
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("套餐续费")
        showDivider()
        // If mPresenter is null, no request is sent. The second request is issued only from this
        // one's callback, so then neither view gets data.
        mPresenter?.getComboItemByCategoryAndType2("1","1")
        val str = getString(R.string.comboBuyVipHintAllmsg)
        val str1 = getString(R.string.comboBuyVipHintmsg1)
        val str2 = getString(R.string.comboBuyVipHintmsg2)
        val spannableString = SpannableString(str)
        // The red range runs from index str1.length up to, but not including, str2.length of the
        // full hint. setSpan throws when that range is reversed or reaches past str, so the
        // strings need str1.length ≤ str2.length ≤ str.length.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#EA2929")),
            str1.length, str2.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.vipBuyHintMessage).setText(spannableString)
    }

    override fun getComboItemByCategoryAndType2Listener(beans: MutableList<VipItemTypeBean>?) {
        super.getComboItemByCategoryAndType2Listener(beans)
        // beans is passed on even when null. The device combo list is requested only after the
        // items are set.
        findViewById<PayMoneyVipView>(R.id.payMoneyView).setItems(beans)
        mPresenter?.getParentDeviceComboList("1",UserUtil.getSecurityId())
    }

    override fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?) {
        super.getParentDeviceComboListListener(beans)
        // A null list leaves the hint view as it was.
        if (beans != null) {
            findViewById<ComboHintView>(R.id.payMoneyHintView).setItemData(activity,beans)
        }

    }

}
