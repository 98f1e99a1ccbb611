/*
 * Shows the bound device's number and bind date, lets the user pick one of two question-bank match
 * modes, toggle three helper switches, and unbind the device. initView wires the mode and unbind
 * clicks and requests the device record. getProblemNewestByIdListener fills the screen from that
 * record, then attaches the switch listeners. The three boolean fields mirror the switch states,
 * so aiHelperStatus can show the AI helper section whenever any switch is on. Each user change
 * goes out through operateQuestionBankConfig as a config type plus a value, and unbinding posts an
 * "unbindDevice" event before closing the page.
 */
package com.selreto.student.mvp.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.activity_my_device.*
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 我的晓方块
 */
class MyDeviceActivity :ParentBaseMvpActivity() {

    /**小圆*/
    private var isXiaoYuan = false
    /**学霸*/
    private var isXueBa = false
    /**学而思*/
    private var isXueErSi = false
    /**题库匹配方式*/
    private var qbMatchFlag = 1

    override fun attachLayoutRes(): Int = R.layout.activity_my_device

    override fun initView() {
        super.initView()
        mode = MODE_LEFT_CENTER
        titleText = "我的晓方块"
        showDivider()

        // Both mode buttons swap the highlight background and selected icon between the two rows,
        // then send config type 1 with the new flag. Nothing is sent when UserUtil.getSecurityId()
        // returns null, but the highlight still changes.
        onlyThought.setOnClickListener {
            //只给思路
            qbMatchFlag = 2
            onlyThought.setBackgroundResource(R.drawable.icon_my_device_item_bg)
            iconThought.setImageResource(R.drawable.icon_xiao_selected)

            answerThought.setBackgroundColor(Color.WHITE)
            iconAnswerThought.setImageResource(R.drawable.icon_xiao_normal)
            UserUtil.getSecurityId()?.let { mPresenter?.operateQuestionBankConfig(it,1,qbMatchFlag) }
        }
        answerThought.setOnClickListener {
            //给出答案和思路
            qbMatchFlag = 1
            onlyThought.setBackgroundColor(Color.WHITE)
            iconThought.setImageResource(R.drawable.icon_xiao_normal)

            answerThought.setBackgroundResource(R.drawable.icon_my_device_item_bg)
            iconAnswerThought.setImageResource(R.drawable.icon_xiao_selected)
            UserUtil.getSecurityId()?.let { mPresenter?.operateQuestionBankConfig(it,1,qbMatchFlag) }
        }
        // The unbind request goes out only after the user confirms the dialog; its result arrives
        // in unbindCtqListener.
        btnUnbind.setOnClickListener {
            XPopup.Builder(mContext)
                .asConfirm("操作提示","解绑该设备将无法查看”晓方块“模块，您确定要解绑吗？",object :OnConfirmListener{
                    override fun onConfirm() {
                        UserUtil.getSecurityId()?.let { mPresenter?.unbindCtq(it) }
                    }
                })
                .show()
        }

        // The result of this request drives getProblemNewestByIdListener; without a security id
        // the device fields and switches are never filled.
        UserUtil.getSecurityId()?.let { mPresenter?.getProblemNewestById(it) }
    }

    override fun operateQuestionBankConfigListener(bean: Boolean?) {
        super.operateQuestionBankConfigListener(bean)
        // The same toast follows every config result delivered here, whichever config type was
        // sent.
        showToast("切换成功")
    }

