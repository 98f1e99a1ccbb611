/*
 * Shows the signed-in user's delivery addresses and keeps the list in step with other screens
 * through the event bus. On creation it sets up a vertical list and asks the presenter for the
 * addresses. The presenter's answer comes back through addressListListener, which turns each
 * server record into a row bean and replaces the adapter's data. Other pages can post
 * "refreshAddressList" to reload it or "killAddressList" to close the page.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.module.AddressListBean
import com.selreto.student.mvp.ui.adapter.AddressListAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil

/**
 * 描述：地址列表
 */
class AddressListActivity : ParentBaseMvpActivity() {

    companion object {
        /**
         * A null context is ignored, so no page opens.
         */
        fun startPage(context: Context?) {
            context?.let {
                val intent = Intent(it, AddressListActivity::class.java)
                it.startActivity(intent)
            }
        }

    }

    /**
     * Created once in initView; until then, or if the list view is missing, results are dropped.
     */
    private var mAdapter: AddressListAdapter? = null

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("收货地址")
        showDivider()
        // The request goes out before the adapter exists; the reply reaches the adapter only
        // through addressListListener.
        getMPresenter()?.addressList(UserUtil.getSecurityId())
        val recycler = findViewById<RecyclerView?>(R.id.addressRecycler)
        recycler?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            mAdapter = AddressListAdapter(it.context, arrayListOf())
            it.adapter = mAdapter
            it.addItemDecoration(
                RecyclerViewItemDecoration(
                    it.context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                    1, Color.parseColor("#EBEBEB")
                )
            )
        }
        findViewById<TextView>(R.id.btnAddAddress).setOnClickListener {
            // Opens the create page with no existing address and every optional argument null, so
            // the new address starts empty.
            CreateAddressActivity.startPage(this, null, false,null,null,null,null)
        }
    }

    /**
     * A null list leaves the current rows unchanged, while an empty list shows a placeholder row.
     */
    override fun addressListListener(data: List<CommonParseBean>?) {
        data?.let {
            val listBeans = ArrayList<AddressListBean>()
            if (it.size < 1) {
                // Type 1 with blank fields stands in for "no addresses", so the adapter still gets
                // one item rather than none.
                listBeans.add(AddressListBean(1, "", 0, "", "", "", ""))
            } else {
                // Every server record becomes a type 2 row, in server order; for example, three
                // records give three type 2 rows.
                it.forEach { bean ->
                    listBeans.add(
                        AddressListBean(
                            2,
                            bean.deliveryAddressId,
                            bean.isDefault,
                            bean.receiverAddress,
                            bean.receiverName,
                            bean.receiverPhone,
                            bean.receiverProvince
                        )
                    )
                }
            }
            // setNewData replaces all existing rows, so a refresh never appends duplicates.
            mAdapter?.setNewData(listBeans)
        }
    }

    override fun onEventBus(type: String?, msg: String?, msg2: String?, data: String?, data2: String?) {
        super.onEventBus(type, msg, msg2, data, data2)
        when (type) {
            "killAddressList" -> {
                finish()
            }
            "refreshAddressList" -> {
                // The reload is skipped when no security id is stored.
                UserUtil.getSecurityId()?.let {
                    getMPresenter()?.addressList(it)
                }
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_address_list
    }
}
