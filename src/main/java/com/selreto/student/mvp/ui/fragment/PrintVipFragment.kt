/*
 * Shows the print combo options in a three-column grid, lets the user pick one and pay for it, and
 * shows hints about the user's current combos. initView ends with a bind-status request, and each
 * listener below issues the next request. So data arrives in order: bind status, then the user's
 * current combo list, then the sellable options, and only that last step fills the grid. Once
 * filled, the adapter list holds type-1 options followed by one type-2 toggle item.
 * currentItemBean keeps the option group that the toggle expands from or collapses back to.
 */
package com.selreto.student.mvp.ui.fragment

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.VipItemBean
import com.selreto.student.api.VipItemTypeBean
import com.selreto.student.mvp.ui.activity.BindHeadmasterActivity
import com.selreto.student.mvp.ui.activity.ComboBuyActivity
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.adapter.PrintVipAdapter
import com.selreto.student.mvp.widget.ComboHintView
import com.selreto.student.mvp.widget.ComboListView
import com.selreto.student.util.gone
import com.selreto.student.util.visible
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.UserUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.Date

/**
 * 套餐购买-打印套餐Fragment
 */
class PrintVipFragment : ParentFragment(){

    /**
     * Its data list is replaced wholesale through setNewData, and every element is read back with
     * a cast to VipItemBean.
     */
    private lateinit var mAdapter: PrintVipAdapter
    /**
     * Spacing in pixels handed to the grid item decoration, painted white.
     */
    private var dividerWidth = 10
    private var bindDeviceStatus:String? = null
    /**
     * Set only in getComboItemByCategoryAndType2Listener. It is already set whenever the toggle
     * branch of the click handler runs, because a type-2 item only enters the adapter in that
     * listener or in the handler itself.
     */
    private lateinit var currentItemBean:VipItemTypeBean
    /**
     * Created in initView and passed to the pay dialog once a recharge response arrives.
     */
    private var payApi: IWXAPI? = null

