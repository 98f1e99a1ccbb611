package com.selreto.student.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.mvp.ui.activity.AboutActivity
import com.selreto.student.mvp.ui.activity.BuyProductActivity
import com.selreto.student.mvp.ui.activity.BuyVipActivity
import com.selreto.student.mvp.ui.activity.ChatChoiceActivity
import com.selreto.student.mvp.ui.activity.ComboBuyActivity
import com.selreto.student.mvp.ui.activity.MyDeviceActivity
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.activity.SettingActivity
import com.selreto.student.mvp.ui.activity.UserInfoActivity
import com.galnelin.base.utils.ImageLoader
import com.galnelin.base.utils.UserUtil

/**
 * The "my" tab: the user's name and photo, and the entries to the user's own screens.
 */
class MyFragment : ParentFragment() {

    companion object {
        fun getInstance(): MyFragment {
            return MyFragment()
        }
    }

    override fun attachLayoutRes(): Int = R.layout.fragment_my

    override fun initView(view: View) {
        super.initView(view)
        val entries = mapOf(
            R.id.userInfoLayout to UserInfoActivity::class.java,
            R.id.myDeviceLayout to MyDeviceActivity::class.java,
            R.id.comboLayout to ComboBuyActivity::class.java,
            R.id.vipLayout to BuyVipActivity::class.java,
            R.id.buyProductLayout to BuyProductActivity::class.java,
            R.id.chatLayout to ChatChoiceActivity::class.java,
            R.id.settingLayout to SettingActivity::class.java,
            R.id.aboutLayout to AboutActivity::class.java
        )
        for ((id, screen) in entries) {
            view.findViewById<View>(id).setOnClickListener { startActivity(Intent(activity, screen)) }
        }
        loadUser()
    }

    private fun loadUser() {
        UserUtil.getSecurityId()?.let { mPresenter?.userParents(it) }
    }

    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        bean?.let {
            requireView().findViewById<TextView>(R.id.tvName).text = it.nickName
            showHead(it.imageKey)
        }
    }

    private fun showHead(imageKey: String?) {
        if (imageKey.isNullOrEmpty()) return
        val context = context ?: return
        ImageLoader.load(context, Constant.BASE_IMAGE_URL + imageKey, requireView().findViewById<ImageView>(R.id.headImg), R.drawable.error_default)
    }

    /**
     * UserInfoActivity posts the new name, ChoicePicActivity the new photo's key, and on leaving UserInfoActivity
     * "modifyUserInfo" with its changes as "key:value" pairs (a class "B$$5" stands for "B,5"), which are saved here.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        when (type) {
            "nickName" -> source?.let { requireView().findViewById<TextView>(R.id.tvName).text = it }
            "modifyHeadPic" -> showHead(source)
            "modifyUserInfo" -> source?.let { changes ->
                val params = changes.split(",").associate { it.substringBefore(":") to it.substringAfter(":").replace("$$", ",") }
                mPresenter?.modifyUserInfo(UserUtil.getPhone(), params)
            }
        }
    }

    override fun modifyUserInfoListener(bean: CommonParseBean?) = loadUser()
}
