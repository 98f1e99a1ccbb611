/*
 * Lets a parent buy an add-on for a device combo, either capacity (type 0) or print (type 1), and
 * pay for it through WeChat. initView reads the type, builds a three-column grid of SKUs and sends
 * two presenter requests. Their callbacks fill the grid with the first SKU preselected, fill the
 * combo list, and send the settle-date request whose answer becomes the expiry hint. comboSkuId
 * and totalAmount hold the current choice; both the SKU callback and grid taps write them, and the
 * buy button sends them to capacityRecharge, whose response feeds the WeChat PayReq built in
 * showPayDialog.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.ComboExpansionBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.mvp.ui.adapter.ComboExpansionAdapter
import com.selreto.student.mvp.widget.ComboListView
import com.galnelin.base.ext.showToast
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.text.SimpleDateFormat
import java.util.Date

class ComboExpansionActivity : ParentBaseMvpActivity(){
    private lateinit var mAdapter : ComboExpansionAdapter

    /**
     * Set to the first SKU when the list loads and replaced on every tap; it stays null if the
     * loaded SKU list is empty, and the buy button then sends null.
     */
    private var comboSkuId : String? = null
    /**
     * Read from the launch extra in initView and defaulting to 0; it picks the titles, the combo
     * code and the hint wording.
     */
    private var type: Int = 0   //0:扩容 1:扩印

    /**
     * Amount of the selected SKU. The buy button truncates it with toInt(), so 19.9 is sent as 19.
     */
    private var totalAmount : Double = 0.0

    private var format: SimpleDateFormat? = null

    companion object {
        /**
         * Does nothing when context is null; initView reads the extra back under the same "type"
         * key.
         */
        fun startPage(context: Context?,type :Int) {
            if (context != null) {
                val intent = Intent(context, ComboExpansionActivity::class.java)
                intent.putExtra("type",type)
                context.startActivity(intent)
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_combo_expansion
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        // The API must be created and registered before showPayDialog runs, because the dialog
        // reads payApi both for the installed check and to send the request.
        payApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)
        payApi?.registerApp(Constant.WX_APP_ID)

        // A missing extra falls back to 0, the capacity mode.
        type = intent.getIntExtra("type",0)
        titleText =if(type == 0)"套餐扩容" else "套餐扩印"

        showDivider()

        findViewById<TextView>(R.id.listTitle).text = if(type == 0 )"扩容" else "扩印"

        mAdapter= ComboExpansionAdapter()

        findViewById<RecyclerView>(R.id.expansionList)?.let {
            // Three columns, vertical scrolling, not reversed.
            val gridLayoutManager= GridLayoutManager(it.context,3,RecyclerView.VERTICAL,false)
            it.adapter= mAdapter

            it.layoutManager= gridLayoutManager
            //设置分割线
            it.addItemDecoration(RecyclerViewGridItemDecoration(dividerWidth,Color.WHITE,RecyclerView.VERTICAL))

            it.addOnItemTouchListener(RecyclerViewClickListener2(it.context, it, object : RecyclerViewClickListener2.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    //选择扩容策略列表
                    val list = mAdapter.data
                    for(bean in list){
                        bean.selected = false
                    }
                    val selectedBean = list[position]
                    selectedBean.selected = true

                    comboSkuId = selectedBean.comboSkuId
                    totalAmount =selectedBean.totalAmount
                    mAdapter.notifyDataSetChanged()

                }

                override fun onItemLongClick(view: View, position: Int) {

                }
            }))
        }

        //立即购买
        findViewById<TextView>(R.id.btnBuy).setOnClickListener {
            // Sends whatever selection is current; before the SKU list arrives this is null and 0.
            mPresenter?.capacityRecharge(comboSkuId,totalAmount.toInt())
        }

        format = SimpleDateFormat("yyyy/MM/dd")

        // Requests "EXT_PRINT" only when type is 1; every other value, including the default 0,
        // requests "EXT_CAPACITY". The answer arrives in getComboByCodeListener.
        mPresenter?.getComboByCode(
            if(type == 1 ) "EXT_PRINT"
            else
                "EXT_CAPACITY"
        )
        mPresenter?.getParentDeviceComboList("1", UserUtil.getSecurityId())
    }

    /**
     * 获取运营商套餐列表
     */
    override fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?) {
        super.getParentDeviceComboListListener(beans)
        // The settle-date request is sent on every answer, even when beans is null, so the expiry
        // hint is refreshed whenever the combo list is reloaded.
        mPresenter?.calcNextSettleDate(UserUtil.getSecurityId())
        beans?.let {
            findViewById<ComboListView>(R.id.comboExpansionList).setItemData(it)
        }
    }

    /**
     * Passed to the grid item decoration in initView; as a property initializer it already holds
     * 10 when initView runs.
     */
    private var dividerWidth=10

    /**
     * 获取某个运营商的某个套餐SKU
     */
    override fun getComboByCodeListener(bean: CommonParseBean?) {
        super.getComboByCodeListener(bean)
        bean?.let {
            it.skuList?.let { skuList ->
                val selectedList = mutableListOf<ComboExpansionBean>()
                // Seeds the selection with the first SKU, so buying without a tap still has an id
                // and amount; with an empty list the previous values stay.
                if(skuList.size  > 0){
                    comboSkuId = skuList[0].comboSkuId
                    totalAmount  = skuList[0].totalAmount
                }
                for(sku in skuList){
                    // selected is true only while selectedList is still empty, that is for the
                    // first SKU, matching the seeded fields above.
                    val comboExpansionBean = ComboExpansionBean(
                        capacity = sku.capacity,
                        price = sku.price,
                        comboSkuId = sku.comboSkuId,
                        totalAmount = sku.totalAmount,
                        selected = selectedList.size == 0
                    )
                    selectedList.add(comboExpansionBean)
                }
                mAdapter.setNewData(selectedList)
            }
        }
    }

    override fun calcNextSettleDateListener(bean: Long?) {
        super.calcNextSettleDateListener(bean)
        bean?.let {
            // Treated as epoch milliseconds by Date and shown as yyyy/MM/dd in the device's
            // default time zone, inside the capacity or print wording chosen by type.
            val dateTime = it
            val formatter = SimpleDateFormat("yyyy/MM/dd")
            findViewById<TextView>(R.id.hintContent).text = "*${
                if (type == 0) "扩容" else "扩印"
            }的张数将在${formatter.format(
                Date(dateTime)
            )}失效，请尽快使用"
        }
    }

    /**
     * 套餐购买扩容  套餐扩印接口
     */
    override fun capacityRechargeListener(bean: CommonParseBean?) {
        super.capacityRechargeListener(bean)
        // The recharge response is passed on unchanged; it carries the WeChat payment fields.
        showPayDialog(bean)
    }

    /**
     * 申请支付的弹窗展示
     */
    private fun showPayDialog(data: CommonParseBean?) {
        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated() {
                    Log.i("tag", "弹窗创建了，每个弹窗的对象的onCreate只会执行一次")
                }

                override fun beforeShow() {
                    super.beforeShow()
                    Log.i("tag", "beforeShow，在每次show之前都会执行，可以用来进行多次的数据更新。")
                }

                override fun onShow() {
                    Log.i("tag", "onShow")
                }

                override fun onDismiss() {
                    Log.i("tag", "onDismiss")
                }

                override fun onBackPressed(): Boolean {
                    return true
                }
            })
            .asConfirm("请选择支付方式", "", "取消", "确定", {

                // Confirm only acts when WeChat is installed; with a null response nothing is sent
                // and no message is shown.
                if (payApi?.isWXAppInstalled == true) {
                    //拉起微信软件

                    if (data != null) {
                        // Each PayReq field is copied one to one from the server response,
                        // including the sign, so the request goes out exactly as the server
                        // prepared it.
                        val req = PayReq()
                        req.appId = data.appid
                        req.nonceStr = data.noncestr
                        req.timeStamp = data.timestamp
                        req.packageValue = data.`package`
                        req.sign = data.sign
                        req.partnerId = data.partnerid
                        req.signType = data.signtype
                        req.prepayId = data.prepayid

                        payApi?.sendReq(req)
                    }
                } else {
                    showToast("请先安装微信客户端")

                }
            }, null, false)
            .bindLayout(R.layout.item_pay_dialog_center)
            .show()
    }

    /**
     * Created in initView; while it is null the installed check yields false and the install toast
     * is shown.
     */
    private var payApi: IWXAPI? = null

    override fun onResume() {
        super.onResume()
        // Re-fetches the combo list on every resume and, through its listener, the settle date as
        // well.
        mPresenter?.getParentDeviceComboList("1", UserUtil.getSecurityId())
    }
}
