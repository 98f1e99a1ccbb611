/*
 * Checks the main screen and the QR code screen under Robolectric. It covers an update that is
 * offered, downloaded and handed to the installer, and the home's bind prompt, class and subject
 * tiles. It also covers the my tab's name, the unread badge in both answer orders, and a QR code
 * decoded back with ZXing. Each test logs in and sets server data through Screen or otherSide
 * before opening a screen, and the Screens rule destroys every opened activity afterwards.
 */
package com.selreto.student

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galnelin.base.utils.AppUtils
import com.galnelin.base.utils.UserUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.galnelin.base.http.bean.EventBusBean
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.mvp.ui.activity.MainActivity
import com.selreto.student.mvp.ui.activity.MyTwoCodeActivity
import com.selreto.student.mvp.ui.activity.TopicListActivity
import com.selreto.student.mvp.ui.adapter.SubjectAdapter
import com.selreto.student.mvp.ui.fragment.SmallSquareFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** J5-J7: the update check, the home dashboard with its "my" tab, and the student's QR code. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val s = Screen()

    @get:Rule
    val screens = Screens()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = screens.open(cls, intent)

    /** The text of view [id] once the screen has filled it in. */
    private fun Activity.text(id: Int): String = await { findViewById<TextView>(id)?.text?.toString()?.ifEmpty { null } }

    @Test
    fun aNewerVersionIsOfferedThenDownloadedAndInstalled() {
        s.login()
        val installed = AppUtils.getVerCode(s.context)
        // A version code one above the installed one makes the app treat this version as newer.
        // The update text is URL-encoded because it travels in the query.
        otherSide("other/version/STUDENT_ANDROID?versionCode=${installed + 1}&versionName=1.1.0&updateContent=" + URLEncoder.encode("错题导出支持Word格式", "UTF-8"))
        val crashes = mutableListOf<Throwable>() // what would close the app on a phone
        // Exceptions are collected here instead of ending the run, so any crash on the download or
        // install path shows up in the last assertion.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val main = open(MainActivity::class.java)
            assertEquals("错题导出支持Word格式", main.text(R.id.tvContent))
            main.findViewById<View>(R.id.btnUpdate).touch()
            // installing from unknown sources isn't allowed yet: the app asks the settings screen for it
            val settings = await { shadowOf(main).nextStartedActivityForResult?.intent?.takeIf { it.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES } }
            // Answering OK as the settings screen would lets the app go on to the install.
            shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null)
            val install = await { shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("student_android-1.1.0.apk", install.data!!.lastPathSegment)
            // Reads the downloaded file back through the content resolver, as an installer would,
            // and checks for the zip signature PK. A file of four bytes or fewer fails.
            val apk = s.context.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() }
            assertTrue("an APK is a zip", apk.size > 4 && apk[0] == 'P'.code.toByte() && apk[1] == 'K'.code.toByte())
            assertNull("the popup closed", main.findViewById<View>(R.id.apkTitle))
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            // Clearing the handler in finally keeps it off the thread for later tests, even when
            // an assertion failed.
            Thread.currentThread().uncaughtExceptionHandler = null
            otherSide("other/version/STUDENT_ANDROID?versionCode=$installed&versionName=1.0") // the installed one is the newest again
        }
    }

    @Test
    fun homeShowsBindStatusSubjectsAndClassAndTheMyTabTheName() {
        s.login()
        // Grade 8 and clazz ",3" come back as 初中二年级(3班), so the part after the comma becomes the
        // class number.
        s.get<Any?>("modifyUserInfoListener") { modifyUserInfo(UserUtil.getPhone(), mapOf("grade" to 8, "clazz" to ",3", "nickName" to "小明")) }
        val main = open(MainActivity::class.java)
        assertEquals("请用家长端扫码绑定学生端", main.text(R.id.gotoBindText))
        assertEquals("初中二年级(3班)", main.text(R.id.tvGrade))
        val grid = main.findViewById<ViewPager>(R.id.subjectGrid)
        // The adapter's pages of tiles are flattened to one list, and an empty list keeps the wait
        // going. The order is 未整理 and 已拆题, then the five subjects, then 新增.
        val tiles = await { (grid.adapter as? SubjectAdapter)?.datas?.flatten()?.ifEmpty { null } }.map { it.subjectName }
        assertEquals(listOf("未整理", "已拆题", "语文", "数学", "英语", "物理", "化学", "新增"), tiles)
        assertNull("the newest version is the installed one: no update popup", main.findViewById<View>(R.id.apkTitle))

        // Selecting this item switches to the my tab, whose name view shows the nickName set at
        // the start.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_my
        assertEquals("小明", main.text(R.id.tvName))
    }

    @Test
    fun aBoundStudentsTileOpensItsSubjectAndTheBadgeShowsOnlyUnread() {
        val me = s.login()
        // Binding a device code with a random four-digit suffix is what turns the fragment's
        // bindStatus to "1".
        s.get<Any?>("bindParentDeviceListener") { bindParentDevice(BindDeviceParam(me.toLong(), "CTQ" + (1000..9999).random())) }
        val main = open(MainActivity::class.java)
        // The fragment is looked up by its tag so that its listeners can be called directly, in an
        // order the test chooses.
        val square = main.supportFragmentManager.findFragmentByTag("square") as SmallSquareFragment
        await { square.bindStatus?.takeIf { it == "1" } }
        main.text(R.id.tvGrade) // the profile, the last of the home's first answers
        // answers in the order that showed a badge without unread: the count (0), then the bind state
        square.searchDynamicCountListener(s.get("searchDynamicCountListener") { searchDynamicCount(me) })
        square.parentBindDeviceListener(s.get("parentBindDeviceListener") { parentBindDerver(me) })
        assertEquals(View.GONE, main.findViewById<View>(R.id.newMsgCount).visibility)

        // a subject added on the subject screen: the tiles answer again, after the bind state
        EventBus.getDefault().post(EventBusBean("createSubject", "", null, null, null))
        val grid = main.findViewById<ViewPager>(R.id.subjectGrid)
        // Advances one frame per try until the first grid page's list has a 数学 row, then touches
        // that row.
        await { frame(); grid.getChildAt(0)?.findViewById<RecyclerView>(R.id.subjectRecycler)?.row("数学") }.touch()
        val topics = shadowOf(main).nextStartedActivity
        assertEquals(TopicListActivity::class.java.name, topics.component?.className)
        assertEquals("数学", topics.getStringExtra("subjectName"))
    }

    @Test
    fun anUnboundStudentsHomeShowsNoBadgeForUnreadEntriesInEitherAnswerOrder() {
        val me = s.login()
        val id = s.addProblem()
        // Two comments from another user on the student's problem make the unread count 2 while
        // the student stays unbound, as the assertion below confirms.
        repeat(2) { otherSide("other/comment/T/8001?problemId=$id&textContent=" + URLEncoder.encode("再想想", "UTF-8")) }
        val main = open(MainActivity::class.java)
        val square = main.supportFragmentManager.findFragmentByTag("square") as SmallSquareFragment
        val unbound = s.get<String?>("parentBindDeviceListener") { parentBindDerver(me) }
        val unread = s.get<Int?>("searchDynamicCountListener") { searchDynamicCount(me) }
        assertEquals("0" to 2, unbound to unread)
        // The first pass feeds the bind state and then the count; the second pass feeds the count
        // and then the bind state. The badge must stay hidden in both passes because the student
        // is unbound.
        for (first in listOf(true, false)) {
            if (first) square.parentBindDeviceListener(unbound)
            square.searchDynamicCountListener(unread)
            if (!first) square.parentBindDeviceListener(unbound)
            assertEquals(View.GONE, main.findViewById<View>(R.id.newMsgCount).visibility)
        }
    }

    @Test
    fun myQrCodeCarriesMyIdAndShowsMyProfile() {
        val me = s.login()
        s.get<Any?>("modifyUserInfoListener") { modifyUserInfo(UserUtil.getPhone(), mapOf("realName" to "韩梅梅")) }
        // userType S opens the student's own code. That page shows the phone and the realName
        // taken from the server profile.
        val page = open(MyTwoCodeActivity::class.java, Intent().putExtra("userType", "S"))
        assertEquals(UserUtil.getPhone(), page.text(R.id.mobile))
        assertEquals("韩梅梅", page.text(R.id.nickName))

        val code = await { (page.findViewById<ImageView>(R.id.imgCode).drawable as? BitmapDrawable)?.bitmap }
        // Copies the bitmap's ARGB pixels into an array for ZXing. decode throws if it finds no QR
        // code, which fails the test.
        val pixels = IntArray(code.width * code.height).also { code.getPixels(it, 0, code.width, 0, 0, code.width, code.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(code.width, code.height, pixels)))).text
        // Only the studentId parameter is required; the whole decoded text serves as the failure
        // message.
        assertTrue(text, text.contains("studentId=$me"))
    }
}
