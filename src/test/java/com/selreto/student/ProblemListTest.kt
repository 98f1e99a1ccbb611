/*
 * Drives the subject problem list screen (TopicListActivity) under Robolectric against the backend
 * that the Backend object starts. Each test logs a new student in through Screen and creates
 * problems with presenter calls. It then opens the screen from an Intent and reads rows straight
 * out of the BaseQuickAdapter behind each tab's RecyclerView. Screen.list pages the same lists
 * that the fragments ask for, so screen rows are checked against what the server holds. The
 * top-level helpers are shared with ProblemDetailTest; settles, frame and click advance the main
 * looper so that asynchronous loads and clicks take effect.
 */
package com.selreto.student

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.tabs.TabLayout
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.module.TopicListArrangeBean
import com.selreto.student.mvp.module.TopicListSplitBean
import com.selreto.student.mvp.module.TopicListSplitSubjectBean
import com.selreto.student.mvp.ui.activity.ChoiceKnowledgeActivity
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.selreto.student.mvp.ui.activity.ProblemFilterActivity
import com.selreto.student.mvp.ui.activity.ProblemSplitActivity
import com.selreto.student.mvp.ui.activity.TopicListActivity
import com.selreto.student.mvp.ui.fragment.TopicListArrangeFragment
import com.selreto.student.mvp.ui.fragment.TopicListSplitFragment
import com.selreto.student.mvp.ui.fragment.TopicListSplitSubjectFragment
import com.yalantis.ucrop.UCrop
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import javax.imageio.ImageIO

// Helpers of the problem screens' tests (this file and ProblemDetailTest).

/** Waits, as long as await does, for [actual] to become [expected]; then compares them. */
fun <T> settles(expected: T, actual: () -> T) {
    // The timeout that await throws is swallowed here, so a value that never arrives fails in the
    // assertion below, showing both values rather than just "timed out"; takeIf gives null until
    // the values are equal, which keeps await idling.
    runCatching { await { actual().takeIf { it == expected } } }
    assertEquals(expected, actual())
}

/** Lets the main looper draw a frame, so that lists lay their rows out. */
fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/**
 * The frame after the click lets whatever the click posted to the main looper run before the
 * caller looks.
 */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    frame()
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * The adapter's data holds rows of every item type, so callers filter for the type they want, as
 * unsorted and sorted do with itemTypes == 3.
 */
fun RecyclerView.rows(): List<Any?> = (adapter as BaseQuickAdapter<*, *>).data

/** A picture file, as a camera or a crop leaves one. */
fun picture(name: String): Uri {
    // Writes an 80x50 PNG into the app's cache folder; a second call with the same name overwrites
    // the first file.
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    ImageIO.write(BufferedImage(80, 50, BufferedImage.TYPE_INT_RGB), "png", file)
    return Uri.fromFile(file)
}

/** J9-J12: the three problem lists of a subject, their filter, deleting and splitting. */
@RunWith(RobolectricTestRunner::class)
class ProblemListTest {
    private val s = Screen()
    private lateinit var me: String
    private lateinit var math: String

    @Before
    fun login() {
        me = s.login()
        // The !! fails the setup if the student's 数学 subject has no id; every test here classifies
        // into this subject or opens it.
        math = s.subjects().first { it.subjectName == "数学" }.subjectId!!
    }

    /**
     * Every screen in these tests is opened through this rule's open(class, intent).
     */
    @get:Rule
    val screens = Screens()

    /**
     * Files problem id under 数学 with the given mastery; the other fields are fixed, and
     * ProblemTest reads them back as grade 7, question count 3 and wrong count 2.
     */
    private fun classify(id: String, mastery: String) =
        s.get<String?>("classifyProblemListener") { classifyProblem(me, id, math, "7", mastery, "CARELESS", "3", "2", "") }

    /** The subject list as a tile of the home grid opens it. */
    private fun open(subjectId: String, name: String? = null) = screens.open(TopicListActivity::class.java,
        Intent(s.context, TopicListActivity::class.java).putExtra("subjectId", subjectId).putExtra("subjectName", name).putExtra("subjectCode", "SX"))

