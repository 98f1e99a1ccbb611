/*
 * Covers four flows: logging in with an SMS code, the splash screen's silent login with a stored
 * phone, the first profile through city, residential area and form, and the offline tip after the
 * login screen resumes. Each screen is opened from the intent the previous one started, so extras
 * pass along as they do in the app. fillProfile and the Screens rule are shared with other tests.
 * The rule records each activity it builds and destroys them all, newest first, after each test.
 */
package com.selreto.student

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnelin.base.utils.UserUtil
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.activity.ChoiceCityActivity
import com.selreto.student.mvp.ui.activity.ChoiceSubdistrictActivity
import com.selreto.student.mvp.ui.activity.FillUserInfoActivity
import com.selreto.student.mvp.ui.activity.LoginActivity
import com.selreto.student.mvp.ui.activity.MainActivity
import com.selreto.student.mvp.ui.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** J2-J4: logging in with an SMS code, the silent login at launch, and the first-time profile. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val screens = Screens()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = screens.open(cls, intent)

    /** The screen that [from] started next, once it has started one. */
    private fun next(from: Activity): Intent = await { shadowOf(from).nextStartedActivity }

    @Test
    fun smsCodeLogsANewStudentInAndLeadsToTheCityChoice() {
        // Starts the backend directly, since no Screen logs in here.
        Backend.start()
        val login = open(LoginActivity::class.java)
        // "13" plus nine random digits makes an 11-digit phone. A phone with no account yet makes
        // the login create a new student, who then goes on to the city choice.
        val phone = "13" + (100000000..999999999).random()
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<TextView>(R.id.btnGetCode).performClick()
        // The code is read from what the backend recorded for this phone, once the request has
        // reached it.
        login.findViewById<EditText>(R.id.etCode).setText(await { smsCodes[phone] })
        assertEquals("验证码发送成功", await { ShadowToast.getTextOfLatestToast() })
        login.findViewById<TextView>(R.id.btnLogin).performClick()

        assertEquals(ChoiceCityActivity::class.java.name, next(login).component?.className)
        assertEquals(phone, UserUtil.getPhone())
        val user = Screen().get<CommonParseBean>("userParentsCallbackListener") { userParents(UserUtil.getSecurityId()) }
        assertEquals(phone, user.phone)
    }

    @Test
    fun aStoredPhoneLogsInSilentlyAtLaunch() {
        val s = Screen()
        s.login()
        // Sets grade 3 on the server, keeps the user id, empties the token and marks the guide as
        // seen. The splash must then skip the guide, log in again from the stored phone and reload
        // the profile.
        s.get<Any?>("modifyUserInfoListener") { modifyUserInfo(UserUtil.getPhone(), mapOf("grade" to 3)) }
        UserUtil.saveUserId(s.get<CommonParseBean>("userParentsCallbackListener") { userParents(s.me) }.userId)
        UserUtil.saveToken("")
        s.context.getSharedPreferences("guidePage", Context.MODE_PRIVATE).edit().putString("guideTag", "1").commit()

        val splash = open(SplashActivity::class.java)
        // Three seconds of looper time let the splash's delay pass, as on a first run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, next(splash).component?.className)
        assertFalse(UserUtil.getToken().isNullOrEmpty())
        assertEquals(3, UserUtil.getGrade())
    }

    @Test
    fun firstProfileGoesFromCityThroughResidentialAreaToTheForm() {
        val s = Screen()
        s.login()
        val city = open(ChoiceCityActivity::class.java, Intent().putExtra("from", "1"))
        tap(city.findViewById(R.id.recycler), 0) // 北京市
        // The area screen is built from the intent the city screen started, so whatever that
        // intent passes reaches it.
        val area = open(ChoiceSubdistrictActivity::class.java, next(city))
        val places = area.findViewById<RecyclerView>(R.id.recycler)
        // The areas load from the server; a tap made before the list has items would find no row.
        await { places.adapter?.itemCount?.takeIf { it > 0 } }
        tap(places, 0)

        assertEquals(MainActivity::class.java.name, fillProfile(open(FillUserInfoActivity::class.java, next(area))).component?.className)

        val user = s.get<CommonParseBean>("userParentsCallbackListener") { userParents(s.me) }
        // Checks what the server stored: the form's name, grade 3, class "B,5", sex M, the code of
        // the city picked in row 0, and the area name kept on the device.
        assertEquals(listOf("李雷", 3, "B,5", "M", "110100", UserUtil.getSubdistrict()!!),
            listOf(user.realName, user.grade, user.clazz, user.sex, user.cityCode, user.villageName))
    }

    @Test
    fun theOfflineTipShowsOnTheLoginScreenAfterTheStudentComesBackToIt() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible()
        login.pause().resume() // away to another app and back
        // With no active network, the connectivity broadcast tells the screen it is offline. The
        // tip must appear even after the pause and resume above.
        shadowOf(login.get().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        login.get().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // The tip is a view added to the window manager, not to the layout, so the window's views
        // are searched for its text.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(login.get().windowManager).views.map { (it as? TextView)?.text?.toString() }
        assertTrue("windows: $windows", "网络连接失败，请检查网络" in windows)
        login.destroy()
    }

    /** Taps row [position] of [list] as a finger would, so that the screen's row-touch listener sees it. */
    private fun tap(list: RecyclerView, position: Int) = await {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // lets the list lay out its rows
        list.findViewHolderForAdapterPosition(position)?.itemView
    }.touch()
}

/** Fills in the first profile as a new student does (李雷, 小学三年级, class B, 5班) and submits it; returns the screen that it starts. */
fun fillProfile(form: FillUserInfoActivity): Intent {
    form.findViewById<EditText>(R.id.etUsername).setText("李雷")
    form.findViewById<View>(R.id.gradeLayout22).performClick()
    // Three list dialogs open one after another. Picking items 2, 2 and 4, idling after each so
    // the next dialog opens, gives grade 3 and class "B,5", as the profile test reads back.
    for (pick in listOf(2, 2, 4)) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pick)
        shadowOf(Looper.getMainLooper()).idle()
    }
    form.findViewById<TextView>(R.id.btnSubmit).performClick()
    return await { shadowOf(form).nextStartedActivity }
}

/** Starts activities as the app does and destroys them after the test, so that none stays on the EventBus. */
class Screens : ExternalResource() {
    private val opened = mutableListOf<ActivityController<*>>()

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().visible().get()

    /**
     * Reversed so the newest activity is destroyed first, before any screen that may have opened
     * it.
     */
    override fun after() = opened.reversed().forEach { it.destroy() }
}
