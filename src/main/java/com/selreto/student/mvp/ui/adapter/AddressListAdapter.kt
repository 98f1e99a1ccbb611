/*
 * Binds a mixed list of delivery addresses. Type 1 rows use an empty-state layout with nothing
 * bound. Type 2 rows show the name with a masked phone, a default tag and the full address.
 * Tapping the edit icon opens the address editor with that address's fields. Tapping the row
 * itself posts two EventBus events, one asking the address list to close and one carrying the
 * chosen address.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.View

import com.selreto.student.R
import com.selreto.student.api.AddressEventBusBean
import com.selreto.student.mvp.module.AddressListBean
import com.selreto.student.mvp.ui.activity.CreateAddressActivity
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlin.ranges.IntRange

import org.greenrobot.eventbus.EventBus

class AddressListAdapter(var context: Context?, var datas: MutableList<AddressListBean>) : BaseMultiItemQuickAdapter<AddressListBean, BaseViewHolder>(datas){

    init {
        addItemType(1, R.layout.item_address_empty)
        addItemType(2, R.layout.item_address)
    }

    override fun convert(helper: BaseViewHolder, item: AddressListBean?) {
        if (item == null) {
            return
        }
        if (item.itemTypes == 2) {
            // Indices 3 through 6 inclusive are replaced, so "12345678901" becomes "123****8901".
            val maskedPhone = item.receiverPhone?.replaceRange(IntRange(3, 6), "****")
            helper.setText(R.id.receiverName, item.receiverName + "  " + maskedPhone)
            // The default tag is visible only when isDefault is 1, and only then gets its text.
            helper.setGone(R.id.defaultIcon, item.isDefault == 1)
            helper.setText(R.id.defaultIcon, if (item.isDefault == 1) "默认" else "")
            helper.getView<View>(R.id.rightAddressIconLayout).setOnClickListener {
                CreateAddressActivity.startPage(context, item.deliveryAddressId, item.isDefault == 1, item.receiverAddress, item.receiverName, item.receiverPhone, item.receiverProvince)
            }
            helper.getView<View>(R.id.addressLayout).setOnClickListener {
                // Both events go to EventBus.getDefault(), so every registered subscriber receives
                // them, with the close request posted before the selection.
                EventBus.getDefault().post(EventBusBean("killAddressList", ""))
                EventBus.getDefault().post(AddressEventBusBean(item.deliveryAddressId, item.isDefault, item.receiverAddress, item.receiverName, item.receiverPhone, item.receiverProvince))
            }
            helper.setText(R.id.receiverAddress, "           " + item.receiverProvince + item.receiverAddress)
        }

    }

}
