/*
 * Screen for creating or editing one delivery address. startPage packs the address fields into
 * intent extras, and initView reads them back, fills the form and wires the switch, region picker,
 * save and delete listeners. The region text is kept in addressParam, shared between the picker
 * callback and the save check. Save and delete go through mPresenter, and its two callbacks close
 * the screen and post a "refreshAddressList" EventBus event so the address list can reload.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.selreto.student.R
import com.selreto.student.api.AddressParam
import com.selreto.student.mvp.widget.ChoiceAddressBottomPopupView
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.address.AddressPickerView
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.suke.widget.SwitchButton
import org.greenrobot.eventbus.EventBus

class CreateAddressActivity : ParentBaseMvpActivity() {
    companion object {
        /**
         * Every argument is stored under the same key that initView reads back. A null context
         * starts nothing, because the call is a safe call.
         */
        fun startPage(context: Context?, deliveryAddressId: String?, isDefault: Boolean, receiverAddress: String?, receiverName: String?,
                      receiverPhone: String?, receiverProvince: String?) {
            val intent = Intent(context, CreateAddressActivity::class.java)
            intent.putExtra("deliveryAddressId", deliveryAddressId)
            intent.putExtra("isDefault", isDefault)
            intent.putExtra("receiverAddress", receiverAddress)
            intent.putExtra("receiverName", receiverName)
            intent.putExtra("receiverPhone", receiverPhone)
            intent.putExtra("receiverProvince", receiverProvince)
            context?.startActivity(intent)
        }
    }

    /**
     * A null or empty id means a new address. A non-empty id is sent with save and is the only id
     * delete will use.
     */
    private var deliveryAddressId: String? = null
    private var isDefault: Boolean = false
    /**
     * Region text, seeded from the receiverProvince extra and replaced by the picker. Save refuses
     * only while it is null.
     */
    var addressParam: String? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_create_address
    }

    override fun initView() {
        super.initView()
        deliveryAddressId = intent.getStringExtra("deliveryAddressId")
        isDefault = intent.getBooleanExtra("isDefault", false)
        // The delete button is shown only for a non-empty id. With a null id this block is skipped
        // and the layout keeps its declared visibility.
        deliveryAddressId?.let {
            findViewById<TextView>(R.id.deleteLayout).visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<EditText>(R.id.tvReceiverName).setText(intent.getStringExtra("receiverName"))
        findViewById<EditText>(R.id.tvReceiverPhone).setText(intent.getStringExtra("receiverPhone"))
        addressParam = intent.getStringExtra("receiverProvince")
        findViewById<TextView>(R.id.tvAddress).text = addressParam
        findViewById<EditText>(R.id.etAddressInfo).setText(intent.getStringExtra("receiverAddress"))
        findViewById<SwitchButton>(R.id.btnDefault).isChecked = isDefault
        mode = MODE_LEFT_CENTER
        titleText = "收货地址"
        showDivider()

        // Keeps isDefault in step with the switch, so save sends the current state rather than the
        // starting extra.
        findViewById<SwitchButton>(R.id.btnDefault).setOnCheckedChangeListener { view, isChecked ->
            isDefault = isChecked
        }
        findViewById<RelativeLayout>(R.id.choiceAddress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val view = ChoiceAddressBottomPopupView(mContext)
                view.setAddressPickerSure(object : AddressPickerView.OnAddressPickerSureListener {
                    // Only the address text is kept. The province, city and district codes are
                    // dropped.
                    override fun onSureClick(address: String?, provinceCode: String?, cityCode: String?, districtCode: String?) {
                        addressParam = address
                        findViewById<TextView>(R.id.tvAddress).text = address
                        view.dismiss()
                    }

                })
                // moveUpToKeyboard(false) stops the popup from shifting when the keyboard opens.
                XPopup.Builder(mContext).moveUpToKeyboard(false).asCustom(view).show()
            }
        })
        findViewById<TextView>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val receiverName = findViewById<EditText>(R.id.tvReceiverName).text.toString().trim()
                val receiverPhone = findViewById<EditText>(R.id.tvReceiverPhone).text.toString().trim()
                val addressInfo = findViewById<EditText>(R.id.etAddressInfo).text.toString().trim()

                // Checks run in order and only the first failure is shown. The phone must be
                // exactly 11 characters after trimming, so "1380013800" (10) is rejected.
                when {
                    receiverName.length < 1 -> showToast(this@CreateAddressActivity, "请输入收货人姓名")
                    receiverPhone.length != 11 -> showToast(this@CreateAddressActivity, "请输入正确的手机号")
                    addressParam == null -> showToast(this@CreateAddressActivity, "请输入配送地区")
                    addressInfo.length < 1 -> showToast(this@CreateAddressActivity, "请输入详细地址")
                    else -> {
                        val securityId = UserUtil.getSecurityId()
                        // Without a security id nothing is sent and no message is shown.
                        if (securityId != null) {
                            val param = AddressParam(deliveryAddressId, isDefault, addressParam, addressInfo, receiverName, receiverPhone, securityId)
                            mPresenter?.deliveryAddress(param)
                        }
                    }
                }
            }
        })
        findViewById<TextView>(R.id.deleteLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                XPopup.Builder(mContext).asConfirm("操作提示", "您确定要删除该地址吗？", object : OnConfirmListener {
                    override fun onConfirm() {
                        // Deletion is requested only when there is an id to delete.
                        deliveryAddressId?.let { mPresenter?.deleteAddress(it) }
                    }

                }).show()
            }

        })
    }

    /**
     * On a successful save the screen closes and a list refresh is broadcast.
     */
    override fun deliveryAddressListener(bean: String?) {
        super.deliveryAddressListener(bean)
        finish()
        EventBus.getDefault().post(EventBusBean("refreshAddressList", "", null, null, null))
    }

    /**
     * Runs after the presenter confirms the deletion.
     */
    override fun deleteAddressListener(bean: String?) {
        super.deleteAddressListener(bean)
        showToast(this, "删除成功")
        EventBus.getDefault().post(EventBusBean("refreshAddressList", "", null, null, null))
        finish()
    }
}
