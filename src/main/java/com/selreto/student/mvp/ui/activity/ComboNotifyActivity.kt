/*
 * Shows the parent's combo notifications and lets one of them start a device binding by QR scan.
 * initView creates an adapter over an empty list and requests the notifications; the callback maps
 * each item into a ComboNotifyBean. A "comboNotifyBindDriverNotify" event starts the scan, asking
 * for the camera first if needed. The scan result goes to getQRDeviceInfo, its answer to
 * bindParentDevice, and a successful bind reloads the list and posts a "bindDevice" event. A
 * "comboNotifyActivityFinish" event closes the screen.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.ComboNotifyBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.QRCodeBean
import com.selreto.student.mvp.ui.adapter.ComboNotifyAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.galnelin.base.zxing.android.CaptureActivity
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

class ComboNotifyActivity : ParentBaseMvpActivity(){
    companion object {
        fun startPage(context: Context) {
            context.startActivity(Intent(context, ComboNotifyActivity::class.java))
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_combo_notify
    }

    override fun initView() {
        super.initView()

        setMode(MODE_LEFT_CENTER)
        titleText = "通知"

        findViewById<RecyclerView>(R.id.notifyList)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            val mList = mutableListOf<ComboNotifyBean>()

            // Starts with an empty list; getParentComboNotifyListListener replaces the data once
            // the request answers.
            mAdapter= ComboNotifyAdapter(mList,it.context)
            //设置分割线
            it.addItemDecoration(RecyclerViewItemDecoration(it.context,
                RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB")
            ))
            it.adapter =mAdapter
        }

        //获取通知列表
        mPresenter?.getParentComboNotifyList(UserUtil.getSecurityId())
    }

    override fun getParentComboNotifyListListener(bean: List<CommonParseBean>?) {
        super.getParentComboNotifyListListener(bean)
        bean?.let {
            val mList = mutableListOf<ComboNotifyBean>()
            for(item in it){
                // type is fixed at 1 for every server item; only the content and notifyType come
                // from the response.
                val comboNotifyBean = ComboNotifyBean(
                    notifyContent = item.notifyContent,
                    notifyType = item.notifyType,
                    type = 1
                )

                mList.add(comboNotifyBean)
            }

            mAdapter?.setNewData(mList)
        }
    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        if ("comboNotifyBindDriverNotify" == type) {
            //扫绑定设备
            activity?.let {
                // Request code 1 here must match the check in onRequestPermissionsResult, which
                // starts the scan once permission is granted.
                if (ContextCompat.checkSelfPermission(it, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(it,  arrayOf(Manifest.permission.CAMERA), 1)
                } else {
                    goScan()
                }
            }
        }else if("comboNotifyActivityFinish" == type){
            finish()
        }
    }

    /**
     * Request code 0 pairs goScan with the check in onActivityResult.
     */
    private var REQUEST_CODE_SCAN = 0
    /**
     * Extra key under which the decoded text from the scan screen is read.
     */
    private val DECODED_CONTENT_KEY = "codedContent"
    private var mAdapter: ComboNotifyAdapter? = null

    private fun goScan() {
        val intent = Intent(activity, CaptureActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_SCAN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans, other request codes and a null intent are ignored. The decoded text
        // itself may still be null and is passed on as it is.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                var content = data.getStringExtra(DECODED_CONTENT_KEY)

                Logger.i("你扫描到的内容是："+content)

                //我需要去获取设备详情信息
                mPresenter?.getQRDeviceInfo(QRCodeBean(content))
            }
        }
    }

    /**
     * 动态申请相机权限后的回调
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // shows the toast.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goScan()
            } else {
                showToast( "你拒绝了权限申请，可能无法打开相机扫码哟！")
            }
        }
    }

    /**
     * 根据二维码去获取设备的相关信息
     */
    override fun getQRDeviceInfoListener(bean: CommonParseBean?) {
        // A null lookup answer ends the flow silently. Otherwise the security id is parsed to
        // Long, becoming null if it is not numeric, and sent with the scanned device number.
        bean?.let {
            //扫码加入该设备
            mPresenter?.bindParentDevice(BindDeviceParam(
                UserUtil.getSecurityId()?.toLongOrNull(),
                it.deviceNo))
        }
    }

    override fun bindParentDeviceListener(bean: CommonParseBean?) {
        super.bindParentDeviceListener(bean)
        showToast("绑定成功")
        //获取通知列表
        mPresenter?.getParentComboNotifyList(UserUtil.getSecurityId())
        // Posted after the list reload has been requested; EventBus subscribers receive
        // "bindDevice" with four empty sources.
        EventBus.getDefault().post(
            EventBusBean(
                "bindDevice",
                "",
                "",
                "",
                ""
            )
        )

    }

    override fun destoryActivityAndRefWatch() {
    }
}
