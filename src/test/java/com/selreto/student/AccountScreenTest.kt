package com.selreto.student

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galnelin.base.utils.UserUtil
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.activity.AboutActivity
import com.selreto.student.mvp.ui.activity.ChatChoiceActivity
import com.selreto.student.mvp.ui.activity.ChoiceSchoolActivity
import com.selreto.student.mvp.ui.activity.InputSingleActivity
import com.selreto.student.mvp.ui.activity.LoginActivity
import com.selreto.student.mvp.ui.activity.MainActivity
import com.selreto.student.mvp.ui.activity.ModifyPhoneActivity
import com.selreto.student.mvp.ui.activity.SettingActivity
import com.selreto.student.mvp.ui.activity.UserInfoActivity
import com.selreto.student.mvp.ui.activity.WebContentActivity
import com.selreto.student.mvp.ui.fragment.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** JOBS.md J37-J40: personal info, changing the phone, logging out and deleting the account, the static screens. */
@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    private val s = Screen()

    @get:Rule
    val screens = Screens()

    private fun profile() = s.get<CommonParseBean>("userParentsCallbackListener") { userParents(s.me) }

    @Test
    fun anEditedNameAndClassAreSavedWhenThePersonalInfoScreenIsLeft() {
        s.login()
        // the "my" tab, under the personal info screen
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, MyFragment()).commitNow()
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().visible()
        val name = info.get().findViewById<TextView>(R.id.tvRealName)
        await { name.text.takeIf { it == profile().nickName } }
        info.get().findViewById<View>(R.id.realNameLayout).performClick()
        val input = open<InputSingleActivity>(shadowOf(info.get()).nextStartedActivity)
        input.findViewById<EditText>(R.id.etInput).setText("李四")
        input.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("李四", name.text)
        info.get().findViewById<View>(R.id.schoolLayout).touch() // the last row, below the fold
        assertEquals(ChoiceSchoolActivity::class.java.name, shadowOf(info.get()).nextStartedActivity.component!!.className)
        info.get().findViewById<View>(R.id.gradeLayout).performClick()
        for (pick in listOf(7, 3, 6)) { // 初中二年级, class C, 7班
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick)
            shadowOf(Looper.getMainLooper()).idle()
        }
        info.pause()
        await { profile().nickName.takeIf { it == "李四" } }

        // the personal info screen, opened again, shows the new class
        val grade = open<UserInfoActivity>().findViewById<TextView>(R.id.tvGradeVal)
        settles("初中二年级(C7班)") { grade.text.toString() }
    }

    @Test
    fun thePhoneIsChangedWithTheNewPhonesCode() {
        s.login()
        val setting = open<SettingActivity>()
        setting.findViewById<View>(R.id.phoneLayout).performClick()
        val modify = open<ModifyPhoneActivity>(shadowOf(setting).nextStartedActivity)
        val phone = "13" + (100000000..999999999).random()
        modify.findViewById<EditText>(R.id.etNewPhone).setText(phone)
        modify.findViewById<View>(R.id.btnGetCode).performClick()
        modify.findViewById<EditText>(R.id.etCodeNum).setText(await { smsCodes[phone] })
        modify.findViewById<View>(R.id.btnModify).performClick()
        await { modify.isFinishing.takeIf { it } }
        assertEquals(phone, setting.findViewById<TextView>(R.id.tvPhone).text)
        assertEquals(phone, profile().phone)
    }

    @Test
    fun deletingTheAccountRemovesItAndLeadsToLogin() {
        s.login()
        val token = UserUtil.getToken()
        val setting = open<SettingActivity>()
        setting.findViewById<View>(R.id.btnLogout).performClick()
        setting.findViewById<View>(R.id.btnOk).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "账号已注销" } }
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        assertEquals("", UserUtil.getToken())
        UserUtil.saveToken(token)
        assertEquals("gotoLoginPage", s.send { userParents(s.me) }.first)
    }

    @Test
    fun loggingOutForgetsTheUserAndLeadsToLogin() {
        s.login()
        val setting = open<SettingActivity>()
        setting.findViewById<View>(R.id.exitLayout).performClick()
        setting.findViewById<View>(R.id.btnOk).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        assertEquals("", UserUtil.getToken())
    }

    @Test
    fun theScreensWithoutBackendShowTheirContent() {
        s.login()
        shadowOf(s.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val main = screens.open(MainActivity::class.java)
        main.findViewById<View>(R.id.action_my).touch()
        main.findViewById<View>(R.id.aboutLayout).touch() // the last row of the "my" tab
        val next = shadowOf(main).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, next.component?.className)
        val about = open<AboutActivity>(next)
        assertTrue("关于示例学校" in texts(about.window.decorView))
        val chat = open<ChatChoiceActivity>()
        chat.findViewById<View>(R.id.teacherLayout).performClick()
        assertEquals("老师消息", ShadowToast.getTextOfLatestToast())
        val web = Intent().putExtra(WebContentActivity.WEB_URL_KEY, "https://example.com/").putExtra(WebContentActivity.WEB_TITLE, "用户协议")
        assertTrue("用户协议" in texts(open<WebContentActivity>(web).window.decorView))
    }
}

