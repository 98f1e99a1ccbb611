/*
 * Exercises the butler page, a teacher's profile and headmaster binding under Robolectric. The
 * butler tests read the page's rows straight from its HeadmasterAdapter through rows(), and wait
 * on the hmName list of the type-4 rows before and after each filter. Setup goes through UserUtil:
 * a headmaster id and a position are saved before the page opens. One test instead gets the
 * headmaster id only from an approval made through otherSide, which the home screen picks up on
 * resume. The binding test follows the gotoBind label and the list's sections through applying and
 * cancelling.
 */
package com.selreto.student

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnelin.base.utils.UserUtil
import com.selreto.student.api.BindHeadmasterBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.TeacherDetailBean
import com.selreto.student.mvp.ui.activity.BindHeadmasterActivity
import com.selreto.student.mvp.ui.activity.MainActivity
import com.selreto.student.mvp.ui.activity.MyChamberlaineActivity
import com.selreto.student.mvp.ui.activity.TeacherDetailActivity
import com.selreto.student.mvp.ui.activity.TeacherFilterActivity
import com.selreto.student.mvp.ui.adapter.HeadmasterAdapter
import com.selreto.student.mvp.ui.adapter.TeacherDetailAdapter
import com.selreto.student.mvp.ui.fragment.SmallSquareFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** J25 the learning butler, J26 a teacher's profile, J27 applying to bind a headmaster. */
@RunWith(RobolectricTestRunner::class)
class TeacherTest {
    private val s = Screen()

    /**
     * Casts each adapter item to BindHeadmasterBean. The tests filter by itemTypes, where 4 marks
     * the rows whose names are compared.
     */
    private fun MyChamberlaineActivity.rows() =
        (findViewById<RecyclerView>(R.id.recyclerCh).adapter as HeadmasterAdapter).data.map { (it as BindHeadmasterBean) }

    @Test
    fun butlerShowsTheHeadmasterAndHisTeachersAndFiltersThem() {
        s.login()
        // The headmaster id and position are stored before the page opens. Without them the page
        // shows only the rows of types 1 and 7, as the unbound test checks.
        UserUtil.saveSecurityHmId("7001")
        UserUtil.saveLatitude(39.9087f)
        UserUtil.saveLongitude(116.3975f)
        val page = open<MyChamberlaineActivity>()
        // Two type-4 rows before any filter, while the first row overall is the headmaster's.
        await { page.rows().filter { it.itemTypes == 4 }.map { it.hmName }.takeIf { it.size == 2 } }
        assertEquals("王校长", page.rows()[0].hmName)

        val list = page.findViewById<RecyclerView>(R.id.recyclerCh)
        fun openFilter(): TeacherFilterActivity {
            // Row 3 may be off screen, so the list scrolls there first and the view holder is
            // awaited before its topCard is clicked.
            list.scrollToPosition(3)
            await { list.findViewHolderForAdapterPosition(3) }.itemView.findViewById<View>(R.id.topCard).performClick()
            // The start of the filter screen is awaited as well, not read once.
            return open(await { shadowOf(page).nextStartedActivity })
        }
        // 首次上课时间: the date and time dialogs' OK pick now, after 李老师's first lesson (2026-09) and before 张老师's (2030-09)
        val byTime = openFilter()
        byTime.findViewById<View>(R.id.firstTimeLayout).touch()
        repeat(2) { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).touch() }
        byTime.findViewById<View>(R.id.btnOk).touch()
        await { page.rows().filter { it.itemTypes == 4 }.map { it.hmName }.takeIf { it == listOf("李老师") } }