    companion object {
        /**
         * Builds a plain instance with no arguments or bundle.
         */
        fun getInstance(): PrintVipFragment {
            return PrintVipFragment()
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_print_vip
    }

    override fun initView(view:View) {
        super.initView(view)
        //跳转绑定校长
        this.view!!.findViewById<CardView>(R.id.btnGotoBindHeadmaster).setOnClickListener {
            BindHeadmasterActivity.startPage(activity)
        }
        // Starts hidden; printHintMsg shows it later when the user has no headmaster id.
        this.view!!.findViewById<LinearLayout>(R.id.noBindHeadmasterLayout).gone()
        val printComboRecycler = this.view!!.findViewById<RecyclerView>(R.id.printComboRecycler)
        // Three columns laid out vertically, so two options plus the toggle fill exactly one row.
        val gridLayoutManager = GridLayoutManager(printComboRecycler.context,3,RecyclerView.VERTICAL,false)
        val printVipList :MutableList<VipItemBean> = mutableListOf()
        // Starts empty; nothing appears until the request chain reaches its last listener.
        mAdapter = PrintVipAdapter(printVipList)
        printComboRecycler.adapter = mAdapter
        printComboRecycler.layoutManager = gridLayoutManager
        printComboRecycler.addItemDecoration(RecyclerViewGridItemDecoration(dividerWidth,Color.WHITE,1))
        printComboRecycler.addOnItemTouchListener(RecyclerViewClickListener2(printComboRecycler.context,this.view!!.findViewById<RecyclerView>(R.id.printComboRecycler),object : RecyclerViewClickListener2.OnItemClickListener{
            override fun onItemLongClick(view: View, position: Int) {

            }

            // A type-1 tap makes that option the only selected one; any other item acts as the
            // expand/collapse toggle and rebuilds the whole list.
            override fun onItemClick(view: View, position: Int) {
                // Example: with options A and B where A is selected, tapping B clears A and marks
                // B, so at most one option is selected for the buy button.
                if ((mAdapter.data[position] as VipItemBean).type == 1){
                    mAdapter.data.forEach {
                        (it as VipItemBean).selected = false
                    }
                    (mAdapter.data[position] as VipItemBean).selected = true
                    mAdapter.notifyDataSetChanged()
                }
                else{
                    // 按切换前的展开状态决定显示内容
                    val openStatus = mAdapter.getOpenStatus()
                    // The flag is flipped before the rebuild, so openStatus below still holds the
                    // state from before the tap.
                    mAdapter.setOpenStatus(!openStatus)
                    val list = mutableListOf<VipItemBean>()
                    // Previously open means collapse to the first up to two options; otherwise
                    // expand to every option. With five skus, collapsing yields 3 items and
                    // expanding yields 6, the toggle included.
                    if (openStatus){
                        val skuList = currentItemBean.skuList
                        //第一个套餐项
                        if (skuList.size > 0){
                            list.add(
                                    VipItemBean(
                                            skuList[0].num,
                                            skuList[0].presentNum,
                                            skuList[0].comboId,
                                            skuList[0].price,
                                            1,
                                            false
                                    )
                            )
                        }
                        //第二个套餐项
                        if (skuList.size > 1){
                            list.add(VipItemBean(skuList[1].num,skuList[1].presentNum,skuList[1].comboId,skuList[1].price,1,false))
                        }
                        //收起组合项
                        list.add(
                                VipItemBean(0,0,"",0.0,2,false)
                        )
                    }
                    else{
                        //所有套餐项
                        currentItemBean.skuList.forEach {
                            list.add(VipItemBean(it.num,it.presentNum,it.comboId,it.price,1,false))
                        }
                        //收起组合项
                        list.add(
                                VipItemBean(0,0,"",0.0,2,false)
                        )
                    }
                    // Every rebuilt item has selected = false, so a toggle tap clears the pick and
                    // the buy button orders nothing until an option is tapped again.
                    mAdapter.setNewData(list)
                }
            }
        }))
        val allMsg = getString(R.string.comboBuyVipPrintHintAllMsg)
        val msg1 = getString(R.string.comboBuyVipPrintHintMsg1)
        val msg2 = getString(R.string.comboBuyVipPrintHintMsg2)
        //显示规则文本设置
        val msg = SpannableString(allMsg)
        // Both indices are taken on allMsg: the red run starts at msg1.length and ends at
        // msg2.length, and the two other strings serve only as lengths.
        msg.setSpan(ForegroundColorSpan(Color.parseColor("#EA2929")),msg1.length,msg2.length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        this.view!!.findViewById<TextView>(R.id.vipBuyHintMessage).text = msg
        // Registers the app id with the WeChat SDK, which must happen before the pay dialog can
        // hand off a payment.
        payApi = WXAPIFactory.createWXAPI(activity, Constant.WX_APP_ID).apply { registerApp(Constant.WX_APP_ID) }
        // 立即购买: the picked option is ordered as ComboBuyActivity orders a combo (its months at its monthly price); nothing picked, nothing ordered
        this.view!!.findViewById<TextView>(R.id.btnBuyPrint).setOnClickListener {
            (mAdapter.data.firstOrNull { (it as VipItemBean).selected } as VipItemBean?)?.let { mPresenter?.comboRecharge(it.comboId, (it.price * it.num).toInt()) }
        }
        // Starts the request chain; each later step is triggered from the previous listener.
        mPresenter?.parentBindDerver(UserUtil.getSecurityId())
    }

    override fun comboRechargeListener(bean: CommonParseBean?) {
        super.comboRechargeListener(bean)
        // Opens the pay dialog with the recharge response; nothing happens if the fragment is no
        // longer attached to an activity.
        activity?.let { ComboBuyActivity.showPayDialog(it, payApi, bean) }
    }

    /**
     * Whatever the status, this ends by requesting the category "2" combo list, which moves the
     * chain to its next step.
     */
    override fun parentBindDeviceListener(status: String?) {
        super.parentBindDeviceListener(status)
        bindDeviceStatus = status
        // Buying is enabled only for exactly "1"; null or any other value disables it and swaps in
        // the disabled background.
        view!!.findViewById<TextView>(R.id.btnBuyPrint).isEnabled = status == "1"
        view!!.findViewById<TextView>(R.id.btnBuyPrint).setBackgroundResource(if (status == "1") R.drawable.shape_login_normal_bg /*可购买*/ else R.drawable.shape_login_disable_bg /*不可购买*/)
        //判断状态设置提示信息
        if (status == "0"){
            // The bind hint is shown only for status "0".
            view!!.findViewById<ComboHintView>(R.id.printHintView).setBindHintMsg("\u60a8\u8fd8\u672a\u7ed1\u5b9a\u6653\u65b9\u5757\uff0c\u8bf7\u5148\u7ed1\u5b9a\u6653\u65b9\u5757\u3002")
            view!!.findViewById<ComboHintView>(R.id.printHintView).setBindHintVisibility(View.VISIBLE)
        }else{
            // Every other status, null included, hides the bind hint.
            view!!.findViewById<ComboHintView>(R.id.printHintView).setBindHintVisibility(View.GONE)
        }
        //请求打印套餐数据
        mPresenter?.getParentDeviceComboList("2",UserUtil.getSecurityId())
    }
    //打印套餐数据接口请求
    override fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?) {
        super.getParentDeviceComboListListener(beans)
        // printHintMsg runs first, so for a null or empty list the text set just below replaces
        // whatever message it chose.
        printHintMsg(beans)
        if (beans == null || beans.size < 1){
            view!!.findViewById<ComboHintView>(R.id.printHintView).setHintMsg("\u5f53\u524d\u65e0\u53ef\u7528\u5957\u9910\uff0c\u8bf7\u9009\u62e9\u4ee5\u4e0b\u5408\u9002\u7684\u5957\u9910\u3002")
            view!!.findViewById<ComboHintView>(R.id.printHintView).setHintMsgVisibility(View.VISIBLE)
            view!!.findViewById<ComboListView>(R.id.printComboListView).visibility = View.GONE
        }else{
            view!!.findViewById<ComboListView>(R.id.printComboListView).visibility = View.VISIBLE
        }
        // Requested in every case, so the option grid fills even when the user has no current
        // combo.
        mPresenter?.getComboItemByCategoryAndType2("2","1")
    }

    override fun getComboItemByCategoryAndType2Listener(beans: MutableList<VipItemTypeBean>?) {
        super.getComboItemByCategoryAndType2Listener(beans)
        // For a null or empty result the adapter is left as it was and currentItemBean stays
        // unset, so no toggle item ever appears.
        if (beans!= null && beans.size >= 1){
            val skuList = beans[0].skuList
            // Only the first group is used; any further groups are ignored.
            currentItemBean = beans[0]
            val list = mutableListOf<VipItemBean>()
            //默认列表都不选中
            if (skuList.size > 0){
                list.add(
                        VipItemBean(
                                skuList[0].num,
                                skuList[0].presentNum,
                                skuList[0].comboId,
                                skuList[0].price,
                                1,
                                false
                        )
                )
            }
            if (skuList.size > 1){
                list.add(
                        VipItemBean(
                                skuList[1].num,
                                skuList[1].presentNum,
                                skuList[1].comboId,
                                skuList[1].price,
                                1,
                                false
                        )
                )
            }
            // The toggle is appended even when skuList is empty, which leaves a list holding only
            // the toggle.
            list.add(
                    VipItemBean(0,0,"",0.0,2,false)
            )
            mAdapter.setNewData(list)
        }
    }

    private fun printHintMsg(beans : MutableList<CommonParseBean>?){
        // Ends as the last bean whose status is 10, when several match.
        var expireComboCapacityView : CommonParseBean? = null
        // Stays 1 when beans is null, empty, or every status is 20.
        var allExpire = 1 // 1 所有套餐状态均为20
        if (beans != null){
            beans.forEach {
                if (it.comboStatus == 10){
                    expireComboCapacityView = it
                }
                if (it.comboStatus != 20){
                    allExpire = 0
                }
            }
        }
        // Without a headmaster id, the bind prompt replaces the buy layout and the hint view is
        // left untouched.
        if (UserUtil.getSecurityHmId().isNullOrEmpty()){
            view!!.findViewById<LinearLayout>(R.id.noBindHeadmasterLayout).visible()
            view!!.findViewById<RelativeLayout>(R.id.printBuyLayout).gone()
        }else{
            view!!.findViewById<LinearLayout>(R.id.noBindHeadmasterLayout).gone()
            view!!.findViewById<RelativeLayout>(R.id.printBuyLayout).visible()
            var msg = ""
            // Covers a null list, an empty list and an all-20 list alike.
            if (beans == null || allExpire != 0){
                msg = "\u5f53\u524d\u65e0\u53ef\u7528\u5957\u9910\uff0c\u8bf7\u9009\u62e9\u4ee5\u4e0b\u5408\u9002\u7684\u5957\u9910\u3002"
            }else{
                if (beans.size > 0 && allExpire != 0){
                    msg = "\u60a8\u7684\u5957\u9910\u5df2\u5230\u671f\uff0c\u9519\u9898\u672c\u6253\u5370\u914d\u9001\u670d\u52a1\u5c06\u4f1a\u7ec8\u6b62\uff0c\u8bf7\u53ca\u65f6\u5145\u503c\u3002"
                }
            }
            //判断状态设置提示信息
            expireComboCapacityView?.let {
                // The capacity and expiry checks run after the message above and override it, and
                // the first match wins. Example: total 100 and used 80 leave 20, which matches the
                // second check; a negative remainder matches it too.
                if (it.totalCapacity - it.useCapacity == 0){
                    msg = "\u60a8\u7684\u5957\u9910\u5370\u91cf\u5df2\u7528\u5c3d\uff0c\u9519\u9898\u672c\u6253\u5370\u914d\u9001\u670d\u52a1\u5c06\u4f1a\u7ec8\u6b62\uff0c\u8bf7\u53ca\u65f6\u6269\u5370\u3002" /*印量用尽*/
                }else if (it.totalCapacity - it.useCapacity <= 30){
                    msg = "\u60a8\u7684\u5957\u9910\u5370\u91cf\u5c06\u7528\u5c3d\uff0c\u9519\u9898\u672c\u6253\u5370\u914d\u9001\u670d\u52a1\u5c06\u4f1a\u7ec8\u6b62\uff0c\u8bf7\u53ca\u65f6\u6269\u5370\u3002" /*印量不足*/
                }else if (it.endTime - Date().time <= 3 * 24 * 60 * 60 * 1000){
                    msg = "\u60a8\u7684\u5957\u9910\u5373\u5c06\u5230\u671f\uff0c\u9519\u9898\u672c\u6253\u5370\u914d\u9001\u670d\u52a1\u5c06\u4f1a\u7ec8\u6b62\uff0c\u8bf7\u53ca\u65f6\u7eed\u8d39\u3002" /*即将过期*/
                }
            }
            view!!.findViewById<ComboHintView>(R.id.printHintView).setHintMsg(msg)
            // The hint view is hidden when no rule chose a message.
            view!!.findViewById<ComboHintView>(R.id.printHintView).visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
