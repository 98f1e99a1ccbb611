/*
 * Runs the launch screen: a 2-second fade-in on the root layout, and when it ends the screen
 * either routes at once or first re-authenticates a stored phone. Re-authentication sends the
 * phone and an MD5 of user id, "P" and phone to authPhone2. That reply saves the token and ids and
 * triggers userParents, whose reply saves the user and routes. jumpToMain picks the next screen
 * from the guide flag, token and grade, in that order, while any default message sends the user to
 * login.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.LoginParam2
import com.galnelin.base.utils.Md5
import com.galnelin.base.utils.UserUtil
import com.tinkerpatch.sdk.TinkerPatch
import kotlinx.android.synthetic.main.activity_splash.*

/**
 * @description：欢迎页
 */
class SplashActivity : ParentBaseMvpActivity() {

    override fun attachLayoutRes(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {}

    override fun initView() {
        super.initView()
        setMode(MODE_NONE)
        // Asks TinkerPatch for a patch update before the fade begins.
        TinkerPatch.with().fetchPatchUpdate(true);

        // Opacity rises from 0.3 to full over the 2000 ms set below.
        alphaAnimation = AlphaAnimation(0.3f,1f);
        alphaAnimation?.apply {
            duration = 2000
            setAnimationListener(object : Animation.AnimationListener{
                override fun onAnimationRepeat(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // A missing or empty phone skips the network and routes on local data alone.
                    if (UserUtil.getPhone() == null || UserUtil.getPhone().isNullOrEmpty()) {
                        jumpToMain()
                    } else {
                        // For user id 12 and phone 555 the hashed source is "12P555".
                        val source = UserUtil.getUserId().toString() + "P" + UserUtil.getPhone()
                        val md5Str = Md5().md5Decode32(source)

                        val loginParam = LoginParam2(
                            phone = UserUtil.getPhone(),
                            md5 = md5Str
                        )
                        mPresenter?.authPhone2(loginParam)
                    }
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
        }

        root_layout.startAnimation(alphaAnimation)
    }

    fun jumpToMain() {
        // The guide shows when its flag is missing or empty, then login when no token exists, then
        // main when the grade is above zero; a null grade counts as 0 and leads to city choice.
        val sp = getSharedPreferences("guidePage", Context.MODE_PRIVATE)
        val guideTag = sp.getString("guideTag", "")
        val intent: Intent
        if (guideTag.isNullOrEmpty()) {
            intent = Intent(this, GuideActivity::class.java)
        } else if (UserUtil.getToken().isNullOrEmpty()) {
            intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("from", "1")
        } else if ((UserUtil.getGrade() ?: 0) > 0) {
            intent = Intent(this, MainActivity::class.java)
            intent.putExtra("from", "1")
        } else {
            intent = Intent(this, ChoiceCityActivity::class.java)
            intent.putExtra("from", "1")
        }
        alphaAnimation?.cancel()
        startActivity(intent)
        // Finishing keeps Back from returning to the splash.
        finish()
    }

    var alphaAnimation: AlphaAnimation?=null
    override fun onDestroy() {
        super.onDestroy()
        alphaAnimation=null
    }

    override fun authPhone2Listener(data: CommonParseBean?) {
        // With null data nothing is saved and no route is taken from here.
        if (data != null) {
            val userInfo = data.userInfo
            data.token?.let { UserUtil.saveToken(it) }
            if (userInfo != null) {
                // realId is saved only when present; the other fields are saved as received.
                userInfo.realId?.let { UserUtil.saveSecurityId(it) }
                UserUtil.saveParentId(userInfo.parentId)
                UserUtil.saveUserCode(userInfo.code)
                UserUtil.savePhone(userInfo.phone)
            }
            // Uses the id just saved, or the earlier stored one when realId was null.
            mPresenter?.userParents(UserUtil.getSecurityId().toString())
        }
    }


    override fun showDefaultMsg(msg: String) {
        super.showDefaultMsg(msg)
        // Any message reaching this override ends the splash at LoginActivity, at whatever stage
        // it arrives.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun userParentsCallbackListener(data: CommonParseBean?) {
        super.userParentsCallbackListener(data)
        if (data != null) {
            // jumpToMain then reads the UserUtil values updated during this flow.
            saveUser(data)
            jumpToMain()
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun start() {

    }

    override fun enableNetworkTip(): Boolean {
        return false
    }

}