    /**
     * single() fails unless exactly one fragment of type F is attached, so all three tabs must be
     * attached for these lookups to work.
     */
    private inline fun <reified F : Fragment> FragmentActivity.tab() = supportFragmentManager.fragments.filterIsInstance<F>().single()

    /**
     * All three tab fragments use the same RecyclerView id, so this one lookup serves every tab.
     */
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.arrangeRecycler)

    /**
     * The ids in shown order; the shown order is newest first.
     */
    private fun FragmentActivity.unsorted() =
        tab<TopicListArrangeFragment>().list().rows().map { it as TopicListArrangeBean }.filter { it.itemTypes == 3 }.map { it.securityId }

    /**
     * Returns whole beans rather than ids, so callers can also read subjectName.
     */
    private fun FragmentActivity.sorted() =
        tab<TopicListSplitSubjectFragment>().list().rows().map { it as TopicListSplitSubjectBean }.filter { it.itemTypes == 3 }

    @Test
    fun threeTabsListTheirProblemsWithCounts() {
        // loose and org end up in the first tab, org's two pieces in the second, and done, once
        // classified, in the third.
        val loose = s.addProblem()
        val org = s.addProblem()
        val pieces = List(2) { s.addProblem(org) }
        val done = s.addProblem()
        classify(done, "4")
        val a = open("0")
        // Subject "0" opens on the first tab.
        assertEquals(0, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        // The tab titles carry counts that arrive asynchronously. The split tab counts 2 here,
        // while the list below shows three rows: org and its two pieces.
        settles(listOf("未整理(2)", "已拆题(2)", "已分科(1)")) { List(3) { tabs.getTabAt(it)!!.text.toString() } }
        // Newest first: org was added after loose, so it comes first.
        assertEquals(listOf(org, loose), a.unsorted())
        val split = a.tab<TopicListSplitFragment>().list().rows().map { it as TopicListSplitBean }.filter { it.itemTypes == 3 }
        // The parent row comes first with isSub false, then each piece with isSub true, in the
        // order the pieces were added.
        assertEquals(listOf(org to false) + pieces.map { it to true }, split.map { it.securityId to it.isSub })
        assertEquals(listOf(done to "数学"), a.sorted().map { it.securityId to it.subjectName })
        // a problem of type "0" shows no 已拆 tag
        val row = a.tab<TopicListSplitSubjectFragment>().list().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.iconTag).visibility)
    }

    @Test
    fun aDeleteAfterLoadingMoreLeavesEachProblemOnce() {
        // One uploaded picture is shared by all 26 problems, so only one upload is needed.
        val key = s.upload()
        repeat(13) { classify(s.addProblem(s.addProblem(key = key), key), "3") } // 13 problems split once, each piece sorted into 数学
        // on the tab that a list opens: loads the second page, ticks a problem on the first and deletes it, then drags to the end again
        fun deleteAfterLoadingMore(subjectId: String, tab: Fragment, edit: Int, first: Int, shown: () -> List<String?>) {
            // edit is the button that shows the delete ticks on this tab; first is the adapter
            // position of the row that gets ticked.
            val list = tab.list()
            fun ended() = list.rows().any { (it as MultiItemEntity).itemType == 1 } // the list's end row
            fun toEnd() {
                var drags = 0
                // The cap of 40 drags keeps a list that never stops scrolling from looping
                // forever.
                while (list.canScrollVertically(1) && drags++ < 40) list.touch(-400f)
                list.touch(-400f) // past the end: the next page loads
                // The end row appears only once every page has loaded.
                await { frame(); list.takeIf { ended() } }
            }
            // All ids from the server in one page of 99. It is asked again each time, so problems
            // deleted in earlier rounds are already gone from it.
            val all = { s.list(subjectId, 1, 99).dataList.map { it.securityId } }
            // The first page holds 10 of the 13 problems, so the rest can only come from loading
            // more.
            await { frame(); list.takeIf { shown().size == 10 } }
            toEnd()
            assertEquals(all(), shown())
            // findViewHolderForAdapterPosition gives null for rows without a view, so the list is
            // scrolled back first.
            list.scrollToPosition(0)
            tab.requireView().findViewById<View>(edit).performClick()
            frame()
            list.findViewHolderForAdapterPosition(first)!!.itemView.findViewById<View>(R.id.deleteIconLayout).performClick()
            tab.requireView().findViewById<View>(R.id.btnProblemDelete).performClick()
            // Deletion happens only after the dialog's 确定 is pressed.
            tab.requireActivity().press("确定")
            settles(all()) { shown() } // the rows of both pages, loaded again as one
            // A second drag to the end must not append the second page's rows again; the test's
            // name requires each problem to show once.
            toEnd()
            assertEquals(all(), shown())
        }
        open("99").let { a ->
            deleteAfterLoadingMore("99", a.tab<TopicListSplitFragment>(), R.id.btnDeleteAllParent, 1) {
                a.tab<TopicListSplitFragment>().list().rows().map { it as TopicListSplitBean }.filter { it.itemTypes == 3 && !it.isSub }.map { it.securityId }
            }
        }
        // Subject "0" lists the 13 parents; on this tab the edit button is btnSwitch.
        open("0").let { a -> deleteAfterLoadingMore("0", a.tab<TopicListArrangeFragment>(), R.id.btnSwitch, 0) { a.unsorted() } }
        open(math, "数学").let { a ->
            deleteAfterLoadingMore(math, a.tab<TopicListSplitSubjectFragment>(), R.id.btnSwitch, 0) { a.sorted().map { it.securityId } }
        }
    }

    @Test
    fun filterScreenNarrowsTheClassifiedListAndResets() {
        val good = s.addProblem()
        val weak = s.addProblem()
        classify(good, "4")
        classify(weak, "2")
        val a = open(math, "数学")
        // Opening a subject other than "0" starts on the third tab, index 2.
        assertEquals(2, a.findViewById<ViewPager>(R.id.viewPager).currentItem)
        // weak was classified second, so it comes first.
        settles(listOf(weak, good)) { a.sorted().map { it.securityId } }
        val tab = a.tab<TopicListSplitSubjectFragment>()
        // does [ask], then waits for the list's answer to it, which may show the same rows
        fun answered(ask: () -> Unit) = tab.list().rows().let { rows -> ask(); await { tab.list().rows().takeIf { it !== rows } } }
        answered { // the problems' grade: knowledge points are picked for one
            tab.requireView().findViewById<View>(R.id.gradeLayout).touch()
            a.shown("初中一年级").touch()
        }
        tab.requireView().findViewById<View>(R.id.btnFilter).performClick()
        // The started intent is taken from the shadow and opened as a real activity, so both
        // screens stay alive together.
        val filter = screens.open(ProblemFilterActivity::class.java, shadowOf(a).nextStartedActivity)
        assertEquals("错难题数：2", filter.text(R.id.problemDataCount))
        // The list on the subject screen narrows while the filter screen is still open: only good
        // was classified with mastery "4".
        filter.click(R.id.mastery_4)
        settles(listOf(good)) { a.sorted().map { it.securityId } }
        assertEquals("错难题数：1", filter.text(R.id.problemDataCount))
        filter.findViewById<View>(R.id.wrongCauseLayout).touch()
        filter.shown("自定义原因").touch() // the list's last entry, below the window's edge until the list scrolls
        assertEquals("自定义原因", filter.text(R.id.tvWrongCause))
        // Both problems were classified with the cause CARELESS, so the custom cause matches none.
        settles(listOf()) { a.sorted().map { it.securityId } }
        filter.findViewById<View>(R.id.knowledgeLayout).touch()
        val tree = screens.open(ChoiceKnowledgeActivity::class.java, shadowOf(filter).nextStartedActivity)
        // Waits for the tree's first level to load before tapping into it.
        await { frame(); tree.findViewById<RecyclerView>(R.id.knowledgeList).row("数与代数") }
        tree.shown("1.  整数").touch()
        frame()
        tree.shown("1.  整数").touch() // picked and dropped again: nothing is picked
        frame()
        // With nothing picked, the confirm button stays hidden.
        assertEquals(View.GONE, tree.findViewById<View>(R.id.btnDefinite).visibility)
        tree.shown("数与代数").touch() // with the four points under it
        frame()
        // Confirming the picked points sends a new list request, which answered waits for.
        answered { tree.findViewById<View>(R.id.btnDefinite).touch() }
        val points = filter.findViewById<RecyclerView>(R.id.knowledgeFilterRecycler)
        assertEquals(4, points.rows().size)
        // 重置 asks for the list more than once: none of them may carry the filters it clears
        val asked = serverLog({ "masteryList=4" in it }) {
            filter.findViewById<View>(R.id.top_bt_right).touch()
            settles(listOf(weak, good)) { a.sorted().map { it.securityId } }
        }
        assertEquals(listOf<String>(), asked)
        // Resetting also empties the list of picked knowledge points.
        assertEquals(listOf<Any>(), points.rows())
    }

    @Test
    fun pickedDatesShowWhenTheFilterOpensAgain() {
        classify(s.addProblem(), "4")
        val a = open(math, "数学")
        val tab = a.tab<TopicListSplitSubjectFragment>()
        fun filter(): ProblemFilterActivity {
            tab.requireView().findViewById<View>(R.id.btnFilter).touch()
            return screens.open(ProblemFilterActivity::class.java, shadowOf(a).nextStartedActivity)
        }
        val f = filter()
        // Each date field opens a DatePickerDialog; its positive button accepts the day it opened
        // on.
        for (field in listOf(R.id.startDate, R.id.endDate)) {
            f.findViewById<View>(field).touch()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).touch() // the day it opens on: today
        }
        // The same yyyy-MM-dd pattern that the screen is expected to show.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        assertEquals(listOf(today, today), listOf(f.text(R.id.tvStartDate), f.text(R.id.tvEndDate)))
        f.findViewById<View>(R.id.btnFilter).touch()
        // A new filter activity, started again from the subject screen, must show the dates that
        // were picked on the first one.
        val again = filter()
        assertEquals(listOf(today, today), listOf(again.text(R.id.tvStartDate), again.text(R.id.tvEndDate)))
    }

    @Test
    fun tickedProblemsAreDeletedAfterConfirming() {
        val keep = s.addProblem()
        val drop = s.addProblem()
        val a = open("0")
        // drop was added second, so it is at position 0.
        settles(listOf(drop, keep)) { a.unsorted() }
        val tab = a.tab<TopicListArrangeFragment>()
        // btnSwitch puts the first tab into edit mode, where each row shows its delete tick.
        tab.requireView().findViewById<View>(R.id.btnSwitch).performClick()
        frame()
        tab.list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteIconLayout).performClick()
        tab.requireView().findViewById<View>(R.id.btnProblemDelete).performClick()
        a.press("确定")
        settles(listOf(keep)) { a.unsorted() }
        // The server no longer holds drop either.
        assertEquals(listOf(keep), s.list("0").dataList.map { it.securityId })
    }

    @Test
    fun croppingAnUnsortedPhotoAddsItsSplitPiece() {
        val org = s.addProblem()
        val a = open("0")
        settles(listOf(org)) { a.unsorted() }
        val list = a.tab<TopicListArrangeFragment>().list()
        list.touch(-300f) // a drag past the list's end, then a tap on the row's picture
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fileImg).touch()
        // The picture starts ProblemSplitActivity for a result, carrying the parent's id and
        // "from" "1".
        val crop = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(ProblemSplitActivity::class.java.name, crop.component?.className)
        assertEquals(org to "1", crop.getStringExtra("orgProblemId") to crop.getStringExtra("from"))
        // what the crop screen hands back (uCrop can't load a picture under Robolectric on Java 17)
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
            Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, picture("uCrop.png")).putExtra("orgProblemId", org))
        // Handling the result starts ProblemDetailActivity.
        val detail = screens.open(ProblemDetailActivity::class.java, shadowOf(a).nextStartedActivity)
        // The new piece is read from the server's split list, where it sits under its parent.
        val piece = await { s.list("99").dataList.firstOrNull()?.subProblems?.firstOrNull()?.securityId }
        // The detail screen shows the new piece, not its parent.
        settles(piece) { detail.problemIdGlobal }
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        // The split tab's count picks up the new piece.
        settles("已拆题(1)") { tabs.getTabAt(1)!!.text.toString() }
    }
}
