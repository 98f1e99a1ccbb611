/*
 * Builds a two-level picker, with a two-column grid of VIP types above a three-column grid of the
 * chosen type's options. setItems fills the upper grid, selects its first type and builds the
 * lower list from it, and tapping a type rebuilds the lower list in collapsed form. The lower list
 * always ends with a type-2 cell that switches between the first two options and all options of
 * currentItemBean. Each grid allows a single choice, kept in the items' selected flags and redrawn
 * with notifyDataSetChanged.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.VipItemBean
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.mvp.ui.adapter.PayMoneyVipOneAdapter
import com.selreto.student.mvp.ui.adapter.PayMoneyVipTwoAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration

class PayMoneyVipView@JvmOverloads constructor(context: Context,attributeSet: AttributeSet?=null, defStyleAttr:Int=0):LinearLayout(context,attributeSet,defStyleAttr){
    private lateinit var vipTypeList : RecyclerView

    private lateinit var payVipList : RecyclerView

    /**
     * Declared before the init block so it already holds 10 when the decorations are built there,
     * because Kotlin runs initializers and init blocks in source order.
     */
    private var dividerWidth :Int = 10

    private lateinit var vipOneAdapter :PayMoneyVipOneAdapter
    private lateinit var vipTwoAdapter :PayMoneyVipTwoAdapter

    init {
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_pay_money_vip,this)
        vipTypeList = view.findViewById(R.id.vipTypeList)
        val vipLayoutManager = GridLayoutManager(context,2,GridLayoutManager.VERTICAL,false)
        vipOneAdapter = PayMoneyVipOneAdapter()
        vipTypeList.apply {
            adapter = vipOneAdapter
            layoutManager = vipLayoutManager
            addItemDecoration(RecyclerViewGridItemDecoration(dividerWidth, -1, GridLayoutManager.VERTICAL))
            addOnItemTouchListener(RecyclerViewClickListener2(context, vipTypeList, object : RecyclerViewClickListener2.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    // Reset so that the next toggle tap reads false and expands instead of
                    // collapsing.
                    vipTwoAdapter.setOpenStatus(false)
                    // Updated first because the toggle cell rebuilds its list from
                    // currentItemBean.
                    currentItemBean = vipOneAdapter.data[position] as VipItemTypeBean
                    val data = vipOneAdapter.data
                    // Clearing every flag and then setting the tapped one keeps exactly one type
                    // selected.
                    for (item in data) {
                        item.selected = false
                    }
                    data[position].selected = true
                    vipOneAdapter.notifyDataSetChanged()

                    //设置第二层
                    val list = ArrayList<VipItemBean>()
                    val item = vipOneAdapter.getItem(position) as VipItemTypeBean?
                    item?.apply {
                        val skuList = item.skuList
                        // In collapsed form, a type with four options yields option 0, option 1
                        // and the toggle, which is three cells and one row of the grid.
                        if (skuList.size>0){
                            skuList[0]?.apply {
                                list.add(VipItemBean(num,presentNum, comboId,price, 1, false))
                            }
                        }
                        if (skuList.size>1){
                            skuList[1]?.apply {
                                list.add(VipItemBean(num,presentNum, comboId,price, 1, false))
                            }
                        }
                        // Type 2 marks the toggle cell, and the lower grid's click handler tells
                        // it from options by this type alone.
                        list.add(VipItemBean(0, 0,"",0.0,2,false))
                    }

                    vipTwoAdapter.setNewData(list)
                }

                override fun onItemLongClick(view: View, position: Int) {

                }
            }))
        }

        payVipList = view.findViewById(R.id.payVipList)
        val payVipLayoutManager = GridLayoutManager(context,3,GridLayoutManager.VERTICAL,false)
        val list = ArrayList<VipItemBean>()
        vipTwoAdapter = PayMoneyVipTwoAdapter(list)
        payVipList.apply {
            adapter = vipTwoAdapter
            layoutManager = payVipLayoutManager
            addItemDecoration(RecyclerViewGridItemDecoration(dividerWidth, -1, GridLayoutManager.VERTICAL))
            addOnItemTouchListener(RecyclerViewClickListener2(context, payVipList, object : RecyclerViewClickListener2.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    //type 为 1 是套餐项，否则为展开/收起项
                    if (vipTwoAdapter.data[position].type == 1) {
                        val data = vipTwoAdapter.data
                        for (item in data) {
                            item.selected = false
                        }
                        data[position].selected = true
                        vipTwoAdapter.notifyDataSetChanged()
                    }else{
                        // The status before flipping picks the new list, so true builds the
                        // collapsed list and false builds the full one.
                        val openStatus = vipTwoAdapter.getOpenStatus()
                        vipTwoAdapter.setOpenStatus(!openStatus)
                        val list = ArrayList<VipItemBean>()
                        if (openStatus){
                            currentItemBean.skuList.apply {
                                if (size>0){
                                    get(0)?.apply {
                                        list.add(VipItemBean(num,presentNum,comboId,price, 1, false))
                                    }
                                }
                                if (size>1){
                                    get(1)?.apply {
                                        list.add(VipItemBean(num,presentNum, comboId,price, 1, false))
                                    }
                                }
                                list.add(VipItemBean(0, 0,"",0.0,2,false))
                            }
                        }else{
                            // In expanded form, every option comes in order plus the toggle, so
                            // four options give five cells.
                            currentItemBean.skuList.apply {
                                forEach {
                                    // Every rebuild makes new beans with selected false, so a
                                    // chosen option loses its mark after expanding or collapsing.
                                    list.add(VipItemBean(it.num,it.presentNum,it.comboId,it.price,1,false))
                                }
                                list.add(VipItemBean(0, 0,"",0.0,2,false))
                            }
                        }
                        vipTwoAdapter.setNewData(list)
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {

                }
            }))
        }

    }

    /**
     * Set by setItems or an upper-grid tap, and the toggle cell only exists after one of these, so
     * it is assigned before it is read.
     */
    private lateinit var currentItemBean : VipItemTypeBean

    /**
     * A null or empty list returns without changing either grid.
     */
    fun setItems(beans: List<VipItemTypeBean>?){
        beans?.let {
            if (it.size >0){
                // Only the first type's flag is set, and the flags on the others stay as passed
                // in.
                it[0].selected = true
                vipOneAdapter.setNewData(it)
                currentItemBean = it[0]
                val list = ArrayList<VipItemBean>()
                currentItemBean.skuList.apply {
                    if (size>0){
                        get(0)?.apply {
                            list.add(VipItemBean(num,presentNum,comboId,price,1,false))
                        }
                    }
                    if (size>1){
                        get(1)?.apply {
                            list.add(VipItemBean(num,presentNum,comboId,price,1,false))
                        }
                    }
                    list.add(VipItemBean(0,0,"",0.0,2,false))
                }
                vipTwoAdapter.setNewData(list)
            }
        }
    }

}
