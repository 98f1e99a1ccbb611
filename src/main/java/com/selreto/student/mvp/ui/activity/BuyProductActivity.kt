/*
 * Runs the order-confirmation screen: it shows the buyer's delivery address, the products to buy
 * with a running total, invoice choices and an after-sales phone number, then creates the order
 * and starts a WeChat payment. The presenter flow is chained: initView asks for the first saved
 * address, addressFirstListListener then requests the item list, and otherItemsListener fills the
 * adapter and recomputes the total. Address and invoice picks made on other screens come back
 * through EventBus, in onAddressEventBusBean and onEventBus, and overwrite the fields that
 * submission reads. Submitting sends a TradeOrderParam, and createTradeOrderListener hands the
 * server reply to a payment dialog that builds a PayReq from it.
 */
package com.selreto.student.mvp.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.ContactsContract
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.AddressEventBusBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.InvoiceVoBean
import com.selreto.student.api.OrderDetailBean
import com.selreto.student.api.TradeOrderParam
import com.selreto.student.mvp.module.BuyProductBean
import com.selreto.student.mvp.ui.adapter.BuyProductAdapter
import com.selreto.student.mvp.widget.InvoiceBottomView
import com.galnelin.base.ext.showToast
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.interfaces.SimpleCallback
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyProductActivity() : ParentBaseMvpActivity() {
    private lateinit var invoiceBottomView: InvoiceBottomView
    private lateinit var mAdapter: BuyProductAdapter
    /**
     * Address returned by addressFirst; while it is null the submit button sends no order, even if
     * an address id was set by an event.
     */
    private var addressBean : CommonParseBean?=null
    /**
     * Id sent as the order's delivery address, set either from the first address or from an
     * address picked on AddressListActivity.
     */
    private var deliveryAddressId : String?=null
    private var companyName : String?=null
    private var taxPayerCode : String?=null
    private var phone : String?=null
    private var email : String?=null
    /**
     * Invoice request flag; "0" is the value the screen labels as no invoice, and any other value
     * is labelled as a normal invoice.
     */
    private var reqInvoice = "0"
    private var invoiceType : String?=null
    private var invoiceClass : String?=null

    private var rxPermissions: RxPermissions? = null

    /**
     * One number backs the clickable span, the dial intent, the clipboard copy and the new-contact
     * form.
     */
    public  val callPhone = "13000000000"

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("确认订单")
        showDivider()

        // The WeChat API must be created and registered with the app id here, before showPayDialog
        // calls isWXAppInstalled or sendReq on it.
        payApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)
        payApi?.registerApp(Constant.WX_APP_ID)

        rxPermissions = RxPermissions(this@BuyProductActivity)
        //发票的控件
        invoiceBottomView  = InvoiceBottomView(mContext)
        //发票弹窗点击之后数据回传
        invoiceBottomView. setPopupListener (object : InvoiceBottomView.PopupListener {
            override fun close() {
                invoiceBottomView.dismiss()
            }

            // Checks run in order: phone, email, then company name and taxpayer code only when
            // type is "1"; the first empty one shows a toast and returns, so nothing is saved and
            // the popup stays open.
            override fun confirm(
                firmNameStr: String?,
                firmNumberStr: String?,
                phoneStr: String?,
                emailStr: String?,
                reqInvoic:String,
                type:String,
                clazz:String
            ) {

                if(phoneStr.isNullOrEmpty()){
                    showToast(this@BuyProductActivity,"请填写您的手机号")
                    return
                }
                if(emailStr.isNullOrEmpty()){
                    showToast(this@BuyProductActivity,"请填写您的邮箱")
                    return
                }
                if(type =="1") {
                    if (firmNameStr.isNullOrEmpty()) {
                        showToast(this@BuyProductActivity, "请填写您的单位")
                        return
                    }
                    if (firmNumberStr.isNullOrEmpty()) {
                        showToast(this@BuyProductActivity, "请填写纳税人识别号")
                        return
                    }
                }
                // The label and the stored fields change only after every check has passed.
                findViewById<TextView>(R.id.tvInvoice).setText(if(type=="0") "不开发票" else "普通发票")
                companyName = firmNameStr
                taxPayerCode = firmNumberStr
                phone = phoneStr
                email = emailStr
                reqInvoice =reqInvoic
                invoiceType =type
                invoiceClass =clazz
                invoiceBottomView.dismiss()
            }

        })
        // Opens the invoice screen seeded with the current values; its result comes back through
        // onEventBus as "choiceInvoiceComplete" and "choiceInvoiceCompleteType".
        findViewById<RelativeLayout>(R.id.openInvoiceDialog).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                InvoiceBottomActivity.startPage(getMContext(),phone,email,invoiceType,companyName,taxPayerCode,reqInvoice)
            }

        })

        // Both address rows open the address list; a pick there returns through
        // onAddressEventBusBean, and a list change through the "refreshAddressList" event.
        findViewById<RelativeLayout>(R.id.noAddressLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AddressListActivity.startPage(this@BuyProductActivity)
            }

        })
        findViewById<RelativeLayout>(R.id.hasAddressLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AddressListActivity.startPage(getMContext())
            }

        })
        // Builds the order from the adapter rows that are selected, with the current address id
        // and invoice fields.
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(addressBean==null){
                    showToast(this@BuyProductActivity,"地址不能为空")
                }
                // The picked address's id: the first address's, or the one set by onAddressEventBusBean.
                val deliveryAddressId = addressBean?.let { this@BuyProductActivity.deliveryAddressId }
                if(deliveryAddressId!=null){
                    val beans = mAdapter.data
                    val orderDetailInfoVoList = ArrayList<OrderDetailBean>()
                    var allPrice = 0.0
                    // Total is the sum of originPrice times num over selected rows, e.g. rows
                    // (1990, 2) and (500, 1) give 4480; unselected rows add nothing and are left
                    // out of the detail list.
                    for(item in beans){
                        if(item.selected){
                            allPrice = allPrice + item.originPrice * item.num
                            orderDetailInfoVoList.add(OrderDetailBean(item.num.toString(), item.itemId, item.originPrice))
                        }
                    }
                    val invoiceBean = InvoiceVoBean(phone,
                    email, invoiceType, "0", companyName, taxPayerCode)
                    val param = TradeOrderParam(deliveryAddressId,0,orderDetailInfoVoList,allPrice.toDouble(),UserUtil.getSecurityId().toString(),reqInvoice,invoiceBean)
                    mPresenter?.createTradeOrder(param)
                }

            }

        })
        // Starts the load chain; with no security id neither the address nor the item list is
        // requested.
        val securityId = UserUtil.getSecurityId()
        securityId?.let {
            mPresenter?.addressFirst(it)
        }

        val recyclerView: RecyclerView? = findViewById(R.id.buyItems)
        recyclerView?.let {

            it.layoutManager = LinearLayoutManager(it.context)
            //添加divider
            val itemDecoration = RecyclerViewItemDecoration(
                it.context,
                RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                1,
                Color.parseColor("#EBEBEB")
            )
            // mAdapter is lateinit and only assigned when the buyItems RecyclerView is found;
            // otherItemsListener, updateCountPrice and submit all read it.
            mAdapter = BuyProductAdapter(
                it.context

            )
            it.adapter = mAdapter
            it.addItemDecoration(itemDecoration)

        }

        //售后服务热线
        val staticStr = "售后服务支持热线(陈顾问：$callPhone)"
        // 电话号码结束位置之前的文本
        var str =  "售后服务支持热线(陈顾问：$callPhone"


        var textView:TextView = findViewById(R.id.serviceTel)
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan below.
        textView.movementMethod = LinkMovementMethod.getInstance()
        val sp: SpannableString = SpannableString(staticStr)
        //设置被点击部分的样式
        val clickableSpan: ClickableSpan = object: ClickableSpan(){
            override fun onClick(widget: View) {//widget是被点击Span关联的TextView
                if(widget is TextView) {//清除点击之后的背景
                    // A transparent highlight stops the tapped span from keeping a coloured
                    // background.
                    widget.highlightColor = resources.getColor(android.R.color.transparent);//widget是被点击Span关联的TextView
                }
                // List positions map to actions: 0 opens the dialer, 1 copies the number, 2 opens
                // the add-contact form.
                val dialog = XPopup.Builder(getMContext())
                    .asCenterList("", arrayOf<String>("呼叫","复制","添加到手机通讯录"), OnSelectListener { position, text ->
                        if (position==0){
                            callPhone(callPhone)
                        }else if(position==1){
                            val myClipboard: ClipboardManager
                            myClipboard =
                                getMContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            myClipboard.setText(callPhone)
                            showToast(this@BuyProductActivity,"复制成功")
                        }else if (position==2){
                            addContact()
                        }
                    })
                dialog.show()

            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //不显示下划线
                ds.isUnderlineText = false
            }
        }
        // 电话号码从第13个字符开始
        val start = 13
        // str is the full text without the closing parenthesis, so the span ends right after the
        // last digit and the ")" stays unstyled.
        val end = str.length
        sp.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The same range gets both the click handler and the blue colour, so only the number looks
        // and acts like a link.
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#56A9FA")), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.serviceTel).text = sp
    }

    /**
     * 拨打电话（跳转到拨号界面，用户手动点击拨打）
     *
     * @param phoneNum 电话号码
     */
    fun callPhone(phoneNum: String) {
        // ACTION_DIAL only fills in the dialer, so this needs no call permission and places no
        // call itself.
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    /**
     * 添加到手机通讯录
     * 添加联系人界面（只是打开添加联系人界面，不做添加动作）
     */
    fun addContact() {
        val intent = Intent(Intent.ACTION_INSERT)
        // 设置数据类型
        intent.type = ContactsContract.Contacts.CONTENT_TYPE
        // "name","phone"是添加联系人界面的键
        intent.putExtra(ContactsContract.Intents.Insert.NAME, "陈顾问")
        // The contact form is prefilled with the same number shown in the span.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, callPhone)
        startActivity(intent)
    }

    /**
     * Every returned item becomes a row with quantity 1 and selected set to true, so the whole
     * list counts toward the total at first.
     */
    override fun otherItemsListener(beans: List<CommonParseBean>?) {
        super.otherItemsListener(beans)
        beans?.let {
            val list = ArrayList<BuyProductBean>()
            for (item in it){
                list.add(BuyProductBean(item.itemId,item.originPrice,item.picUrls,item.price,item.summary,item.title,1,true))
            }
            // The total and submit state are recomputed right after the rows are replaced.
            mAdapter.setNewData(list)
            updateCountPrice()
        }
    }

    /**
     * Items are requested whether or not an address came back, so the product list loads even for
     * a user with no saved address.
     */
    override fun addressFirstListListener(bean: CommonParseBean?) {
        super.addressFirstListListener(bean)
        this.addressBean = bean;
        mPresenter?.otherItems()
        if (addressBean == null) {
            findViewById<RelativeLayout>(R.id.noAddressLayout).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.hasAddressLayout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.noAddressLayout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.hasAddressLayout).visibility = View.VISIBLE

            findViewById<TextView>(R.id.namePhone).setText(bean?.receiverName + "  " + bean?.receiverPhone)
            findViewById<TextView>(R.id.tvAddress).setText(bean?.receiverProvince + bean?.receiverAddress)
            // The non-null assertion holds because this branch runs only when addressBean, which
            // is bean, is not null.
            deliveryAddressId = bean!!.deliveryAddressId
        }
    }

    /**
     * Events are told apart by the type string, and each branch writes the fields that submission
     * reads.
     */
    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        super.onEventBus(type, source, source2, source3, source4)
        // "orderCount" recomputes totals after the adapter changes a quantity or selection.
        if ("orderCount" == type) {
            updateCountPrice()
        }else if("refreshAddressList" == type){
            val securityId = UserUtil.getSecurityId()
            securityId?.let {
                mPresenter?.addressFirst(it)
            }
        }else if("choiceInvoiceComplete"==type){
            // The four sources are company name, taxpayer code, phone and email, in that order.
            companyName = source
            taxPayerCode  = source2
            phone  = source3
            email = source4
        }else if ("choiceInvoiceCompleteType"==type){
            // toString turns a null source into the text "null", which is not "0" and so is
            // labelled as a normal invoice.
            reqInvoice = source.toString()
            invoiceClass = "0"
            invoiceType = source2
            findViewById<TextView>(R.id.tvInvoice).setText(if(source.toString()=="0") "不开发票" else "普通发票")

        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_buy_product
    }

    companion object {
        fun startPage(context: Context) {
            val intent = Intent(context, BuyProductActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Counts quantities and sums originPrice times num over selected rows, then shows the sum
     * divided by 100, e.g. 4480 is shown as ¥44.8.
     */
    private fun updateCountPrice() {
        val products = mAdapter.data
        var count = 0.0
        var allPrice = 0.0
        products?.let {
            count = 0.0
            allPrice = 0.0
            for (product in products) {
                // The non-null assertion throws if the adapter data holds a null row.
                if (product!!.selected) {
                    count += product.num
                    allPrice += product.originPrice*product.num
                }
            }
        }
        findViewById<TextView>(R.id.productCount).setText("共" + count + "件，")
        findViewById<TextView>(R.id.tvMoney).setText("¥" + allPrice/100)
        // Submit is disabled and greyed out whenever the selected total is zero or less.
        findViewById<TextView>(R.id.btnSubmit).isEnabled = (allPrice>0)
        findViewById<TextView>(R.id.btnSubmit).setBackgroundResource(if(allPrice>0) R.drawable.shape_order_submit_enable else R.drawable.shape_order_submit_disenable)
    }

    /**
     * MAIN thread mode is needed because the handler changes views; it updates the display and the
     * id but leaves addressBean unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddressEventBusBean(event: AddressEventBusBean){
        findViewById<RelativeLayout>(R.id.noAddressLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.hasAddressLayout).visibility = View.VISIBLE

        findViewById<TextView>(R.id.namePhone).setText(event.receiverName+"  "+event.receiverPhone)
        findViewById<TextView>(R.id.tvAddress).setText(event.receiverProvince+event.receiverAddress)
        deliveryAddressId = event.deliveryAddressId
    }

    private var payApi: IWXAPI?=null
    /**
     * The server reply to createTradeOrder carries the payment parameters that the dialog passes
     * on to WeChat.
     */
    override fun createTradeOrderListener(bean: CommonParseBean?) {
        super.createTradeOrderListener(bean)
        showPayDialog(bean)
    }

    /**
     * Confirm sends the payment only when WeChat is installed and the reply is not null; a null
     * reply makes confirm do nothing.
     */
    private fun showPayDialog(bean: CommonParseBean?) {
        val dialog = XPopup.Builder(getMContext())
            .setPopupCallback(object : SimpleCallback() {
                override fun onCreated() {
                    Log.i("tag","弹窗创建了，每个弹窗的对象的onCreate只会执行一次")
                }

                override fun beforeShow() {
                    super.beforeShow()
                    Log.i("tag","beforeShow，在每次show之前都会执行，可以用来进行多次的数据更新。")
                }

                override fun onShow() {
                    Log.i("tag","onShow")
                }

                override fun onDismiss() {
                    Log.i("tag","onDismiss")
                }

                // Returning true marks the back press as handled by the popup.
                override fun onBackPressed(): Boolean {
                    return true
                }
            })
            .asConfirm("请选择支付方式", "",
                "取消", "确定",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        if(payApi?.isWXAppInstalled == true){
                            if(bean!=null){
                                // Each PayReq field is copied unchanged from the reply, so the
                                // server decides the app id, prepay id, nonce, timestamp and
                                // signature.
                                val req = PayReq()
                                req.appId =
                                    bean.appid
                                req.nonceStr =
                                    bean.noncestr
                                req.timeStamp =
                                    bean.timestamp
                                req.packageValue =
                                    bean.`package`

                                req.sign =
                                    bean.sign
                                req.partnerId =
                                    bean.partnerid
                                req.signType =
                                    bean.signtype
                                req.prepayId =
                                    bean.prepayid
                                // sendReq only hands the request to the WeChat app; the payment
                                // result is not handled in this class.
                                payApi?.sendReq(req)
                            }
                        }else{
                            // Without the WeChat client installed, confirm only shows this toast
                            // and no request is sent.
                            showToast(this@BuyProductActivity,"请先安装微信客户端")
                        }
                    }
                }, null, false)
            .bindLayout(R.layout.item_pay_dialog_center)
            .show()
    }
}
