/*
 * Drives the settings screen: it shows the stored phone number, opens the phone-change screen, and
 * offers sign-out and account-deletion confirmations through one shared ExitLoginPopupView field.
 * Sign-out clears local user data and opens LoginActivity straight from the popup. Deletion
 * instead asks the presenter through authWritenOff and clears data only when authWritenOffListener
 * reports success. An event bus message typed modifyPhone rereads the phone from UserUtil into the
 * label.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.selreto.student.R
import com.selreto.student.mvp.widget.ExitLoginPopupView
import com.galnelin.base.ext.showToast
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.orhanobut.logger.Logger
import com.suke.widget.SwitchButton
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * @description：设置
 */
class SettingActivity : ParentBaseMvpActivity() {
    override fun attachLayoutRes(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        super.initData()
        setMode(MODE_LEFT_CENTER)
        setTitleText("设置")
        showDivider()
        tvPhone.text = UserUtil.getPhone()
        // The switch is turned on before its listener is attached, so this initial state is not
        // logged; later changes are only logged and not stored.
        btnSwitch.toggle(true)
        btnSwitch.setOnCheckedChangeListener { view, isChecked ->
            Logger.i("isChecked= $isChecked")
        }
        phoneLayout.setOnClickListener {
            val intent = Intent(this, ModifyPhoneActivity::class.java)
            // The label's current text, not a fresh UserUtil read, is handed over under the key
            // phoneStr.
            intent.putExtra("phoneStr", tvPhone.text.toString())
            startActivity(intent)
        }
        messageLayout.setOnClickListener {

        }
        exitLayout.setOnClickListener {
            activity?.let {
                // Each tap builds a new popup and overwrites exitPopup; the click handler reads
                // the field when clicked, so it dismisses whichever popup was built last.
                exitPopup = ExitLoginPopupView(it).apply {
                    setListener(object : ExitLoginPopupView.ClickListener {
                        override fun exitClick() {
                            exitPopup?.dismiss()
                            // Data is cleared before LoginActivity starts, so the login screen
                            // finds no stored user; this activity itself is not finished here.
                            UserUtil.clearAllData()
                            startActivity(Intent(activity, LoginActivity::class.java))
                        }
                    })
                }
            }
            exitPopup?.let {
                it.setContent("退出后您将无法接收晓方块上传的错难题图片哦，确认要退出吗？")
            }
            exitPopup?.let {
                it.setOKLabel("确认退出")
            }
            XPopup.Builder(activity).asCustom(exitPopup).show()

        }
        btnLogout.setOnClickListener {
            activity?.let {
                exitPopup = ExitLoginPopupView(it).apply {
                    setListener(object : ExitLoginPopupView.ClickListener {
                        override fun exitClick() {
                            // Only the request is sent here; local data stays until the
                            // presenter's reply reaches authWritenOffListener.
                            mPresenter?.authWritenOff(UserUtil.getPhone())
                            exitPopup?.dismiss()
                        }
                    })
                }
            }
            exitPopup?.let {
                it.setContent("注销后您的账号，套餐，晓方块以及晓币等相关信息都将清空，确认要注销账号吗？")
            }
            exitPopup?.let {
                it.setOKLabel("确认注销")
            }
            XPopup.Builder(activity).asCustom(exitPopup).show()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    // Shared by the sign-out and deletion buttons, so it holds only the most recently built popup.
    var exitPopup: ExitLoginPopupView? = null

    override fun onEventBus(type: String?, id: String?, title: String?, key: String?, url: String?) {
        super.onEventBus(type, id, title, key, url)
        if ("modifyPhone" == type) {
            tvPhone.text = UserUtil.getPhone()
        }
    }

    override fun authWritenOffListener(phone: Boolean?) {
        super.authWritenOffListener(phone)
        // Only an explicit true clears data and opens login; false or null leaves the user signed
        // in with no message from this method.
        if (phone == true) {
            UserUtil.clearAllData()
            startActivity(Intent(activity, LoginActivity::class.java))
            showToast("账号已注销")
        }
    }
}
