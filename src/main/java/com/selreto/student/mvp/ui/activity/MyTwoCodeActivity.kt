/*
 * Shows the user's QR code and profile and shares a fixed web page to WeChat. initView reads
 * userType from the launching intent and registers the WeChat API. Only when userType is "S" does
 * it request the student QR code and the user's parents data; the two listener callbacks then
 * render the code image and the profile. The receiver set up in regToWx registers the app with
 * WeChat again whenever the refresh broadcast arrives, and onPause releases it.
 */
package com.selreto.student.mvp.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.util.click
import com.galnelin.base.utils.ImageLoader
import com.galnelin.base.utils.UserUtil
import com.galnelin.base.zxing.encode.CodeCreator
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_my_two_code.*

class MyTwoCodeActivity : ParentBaseMvpActivity() {

    override fun attachLayoutRes(): Int = R.layout.activity_my_two_code

    override fun initView() {
        super.initView()
        titleText = "我的二维码"
        mode = MODE_LEFT_CENTER
        // This is null when startPage was given a null userType; then nothing is requested and the
        // page shows only its layout.
        userType = intent.getStringExtra("userType")
        regToWx()

        // Passes true, so this button always shares to a chat session, never to the timeline.
        btnShare.click {
            share(true)
        }

        if (userType == "S") {
            //获取学生码
            mPresenter?.getStudentQRCode()
            mPresenter?.userParents(UserUtil.getSecurityId())
        }
    }

    override fun getStudentQRCodeListener(bean: CommonParseBean?) {
        super.getStudentQRCodeListener(bean)
        bean?.run {
            // The qrCode string is encoded into a bitmap locally rather than loaded as an image.
            val bitmap = CodeCreator.createQRCode(bean.qrCode)
            imgCode.setImageBitmap(bitmap)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        super.userParentsCallbackListener(bean)
        bean?.let {
            // The avatar address is the image base URL followed by imageKey.
            ImageLoader.load(this,Constant.BASE_IMAGE_URL + it.imageKey,headImg, R.drawable.error_default)
            nickName.text = "${it.realName}"
            // The drawable from getSexResource is placed to the right of the name at its intrinsic
            // size.
            val drawable = resources.getDrawable(it.getSexResource())
            nickName.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null)
            mobile.text = it.phone
        }
    }

    companion object {
        fun startPage(context: Context?, userType: String?) {
            // A null context makes this a no-op.
            context?.let {
                val intent = Intent(context, MyTwoCodeActivity::class.java)
                intent.putExtra("userType", userType)
                context.startActivity(intent)
            }
        }
    }

    private fun regToWx() {
        // The app is registered here once, and again on each refresh broadcast the receiver gets.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true)
        api?.registerApp(Constant.WX_APP_ID)

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                api?.registerApp(Constant.WX_APP_ID)
            }
        }
        // 将该app注册到微信
        registerReceiver(broadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))

    }

    /**
     * 分享
     */
    private var api: IWXAPI? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    private var userType: String? = null
    val webpageUrl = "https://www.baidu.com"
    private fun share(isFriend: Boolean) {
        //初始化一个WXWebpageObject对象
        val webPage = WXWebpageObject()
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        webPage.webpageUrl = webpageUrl
        val msg = WXMediaMessage(webPage)
        msg.title = "晓方块"
        msg.description = "小小方块作用大，难题错题都靠它"
        //这里替换一张自己工程里的图片资源
        val thumb = BitmapFactory.decodeResource(resources, R.drawable.share_icon)

        msg.setThumbImage(thumb)

        //构造一个Req
        val req = SendMessageToWX.Req()

        // isFriend true targets a chat session, false the timeline.
        req.scene = if (isFriend) {
            //朋友
            SendMessageToWX.Req.WXSceneSession
        } else {
            //朋友圈
            SendMessageToWX.Req.WXSceneTimeline
        }

        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        //调用api接口发送数据到微信
        api?.sendReq(req)
    }

    override fun onPause() {
        super.onPause()
        // 只注册过一次，重复注销会抛异常
        broadcastReceiver?.let { unregisterReceiver(it) }
        // After the first pause the receiver stays unregistered, even when the page resumes, since
        // only initView registers it.
        broadcastReceiver = null
    }
}
