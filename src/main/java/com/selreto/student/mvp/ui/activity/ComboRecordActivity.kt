/*
 * Lists the parent's combo purchase records. initView sets up a vertical list with an adapter and
 * asks the presenter for the order list once, with the fixed arguments 1 and 1000. The callback
 * copies each item's name, pay time and amount into a ComboRecordBean and replaces the adapter
 * data. Tap handlers are attached but empty, so tapping a record does nothing.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.ComboRecordBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.adapter.ComboRecordAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.utils.UserUtil

class ComboRecordActivity : ParentBaseMvpActivity(){
    private var mAdapter: ComboRecordAdapter?= null

    companion object {
        fun startPage(context: Context) {
            context.startActivity(Intent(context, ComboRecordActivity::class.java))
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_combo_record
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        titleText = "套餐记录"
        findViewById<RecyclerView>(R.id.comboRecordList)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            mAdapter = ComboRecordAdapter()
            it.adapter = mAdapter

            it.addOnItemTouchListener(RecyclerViewClickListener2(it.context, it, object : RecyclerViewClickListener2.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {

                }

                override fun onItemLongClick(view: View, position: Int) {

                }
            }))
        }

        /**
         * 获取套餐购买记录
         */
        mPresenter?.getParentComboOrderList(UserUtil.getSecurityId(),null,1,1000)
    }

    /**
     * 获取套餐购买记录列表
     */
    override fun getParentComboOrderListListener(bean: CommonParseBean?) {
        super.getParentComboOrderListListener(bean)
        // A null response skips the update and leaves the rows already shown.
        bean?.let {
            val list = it.dataList
            val  mList =mutableListOf<ComboRecordBean>()
            for(item in list){
                val record = ComboRecordBean(
                    comboName = item.comboName,
                    payTime = item.payTime,
                    totalAmount = item.totalAmount
                )

                mList.add(record)
            }
            // setNewData replaces the whole list, so the screen shows only the records from the
            // latest response.
            mAdapter?.setNewData(mList)
        }

    }
}