    @SuppressLint("SetTextI18n")
    override fun getProblemNewestByIdListener(bean: CommonParseBean?) {
        // A null record leaves the page unchanged and attaches no switch listeners.
        bean?.let {
            // bindTime is read as epoch milliseconds in the device's default time zone, e.g. 0
            // shows as 1970-01-01 00:00:00 under UTC.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") //这里的日期是想要转成的格式
            deviceNum.text = "设 备 号：${it.derver}"
            bindDate.text = "绑定日期：${sdf.format(Date(it.bindTime))}"
            btnXueBa.isChecked = it.xuebjOnOff ==1
            btnXiaoYuan.isChecked = it.xiaoyOnOff ==1
            btnXueErSi.isChecked = it.xuersiOnOff == 1

            // The mirrors start equal to the switch states, so the listeners below can tell a user
            // change from the initial state.
            isXueBa  = it.xuebjOnOff ==1
            isXiaoYuan  = it.xiaoyOnOff ==1
            isXueErSi = it.xuersiOnOff == 1
            //题库匹配标志 1-答案+思路，2-只给思路
            qbMatchFlag = it.qbMatchConfig
            aiHelperStatus()
            // A qbMatchConfig other than 1 or 2 leaves both rows as the layout draws them, while
            // qbMatchFlag still takes that value.
            if (it.qbMatchConfig == 1){
                //选择的是答案+思路
                onlyThought.setBackgroundColor(Color.WHITE)
                iconThought.setImageResource(R.drawable.icon_xiao_normal)

                answerThought.setBackgroundResource(R.drawable.icon_my_device_item_bg)
                iconAnswerThought.setImageResource(R.drawable.icon_xiao_selected)

            }else if (it.qbMatchConfig == 2){
                //选择的是只给思路
                onlyThought.setBackgroundResource(R.drawable.icon_my_device_item_bg)
                iconThought.setImageResource(R.drawable.icon_xiao_selected)

                answerThought.setBackgroundColor(Color.WHITE)
                iconAnswerThought.setImageResource(R.drawable.icon_xiao_normal)
            }

            // These listeners are attached only after isChecked is set above, so filling the
            // screen sends no config calls. Each listener sends only when the new state differs
            // from its mirror: type 3 here, 2 for btnXueBa, 4 for btnXueErSi, with value 1 for on
            // and 0 for off. A later record replaces these listeners.
            btnXiaoYuan.setOnCheckedChangeListener { view, isChecked ->
                if (isXiaoYuan != isChecked){
                    isXiaoYuan = isChecked
                    aiHelperStatus()
                    UserUtil.getSecurityId()?.let { mPresenter?.operateQuestionBankConfig(it,3,if (isChecked) 1 else 0) }
                }
            }

            btnXueBa.setOnCheckedChangeListener { view, isChecked ->
                if (isXueBa != isChecked){
                    isXueBa = isChecked
                    aiHelperStatus()
                    UserUtil.getSecurityId()?.let { mPresenter?.operateQuestionBankConfig(it,2,if (isChecked) 1 else 0) }
                }
            }

            btnXueErSi.setOnCheckedChangeListener { view, isChecked ->
                if (isXueErSi != isChecked){
                    isXueErSi = isChecked
                    aiHelperStatus()
                    UserUtil.getSecurityId()?.let { mPresenter?.operateQuestionBankConfig(it,4,if (isChecked) 1 else 0) }
                }
            }
        }
    }

    /**
     * AI辅导的状态
     */
    private fun aiHelperStatus(){
        // GONE rather than INVISIBLE, so the section takes no space when all three switches are
        // off.
        aiHelper.visibility = if (isXiaoYuan || isXueBa || isXueErSi) View.VISIBLE else View.GONE
    }

    /**
     * 解绑设备的回调
     */
    override fun unbindCtqListener(jsonObj: String?) {
        super.unbindCtqListener(jsonObj)
        // Other subscribers learn of the unbinding through the "unbindDevice" tag, and the page
        // closes right after posting.
        EventBus.getDefault().post(EventBusBean("unbindDevice","",null,null,null))
        finish()
    }

    /**
     * Left empty, so this page shows no loading indicator for its requests.
     */
    override fun showLoading() {

    }

    companion object {
        /**
         * Passes no extras; all data is fetched in initView.
         */
        fun startPage(context: Context) {
            val intent = Intent(context, MyDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
