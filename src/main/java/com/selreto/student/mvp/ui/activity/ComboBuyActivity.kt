/*
 * Shows the parent's current service packages and a list of purchasable package SKUs, and pays for
 * the chosen SKU through WeChat Pay; a rotating notification banner and a QR-scan flow bind a new
 * device. initView wires the views, fires the presenter requests and starts the banner timer, and
 * onResume repeats those requests. The presenter answers through the overridden ...Listener
 * methods, which fill the views and trigger follow-up requests: the package list decides whether
 * to fetch the "BASIC" SKUs, and that answer fills the SKU grid and preselects the first item.
 * comboSkuId and totalAmount hold the chosen SKU, written both by that preselection and by a tap
 * in the grid, and read when the buy button calls comboRecharge, whose answer opens the pay
 * dialog. A "comboNotifyBindDriver" event runs the camera permission check, then the scan, then
 * getQRDeviceInfo and bindParentDevice, and finally refreshes the page and broadcasts
 * "bindDevice".
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Paint
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.selreto.student.R
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.ComboNotifyBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.PayMoneyBean
import com.selreto.student.api.QRCodeBean
import com.selreto.student.mvp.ui.adapter.ComboNotifyViewPagerAdapter
import com.selreto.student.mvp.ui.adapter.PayMoneyAdapter
import com.selreto.student.mvp.widget.ComboListView
import com.selreto.student.util.FixedSpeedScroller
import com.selreto.student.util.FlipVerticalTransformer
import com.selreto.student.util.click
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.DisplayManager
import com.galnelin.base.utils.UserUtil
import com.galnelin.base.zxing.android.CaptureActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class ComboBuyActivity : ParentBaseMvpActivity() {
    companion object {
        /**
         * 启用activity的公共方法
         */
        fun startPage(context: Context?) {
            // With a null context the safe call skips startActivity, so nothing is opened.
            context?.startActivity(Intent(context, ComboBuyActivity::class.java))
        }

        //支付: the print packages' tab (PrintVipFragment) pays the same way
        fun showPayDialog(context: Context, payApi: IWXAPI?, payBean: CommonParseBean?) {
            // The popup callbacks only write log lines; onBackPressed returns true to XPopup. All
            // payment work happens in the confirm lambda, and the cancel listener is null.
            XPopup.Builder(context)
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
                .asConfirm(
                    "请选择支付方式", "", "取消", "确定",
                    {
                        // If WeChat is missing, only a toast is shown. If WeChat is present but
                        // payBean is null, confirming does nothing.
                        if (payApi?.isWXAppInstalled == true) {
                            payBean?.let { payBeanNotNull ->
                                val req = PayReq()

                                // Every PayReq field is copied unchanged from the server's
                                // recharge answer, so the signature in sign must match exactly
                                // these values.
                                req.appId = payBeanNotNull.appid
                                req.nonceStr = payBeanNotNull.noncestr
                                req.timeStamp = payBeanNotNull.timestamp
                                req.packageValue = payBeanNotNull.`package`
                                req.sign = payBeanNotNull.sign

                                req.partnerId = payBeanNotNull.partnerid
                                req.signType = payBeanNotNull.signtype
                                req.prepayId = payBeanNotNull.prepayid
                                payApi?.sendReq(req)
                            }
                        } else {
                            showToast(context, "请先安装微信客户端")
                        }
                    }, null, false
                )
                .bindLayout(R.layout.item_pay_dialog_center)
                .show()
        }
    }

    //这两个常量，用于接收二维码扫描页面的返回信息
    private var REQUEST_CODE_SCAN = 0
    /**
     * Extra key read from the scanner's result Intent in onActivityResult, used together with
     * REQUEST_CODE_SCAN (0) as the request code in goScan.
     */
    private val DECODED_CONTENT_KEY = "codedContent"

    /**
     * Created in initView and refilled by getComboByCodeListener; at most one of its items has
     * selected set at a time.
     */
    private var payAdapter: PayMoneyAdapter? = null

    /**
     * The SKU id and amount sent by the buy button. They keep their last values until another
     * preselection or tap replaces them.
     */
    private var comboSkuId: String? = null
    private var totalAmount: Double = 0.0

    /**
     * Created and registered with Constant.WX_APP_ID in initView, then handed to showPayDialog for
     * every payment.
     */
    private var payApi: IWXAPI? = null

    //viewPager通知的「item」的适配器
    private var notifyViewPagerAdapter: ComboNotifyViewPagerAdapter? = null

    //viewPager轮训通知！如果有必要的话！
    private var handler: Handler? = null
    private var timeDisposable: Disposable? = null
    /**
     * Applied to the notification pager on each timer tick in intervalTime, not in initView.
     */
    private var mScroller: FixedSpeedScroller? = null

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("管家套餐")

        showDivider()

        //初始化对display的辅助类！
        DisplayManager.init(this)

        //初始化对页面的基本操作
        findViewById<TextView>(R.id.tvInformation).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // Underlines the information link and turns on anti-aliasing for its paint.
        findViewById<TextView>(R.id.tvInformation).paint.isAntiAlias = true

        //初始化微信支付的信息
        payApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)
        // The app id is registered right after creation, before the API is passed to any payment
        // request.
        payApi?.registerApp(Constant.WX_APP_ID)

        //初始化通知的轮播图
        findViewById<ViewPager2>(R.id.notifyViewPager).setPageTransformer { p0, p1 ->
            Logger.i("setPageTransformer........position=$p1")
        }
        findViewById<ViewPager2>(R.id.notifyViewPager).orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The adapter is filled later by getParentComboNotifyListListener.
        notifyViewPagerAdapter = ComboNotifyViewPagerAdapter(activity)
        mScroller = FixedSpeedScroller(activity)
        findViewById<ViewPager2>(R.id.notifyViewPager).adapter = notifyViewPagerAdapter
        findViewById<ViewPager2>(R.id.notifyViewPager).setPageTransformer(FlipVerticalTransformer())

        //页面的跳转

        //进入扩容页面
        findViewById<RelativeLayout>(R.id.expansionLayout).click {
            // Both entries open ComboExpansionActivity; 0 selects the expansion page here and 1
            // the recharge page below.
            ComboExpansionActivity.startPage(activity, 0)
        }

        //进入充值页面
        findViewById<RelativeLayout>(R.id.payMoneyVip).click {
            ComboExpansionActivity.startPage(activity, 1)
        }

        //进入扩容/充值记录页面
        findViewById<ImageView>(R.id.btnComboRecord).setOnClickListener {
            ComboRecordActivity.startPage(activity)
        }

        //点击购买按钮进行购买！
        findViewById<TextView>(R.id.btnBuy).isEnabled = false
        findViewById<TextView>(R.id.btnBuy).setOnClickListener {
            mPresenter?.let {
                // totalAmount is truncated to Int here, so 29.9 is sent as 29. The presenter's
                // answer comes back in comboRechargeListener.
                it.comboRecharge(comboSkuId, totalAmount.toInt())
            }
        }

        //说明的弹窗
        findViewById<TextView>(R.id.tvInformation).setOnClickListener {
            showComboInformation()
        }

        //初始化套餐Goods
        val payRecyclerView: RecyclerView? = findViewById(R.id.payMoneyRecycler)
        // The LinearLayoutManager is replaced by the four-column grid set a few lines below, so
        // the grid is what lays out the items.
        payRecyclerView?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            payAdapter = PayMoneyAdapter()

            it.adapter = payAdapter

            it.layoutManager = GridLayoutManager(it.context, 4, RecyclerView.VERTICAL, false)
            it.addItemDecoration(RecyclerViewGridItemDecoration(10, -1, 1))


            // The touch listener turns taps on the grid into item positions for onItemClick below.
            it.addOnItemTouchListener(RecyclerViewClickListener2(it.context, findViewById(R.id.payMoneyRecycler),
                object : RecyclerViewClickListener2.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Keeps a single selection: all selected flags are cleared, then only the
                        // tapped item is set. notifyDataSetChanged redraws every card.
                        payAdapter?.let { adapter ->
                            //保证其余的card都是false即可
                            for (bean in adapter.data) {
                                bean.selected = false
                            }
                            //选中指定数据
                            adapter.getItem(position)?.let {
                                it.selected = true

                                // If getItem returns null for the position, these keep their
                                // previous values, and the button below is still enabled.
                                comboSkuId = it.comboSkuId
                                totalAmount = it.totalAmount
                            }
                            adapter.notifyDataSetChanged()

                            //可以按照订单支付了
                            findViewById<TextView>(R.id.btnBuy).isEnabled = true
                            findViewById<TextView>(R.id.btnBuy).setBackgroundResource(R.drawable.shape_login_normal_bg)
                        }
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                }
            ))
        }

        //获取家长端套餐信息
        mPresenter?.getParentDeviceComboList("1", UserUtil.getSecurityId())

        //获取家长端的通知信息
        mPresenter?.getParentComboNotifyList(UserUtil.getSecurityId())

        //开始轮播通知
        intervalTime()

    }

    //获取家长管理的所有套餐信息
    override fun getParentDeviceComboListListener(beans: MutableList<CommonParseBean>?) {
        super.getParentDeviceComboListListener(beans)

        //设置基础套餐不存在的时候的样式
        if (beans.isNullOrEmpty()) {
            // Null and empty lists both hide the list and ask for the basic capacity text. Only an
            // empty list reaches the let block below; a null list skips it, so no SKUs are
            // requested.
            findViewById<ComboListView>(R.id.comboItems).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.noComboLayout).visibility = View.VISIBLE
            mPresenter?.getComboInfo4Basic()

            //隐藏分隔线
            findViewById<View>(R.id.noComboLine).visibility = View.GONE
        } else {
            findViewById<ComboListView>(R.id.comboItems).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.noComboLayout).visibility = View.GONE
            findViewById<View>(R.id.noComboLine).visibility = View.VISIBLE

        }

        //图表状态的更新
        beans?.let {
            //设定链表的数据
            findViewById<ComboListView>(R.id.comboItems).setItemData(it)

            //设定可操作处的状态
            if (it.size > 0) {
                //判定试用期的过期状态
                val firstCombo = it[0]
                //是试用期而且套餐已经过期了！
                if (firstCombo.comboCode == "TRIAL" && firstCombo.comboStatus == -1) {
                    //不显示套餐选购界面！
                    findViewById<LinearLayout>(R.id.comboContentLayout).visibility = View.GONE
                    // When the first entry is an expired trial ("TRIAL" with comboStatus -1), the
                    // purchase section is hidden and no SKUs are fetched.
                    findViewById<View>(R.id.noComboLine).visibility = View.GONE
                } else {
                    //显示套餐选购界面！
                    findViewById<View>(R.id.noComboLine).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.comboContentLayout).visibility = View.VISIBLE

                    //初始化基础套餐信息
                    mPresenter?.getComboByCode("BASIC")
                }
            } else {
                //显示套餐选购界面，隐藏扩容与充值的界面
                findViewById<View>(R.id.noComboLine).visibility = View.GONE
                // Reached with an empty list: the purchase section is shown without the expansion
                // and recharge entries, and "BASIC" SKUs are requested.
                findViewById<LinearLayout>(R.id.comboContentLayout).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.expansionAndChargeLayout).visibility = View.GONE

                //初始化基础套餐信息
                mPresenter?.getComboByCode("BASIC")

            }
        }
    }

    //获取指定code的套餐消息
    override fun getComboByCodeListener(bean: CommonParseBean?) {
        // Handles the answer to getComboByCode("BASIC") and turns each SKU into a PayMoneyBean for
        // the grid, field by field.
        super.getComboByCodeListener(bean)
        bean?.let {
            //设定购买界面的数据
            val payBean = mutableListOf<PayMoneyBean>()
            it.skuList?.let { skuList ->
                if (skuList.isNotEmpty()) {
                    //转化接口格式为adapter！
                    for (skuBean in skuList) {
                        payBean.add(
                            PayMoneyBean(
                                skuBean.actNum,
                                skuBean.capacity,
                                skuBean.comboSkuId,
                                skuBean.isAutoRenew,
                                skuBean.num,
                                skuBean.orgPrice,
                                skuBean.orgTotalAmount,
                                skuBean.presentDesc,
                                skuBean.presentNum,
                                skuBean.price,
                                skuBean.totalAmount
                            )
                        )
                    }
                    // The first SKU is preselected so the user can buy without tapping. An empty
                    // or null skuList skips this whole block, leaving the grid and the button as
                    // they were.
                    payBean[0].selected = true
                    comboSkuId = payBean[0].comboSkuId
                    totalAmount = payBean[0].totalAmount

                    //变更adapter。进行数据的更新
                    payAdapter?.let { adapter ->
                        adapter.setNewData(payBean)
                    }

                    //可以按照订单支付了
                    findViewById<TextView>(R.id.btnBuy).isEnabled = true
                    findViewById<TextView>(R.id.btnBuy).setBackgroundResource(R.drawable.shape_login_normal_bg)
                }
            }
        }
    }

    //获取基础套餐的容量信息
    override fun getComboInfo4BasicListener(bean: CommonParseBean?) {
        // Fills the two capacity labels for the no-package layout.
        super.getComboInfo4BasicListener(bean)
        bean?.let {
            it.comboDetails?.let { detailList ->
                if (detailList.size == 2) {
                    val firstBean = detailList[0]
                    val secondBean = detailList[1]

                    //初始化拍照的信息
                    if (firstBean.itemCode == 1) {
                        findViewById<TextView>(R.id.tvPhotoCapacity).text = firstBean.capacity.toString() + "张拍照上传"
                        findViewById<TextView>(R.id.tvPrintCapacity).text = secondBean.capacity.toString() + "张打印配送"
                    } else {
                        findViewById<TextView>(R.id.tvPhotoCapacity).text = secondBean.capacity.toString() + "张拍照上传"
                        findViewById<TextView>(R.id.tvPrintCapacity).text = firstBean.capacity.toString() + "张打印配送"
                    }
                }
            }
        }
    }

    override fun comboRechargeListener(bean: CommonParseBean?) {
        super.comboRechargeListener(bean)
        // The recharge answer carries the WeChat pay parameters. A null bean still opens the
        // dialog, but confirming then sends nothing.
        showPayDialog(this, payApi, bean)
    }

    //获取家长端的轮播通知list
    override fun getParentComboNotifyListListener(bean: List<CommonParseBean>?) {
        super.getParentComboNotifyListListener(bean)
        // With no notifications the pager is hidden and the adapter keeps its old data.
        if (bean == null || bean.size < 1) {
            findViewById<ViewPager2>(R.id.notifyViewPager).visibility = View.GONE

            return
        } else {
            findViewById<ViewPager2>(R.id.notifyViewPager).visibility = View.VISIBLE
        }

        val beans = mutableListOf<ComboNotifyBean>()
        for (notifyBean in bean) {
            // Each notification keeps its content and type; the third argument is always 1.
            beans.add(ComboNotifyBean(notifyBean.notifyContent, notifyBean.notifyType, 1))
        }

        val realBeans = mutableListOf<ComboNotifyBean>()
        //避免过少的bean数量，导致无法正常滚动！
        if (!beans.isEmpty() && beans.size > 1) {
            for (index in 1..10) {
                realBeans.addAll(beans)
            }
        } else {
            realBeans.addAll(beans)
        }

        notifyViewPagerAdapter?.let {
            it.setNewData(realBeans)
        }

        handler?.removeCallbacks(null)

    }

    //显示政策说明
    private fun showComboInformation() {
        //settingDialogHeight
        var height = 0
        // The popup is at most 80% of the screen height, for example 1600 for a 2000-pixel screen.
        // If screenHeight is null, 0 is passed to maxHeight.
        DisplayManager.screenHeight?.let {
            height = (0.8 * it).toInt()
        }

        // Pure information popup: confirming runs an empty lambda, and the callbacks do nothing
        // except return true from onBackPressed.
        XPopup.Builder(getMContext())
            .maxHeight(height)
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated() {
                }

                override fun beforeShow() {
                    super.beforeShow()
                }

                override fun onShow() {
                }


                override fun onDismiss() {
                }

                override fun onBackPressed(): Boolean {
                    return true
                }
            })
            .asConfirm(
                "套餐说明", getString(R.string.comboInformation), "取消", "我知道了",
                { }, null, false
            )
            .bindLayout(R.layout.item_dialog_combo)
            .show()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_combo_buy
    }

    //重写onResume，让页面的套餐信息完美的动态更新。
    override fun onResume() {
        // Runs after initView on first launch too, so the two list requests are sent twice then.
        // Later it refreshes the page when the user comes back from the expansion, record or scan
        // pages.
        super.onResume()

        //获取家长端套餐信息
        mPresenter?.getParentDeviceComboList("1", UserUtil.getSecurityId())

        //获取家长端的通知信息
        mPresenter?.getParentComboNotifyList(UserUtil.getSecurityId())
    }

    //轮播viewpager的定时器器定时轮训
    private fun intervalTime() {
        // Disposes any earlier timer so that repeated calls never leave two timers moving the
        // pager; the new Disposable is stored in onSubscribe.
        timeDisposable?.dispose()
        timeDisposable = null

        // RxJava's interval ticks every 5 seconds on its default background scheduler, and
        // observeOn moves each tick to the main thread before the pager is touched.
        Observable.interval(5L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    timeDisposable = d
                }

                override fun onNext(t: Long) {
                    notifyViewPagerAdapter?.let {
                        val data = it.data
                        // The pager moves only with more than one page. The modulo wraps around,
                        // so with 30 pages item 29 goes back to item 0.
                        if (data != null && data.size > 1) {
                            val topItem =
                                findViewById<ViewPager2>(R.id.notifyViewPager).currentItem
                            findViewById<ViewPager2>(R.id.notifyViewPager).setCurrentItem(
                                (topItem + 1) % data.size,
                                true
                            )
                            // The scroller is applied to the pager again on every tick, with 20000
                            // passed as the scroll duration.
                            mScroller?.initViewPagerScroll(findViewById<ViewPager2>(R.id.notifyViewPager), activity)
                            mScroller?.setScrollDuration(20000)
                        }
                    }

                }

                override fun onError(e: Throwable) {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the 5-second ticks so they no longer reach the pager after the activity is
        // destroyed.
        timeDisposable?.dispose()
    }

    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        // Only "comboNotifyBindDriver" is acted on; every other event type falls into the empty
        // else branch.
        when (type) {

            //通知中的绑定设备指令
            "comboNotifyBindDriver" -> {

                //判断当前页面是否存在！
                activity?.let {

                    // 申请相机权限
                    if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // Request code 1 must match the branch in onRequestPermissionsResult,
                        // which opens the scanner once permission is granted.
                        ActivityCompat.requestPermissions(
                            it, arrayOf(Manifest.permission.CAMERA), 1
                        )
                    } else {
                        goScan()
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * 调用扫码
     */
    private fun goScan() {
        // The scanner's result comes back in onActivityResult under REQUEST_CODE_SCAN.
        startActivityForResult(Intent(activity, CaptureActivity::class.java), REQUEST_CODE_SCAN)
    }

    //如果相机扫描的结果是正常的，那么
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled scan or another request code is ignored. A missing extra gives a null
        // content, which is still wrapped in a QRCodeBean and sent.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            data?.let {
                val content = it.getStringExtra(DECODED_CONTENT_KEY)
                Logger.i("你扫描到的内容是：$content")

                mPresenter?.getQRDeviceInfo(QRCodeBean(content))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 1 (camera) is handled; an empty grant array counts as a refusal and
        // shows the toast.
        when (requestCode) {
            1 ->
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goScan()

                } else {
                    showToast(this, "你拒绝了权限申请，可能无法打开相机扫码哟！")
                }
        }
    }

    //获取QR信息，并且可以将信息直接生效！
    override fun getQRDeviceInfoListener(bean: CommonParseBean?) {
        // A null answer stops the flow. A security id that is not numeric becomes null through
        // toLongOrNull and is still sent in the BindDeviceParam.
        bean?.let {
            //根据设备信息，将设备绑定到当前的用户信息内容上
            mPresenter?.bindParentDevice(
                BindDeviceParam(
                    UserUtil.getSecurityId()?.toLongOrNull(),
                    it.deviceNo
                )
            )
        }
    }

    //绑定成功之后的执行操作响应
    override fun bindParentDeviceListener(bean: CommonParseBean?) {
        super.bindParentDeviceListener(bean)
        // The bean is not checked, so the success toast and the refresh run for any answer that
        // reaches this method.
        showToast(this, "绑定成功")

        mPresenter?.getParentDeviceComboList("1", UserUtil.getSecurityId())

        //获取家长端的通知信息
        mPresenter?.getParentComboNotifyList(UserUtil.getSecurityId())

        // Tells other EventBus subscribers that a device was bound; the four source fields are
        // empty strings.
        EventBus.getDefault().post(EventBusBean("bindDevice", "", "", "", ""))
    }
}