        val filter = openFilter()
        // A new filter screen is opened, and Reset first brings both rows back, so the level
        // filter starts from no time filter.
        filter.findViewById<View>(R.id.btnReset).touch()
        await { page.rows().filter { it.itemTypes == 4 }.map { it.hmName }.takeIf { it.size == 2 } }
        tap(filter.findViewById(R.id.teacherLevel), 1) // 认证 老师
        filter.findViewById<View>(R.id.btnOk).touch()
        await { page.rows().filter { it.itemTypes == 4 }.map { it.hmName }.takeIf { it == listOf("李老师") } }
        // OK also finishes the filter screen.
        assertTrue(filter.isFinishing)
    }

    @Test
    fun anApprovalReachesTheButlerAfterTheStudentReturnsToTheHome() {
        s.bindDevice()
        UserUtil.saveLatitude(39.9087f)
        UserUtil.saveLongitude(116.3975f)
        // The parent's bind request goes through the Screen, and the newest application's
        // securityId is the id that is approved below.
        s.get<String?>("parentBindHeadmasterListener") { parentBindHeadmaster(s.me, "7001") }
        val apply = s.get<CommonParseBean>("applyNewestListener") { applyNewest(s.me, "PARENT_HM_BIND") }.securityId
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // The home is built and shown by hand, and its square fragment must report bindStatus "1"
        // before the approval.
        await { (home.get().supportFragmentManager.findFragmentByTag("square") as SmallSquareFragment).bindStatus?.takeIf { it == "1" } }
        otherSide("other/headmaster/7001/approve/$apply")
        home.pause().resume() // back from another screen: the home asks for the profile again
        // No headmaster id was saved in this test, so the id awaited here can only come from the
        // profile the home fetched again.
        await { UserUtil.getSecurityHmId() }
        home.get().findViewById<View>(R.id.comboBuyLayout).touch()
        val page = open<MyChamberlaineActivity>(shadowOf(home.get()).nextStartedActivity)
        await { page.rows().filter { it.itemTypes == 4 }.map { it.hmName }.takeIf { it.size == 2 } }
        assertEquals("王校长", page.rows()[0].hmName)
        // The subject filter opens from the 名师推荐 row, and picking 数学 must leave a single type-4
        // row.
        page.findViewById<RecyclerView>(R.id.recyclerCh).row("名师推荐")!!.findViewById<View>(R.id.layoutSubject).touch()
        await { page.findViewById<RecyclerView>(R.id.choiceSubjectList)?.row("数学") }.touch() // the popup opens above the low row
        await { page.rows().filter { it.itemTypes == 4 }.map { it.hmName }.takeIf { it == listOf("李老师") } }
        // 性别: 女 picked, then marked when the popup opens again
        val sex = { page.findViewById<RecyclerView>(R.id.recyclerCh).row("名师推荐")!!.findViewById<View>(R.id.layoutSex) }
        // A lambda, so each call looks up the popup open at that moment, and isShown skips a view
        // that is present but hidden.
        val female = { await { page.findViewById<TextView>(R.id.female)?.takeIf { it.isShown } } } // the popup's
        sex().touch()
        female().touch()
        sex().touch()
        // The picked option is marked with the colour #66CCFF.
        assertEquals(Color.parseColor("#66CCFF"), female().currentTextColor)
        // The home was built here rather than through open, so it is destroyed here.
        home.destroy()
    }

    @Test
    fun butlerWithoutAHeadmasterShowsOnlyTheUnboundRows() {
        s.login()
        val page = open<MyChamberlaineActivity>()
        assertEquals(listOf(1, 7), page.rows().map { it.itemTypes })
    }

    @Test
    fun teacherProfileShowsEachSection() {
        s.login()
        // The profile screen takes the teacher id and a distance as extras.
        val page = open<TeacherDetailActivity>(Intent(s.context, TeacherDetailActivity::class.java).putExtra("id", "8001").putExtra("distance", 120.0))
        val adapter = page.findViewById<RecyclerView>(R.id.otherInfo).adapter as TeacherDetailAdapter
        // Each item is flattened to title|content, and a null field prints as "null", so
        // "区级优秀教师|null" asserts a title with no content.
        val shown = await { adapter.data.map { (it as TeacherDetailBean).let { r -> "${r.title}|${r.content}" } }.takeIf { it.isNotEmpty() } }
        for (line in listOf("null|耐心细致，善于启发", "1. 期末提分|学生数学成绩由75分提高到95分", "北京市第一实验小学|数学教师",
                "北京师范大学|2012-09~2016-07 数学与应用数学(本科)", "区级优秀教师|null", "null|科目年级：数学(小学四年级)", "|北京市 总部")) {
            // Only membership is checked, not order, and the message lists every shown line when
            // one is missing.
            assertTrue("$line in $shown", line in shown)
        }
    }

    @Test
    fun applyToBindAHeadmasterThenCancel() {
        s.login()
        val page = open<BindHeadmasterActivity>()
        val list = page.findViewById<RecyclerView>(R.id.headmasterList)
        // The gotoBind label tells the state: 申请绑定 before applying, 取消申请 while the application is
        // pending.
        val wang = await { list.row("王校长") }.findViewById<TextView>(R.id.gotoBind)
        assertEquals("申请绑定", wang.text.toString())
        wang.performClick()
        // A section of pending headmasters appears once the application is accepted.
        await { list.row("申请绑定中的校长") }
        assertEquals("申请成功，等待校长通过", ShadowToast.getTextOfLatestToast())
        assertEquals("取消申请", list.row("王校长")!!.findViewById<TextView>(R.id.gotoBind).text.toString())

        page.press("取消申请")
        // The nearby section must be back too, so the wait ends after the list is rebuilt, not
        // while it is still empty.
        await { list.takeIf { it.row("申请绑定中的校长") == null && it.row("附近校长") != null } }
        assertEquals("取消申请成功", ShadowToast.getTextOfLatestToast())
        assertEquals("申请绑定", list.row("王校长")!!.findViewById<TextView>(R.id.gotoBind).text.toString())
    }
}
