/*
 * Runs the feed and points screens under Robolectric against the backend that Screen logs into.
 * Data is seeded before each screen opens, so the screen's first load already carries it. The feed
 * test checks three things: the first page is requested once, its row reports the exported
 * document, and a tap starts the download screen. The points test checks the total, the history
 * rows and, on the pager's second page, the rule list.
 */
package com.selreto.student

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selreto.student.mvp.ui.activity.DocumentDownloadActivity
import com.selreto.student.mvp.ui.activity.DynamicListActivity
import com.selreto.student.mvp.ui.activity.MatureNumberActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J23 the feedback feed and J24 the points screen. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    private val s = Screen()

    @Test
    fun feedShowsAGeneratedDocumentAndOpensTheDocumentList() {
        s.login()
        s.exported("周测")
        lateinit var page: DynamicListActivity
        // Only log lines containing searchDynamicList are counted. The extra frame after the row
        // shows leaves room for a repeated request to land before the count is read.
        val asked = serverLog({ "searchDynamicList" in it }) {
            page = open()
            await { page.findViewById<RecyclerView>(R.id.recycler).row("文档《周测》已生成，共2道错难题") }
            frame()
        }
        assertEquals("the first page, asked for once", 1, asked.size)
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        tap(list, 0)
        assertEquals(DocumentDownloadActivity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun pointsShowTheTotalTheHistoryAndTheRules() {
        s.login()
        // Two problems at +1 each, per the rule checked below, make the total "2" and give two
        // matching history rows.
        repeat(2) { s.addProblem() }
        val page = open<MatureNumberActivity>()
        await { page.findViewById<TextView>(R.id.tvContent).text.takeIf { it == "2" } }
        assertTrue(page.findViewById<TextView>(R.id.tvHintLayout).text.matches(Regex("您和孩子已超越\\d+%的家庭\\n.*")))
        val history = await { page.findViewById<RecyclerView>(R.id.particularsList).takeIf { it.row("上传一道错难题") != null } }
        assertEquals(2, (0 until history.childCount).count { "上传一道错难题" in texts(history.getChildAt(it)) })

        page.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val rules = await { page.findViewById<RecyclerView>(R.id.ruleList).takeIf { it.childCount == 3 } }
        assertTrue(texts(rules).containsAll(listOf("+1", "9001.上传一道错难题", "+5", "9003.导出一份错题文档")))
    }
}
