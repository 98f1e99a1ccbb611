/*
 * A bottom sheet wrapping an AddressPickerView that hands the picker a confirm listener. The
 * handover happens only in onCreate, so setAddressPickerSure must run before the popup is first
 * created; a later call updates the field but never reaches the picker.
 */
package com.selreto.student.mvp.widget

import android.annotation.SuppressLint
import android.content.Context
import com.selreto.student.R
import com.galnelin.base.mvp.ui.address.AddressPickerView
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class ChoiceAddressBottomPopupView constructor(context:Context) : BottomPopupView(context) {
    private var listener: AddressPickerView.OnAddressPickerSureListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.item_choice_address_bottom
    }

    override fun onCreate() {
        super.onCreate()
        val addressView = findViewById<AddressPickerView>(R.id.addressView)
        addressView.setOnAddressPickerSure(listener)
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    fun setAddressPickerSure(listener: AddressPickerView.OnAddressPickerSureListener){
        this.listener = listener
    }

}
