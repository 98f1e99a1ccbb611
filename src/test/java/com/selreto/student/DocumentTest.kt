/*
 * Holds shared UI helpers for the Robolectric tests, and the document tests built on them. open
 * starts an activity fully set up and visible. texts, row, shown and scrolledTo find views by the
 * text they show. touch and tap deliver real MotionEvents from the window root, and exported
 * prepares a finished export on the server. The tests cover exporting a subject to PDF, searching
 * and filtering the document list, paging it while regenerating a document, downloading and
 * deleting in operate mode, and opening and deleting a download record.
 */
package com.selreto.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.problemExpParam
import com.selreto.student.mvp.ui.activity.DocumentDownloadActivity
import com.selreto.student.mvp.ui.activity.DocumentDownloadProblemListActivity
import com.selreto.student.mvp.ui.activity.DocumentDownloadRecordActivity
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.selreto.student.mvp.ui.activity.ProblemExportActivity
import com.selreto.student.mvp.ui.activity.ProblemExportResultActivity
import com.selreto.student.mvp.ui.adapter.DocumentDownloadAdapter
import com.selreto.student.mvp.ui.adapter.DocumentDownloadProblemListAdapter
import com.selreto.student.mvp.ui.adapter.ProblemExportAdapter
import com.selreto.student.util.createTaskManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.currentStatus
import zlc.season.rxdownload4.manager.file
import zlc.season.rxdownload4.manager.start

/** Opens a screen as the app starts it, shown and laid out. */
inline fun <reified T : Activity> open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)): T =
    Robolectric.buildActivity(T::class.java, intent).setup().visible().get()

/** The texts shown in [v] and its children. */
fun texts(v: View): List<String> = when {
    // isShown is false when the view or any ancestor is hidden, so hidden parts add no text and
    // only what a user sees is matched.
    !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString())
    // Children are read in index order and depth first, so a row's texts come out in layout order.
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The shown row of the list that has a text containing [text]. */
fun RecyclerView.row(text: String): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { r -> texts(r).any { text in it } }

/** The last shown view whose text is [text], e.g. a button or an entry of a popup. */
fun Activity.shown(text: String): View {
    // Children are searched from last to first and the first match wins, so views drawn later, on
    // top, are found before those beneath them.
    fun find(v: View): View? = if (v is ViewGroup) (v.childCount - 1 downTo 0).firstNotNullOfOrNull { find(v.getChildAt(it)) }
    else v.takeIf { it.isShown && it is TextView && it.text.toString() == text }
    // Idling the main looper first runs any posted layout or just-opened popup before the search.
    shadowOf(Looper.getMainLooper()).idle()
    // The double bang makes a missing text fail the test here with a NullPointerException.
    return find(window.decorView)!!
}

/** The row with [text], dragging the list on toward its end until that row shows. */
fun RecyclerView.scrolledTo(text: String): View = await { row(text) ?: null.also { touch(-height / 2f) } }

/** Clicks the last shown view whose text is [text], e.g. a button of a popup. */
fun Activity.press(text: String) {
    // performClick skips the touch path; the looper is idled afterwards so the click's posted work
    // has run before the caller goes on.
    shown(text).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A finger's tap on row [position] of the list, for lists that take taps through an item touch listener. */
fun tap(list: RecyclerView, position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.touch()

/**
 * A finger on the middle of this view: a tap, or with [dy] a drag by that many pixels. The events go down from
 * the window's root, as the screen sends them, through every pager and list on the way.
 */
fun View.touch(dy: Float = 0f) {
    // With immediate true, ancestors scroll the view's whole rect into sight before its position
    // is read.
    requestRectangleOnScreen(Rect(0, 0, width, height), true) // scrolled into sight first, as a user would
    // A view with no visible part fails here, since events at its centre would reach some other
    // view.
    check(getGlobalVisibleRect(Rect())) { "$this can't be seen, so no finger reaches it" }
    val at = IntArray(2).also { getLocationInWindow(it) }
    // The centre in window coordinates, which is the space rootView's dispatch works in.
    val x = at[0] + width / 2f
    val y = at[1] + height / 2f
    val t = SystemClock.uptimeMillis()
    // A drag is split into ten moves; e.g. from y = 500 with dy = -400, the moves go to 460, 420,
    // and so on to 100.
    val moves = if (dy == 0f) listOf() else (1..10).map { y + dy * it / 10 }
    rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Each move comes 10 ms after the one before, and UP comes at the drag's end point; a tap has
    // DOWN and UP at the same time and place.
    moves.forEachIndexed { i, to -> rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * (i + 1), MotionEvent.ACTION_MOVE, x, to, 0)) }
    rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * moves.size, MotionEvent.ACTION_UP, x, y + dy, 0))
    // Idling runs the clicks, scrolls and other work the events posted before the caller checks.
    shadowOf(Looper.getMainLooper()).idle()
}

/** A finished export of two new problems, asked for as ProblemExportActivity asks; returns its status row. */
fun Screen.exported(name: String): CommonParseBean {
    // The same two new ids fill both problem lists of the request, the first list and the last.
    val ids = listOf(addProblem(), addProblem())
    val exp = get<CommonParseBean>("problemExpListener") {
        problemExp(problemExpParam(name, "0", "未整理", "0", me, ids, "", listOf(), "", "", listOf(), listOf(), "", listOf(), ids))
    }.securityId
    // The export's status is polled until expStatus is 3, and that row is returned with its
    // securityId, pdfKey and docKey.
    return await { get<List<CommonParseBean>>("searchProblemExpStatusListener") { searchProblemExpStatus(exp) }[0].takeIf { it.expStatus == 3 } }
}

/** J20-J22: exporting problems to documents, the document list and the download records. */
@RunWith(RobolectricTestRunner::class)
class DocumentTest {
    private val s = Screen()

    @Test
    fun exportAllOfASubjectAndDownloadThePdf() {
        s.login()
        // These two problems are what the screen, opened with subjectId 0 and exprotAll 1, must
        // list.
        repeat(2) { s.addProblem() }
        val export = open<ProblemExportActivity>(Intent(s.context, ProblemExportActivity::class.java)
            .putExtra("subjectId", "0").putExtra("subjectName", "未整理").putExtra("exprotAll", 1))
        await { (export.findViewById<RecyclerView>(R.id.recycler).adapter as ProblemExportAdapter).data.size.takeIf { it == 2 } }
        export.findViewById<View>(R.id.btnExport).performClick()
        // An export with no file name is refused with this toast, and nothing starts.
        assertEquals("请输入文档名称", ShadowToast.getTextOfLatestToast())
        export.findViewById<EditText>(R.id.etFileName).setText("期中错题")
        export.findViewById<View>(R.id.btnExport).performClick()
        // The named export starts the result screen; await waits for that start.
        val next = await { shadowOf(export).nextStartedActivity }
        val row = s.get<CommonParseBean>("queryProblemExpListener") {
            queryProblemExp(s.me, 1, 10, null, null, null, null, null, null, null, null, null, null, null, null)
        }.dataList.single()
        // The server's record must carry the name, both problems and the subject name.
        assertEquals(listOf("期中错题", 2, "未整理"), listOf(row.name, row.num, row.subjectValue))
        // The result screen gets the full URL: BASE_IMAGE_URL followed by the record's pdfKey.
        assertEquals(Constant.BASE_IMAGE_URL + row.pdfKey, next.getStringExtra(ProblemExportResultActivity.PDF_FILE_KEY))

        val result = open<ProblemExportResultActivity>(next)
        result.findViewById<View>(R.id.btnDownload).performClick()
        result.press("PDF详情版")
        // A task manager for the same URL is polled until Completed; the file's first four bytes
        // must be the %PDF header.
        val pdf = createTaskManager(Constant.BASE_IMAGE_URL + row.pdfKey)
        await { pdf.currentStatus() as? Completed }
        assertEquals("%PDF", pdf.file().readBytes().copyOf(4).toString(Charsets.US_ASCII))
        // The page finishes once the PDF has been chosen.
        assertTrue(result.isFinishing)
        // started with no Word key, which startPage takes, the page opens and downloads the PDF
        val pdfOnly = open<ProblemExportResultActivity>(Intent(s.context, ProblemExportResultActivity::class.java)
            .putExtra(ProblemExportResultActivity.PDF_FILE_KEY, next.getStringExtra(ProblemExportResultActivity.PDF_FILE_KEY)))
        pdfOnly.findViewById<View>(R.id.btnDownload).performClick()
        pdfOnly.press("PDF详情版")
        assertTrue(pdfOnly.isFinishing)
    }

    @Test
    fun documentListSearchesFiltersAndOpensTheProblemsOfADocument() {
        s.login()
        val done = s.exported("期末复习")
        val page = open<DocumentDownloadActivity>()
        val list = page.findViewById<RecyclerView>(R.id.downloadList)
        await { list.row("[未整理] 期末复习") }
        page.findViewById<EditText>(R.id.etSearchKey).setText("单元")
        page.findViewById<View>(R.id.btnSearch).performClick()
        // childCount > 0 keeps a list that is still empty, or not yet reloaded, from passing as a
        // list without the document.
        await { list.takeIf { it.row("期末复习") == null && it.childCount > 0 } }
        page.findViewById<EditText>(R.id.etSearchKey).setText("期末")
        page.findViewById<View>(R.id.btnSearch).performClick()
        val row = await { list.row("期末复习") }
        row.findViewById<View>(R.id.tvFilter).touch() // 筛选条件 opens the row's conditions
        assertTrue(row.findViewById<View>(R.id.filterLayout).isShown)
        row.findViewById<View>(R.id.topLayout).performClick()

        // The row's topLayout click starts the document's problem list, with the document's
        // securityId as expId.
        val problems = open<DocumentDownloadProblemListActivity>(shadowOf(page).nextStartedActivity)
        assertEquals(done.securityId, problems.intent.getStringExtra("expId"))
        val rows = problems.findViewById<RecyclerView>(R.id.documentList)
        // The two problems arrive asynchronously, so their ids are awaited until both are there.
        val ids = await { (rows.adapter as DocumentDownloadProblemListAdapter).data.mapNotNull { it.securityId }.takeIf { it.size == 2 } }
        tap(rows, 0)
        val detail = shadowOf(problems).nextStartedActivity
        assertEquals(ProblemDetailActivity::class.java.name, detail.component?.className)
        // The detail screen opened from the first row gets that row's problem id.
        assertEquals(ids[0], detail.getStringExtra("id"))

        // 日期: an end a year back, confirmed by 确定, leaves the document out
        page.findViewById<View>(R.id.choiceDate).touch()
        val year = page.findViewById<ViewGroup>(R.id.endTime).getChildAt(0)
        year.touch(year.height / 2f) // a drag down turns the wheel back
        page.findViewById<View>(R.id.btnPositive).touch()
        // Same guard as the search above: rows present, but not this document.
        await { list.takeIf { it.row("期末复习") == null && it.childCount > 0 } }
    }

    @Test
    fun generatingADocumentAfterTheSecondPageKeepsEachRowOnce() {
        s.login()
        val ids = listOf(s.addProblem(), s.addProblem())
        // Eleven exports of the same two problems, named 第0卷 to 第10卷, so reaching 第0卷 takes a
        // second page.
        repeat(11) { i -> s.get<Any>("problemExpListener") { problemExp(problemExpParam("第${i}卷", "0", "未整理", "0", s.me, ids, "", listOf(), "", "", listOf(), listOf(), "", listOf(), ids)) } }
        val page = open<DocumentDownloadActivity>()
        val list = page.findViewById<RecyclerView>(R.id.downloadList)
        list.scrolledTo("第0卷").findViewById<View>(R.id.downloadGifNormal).touch() // page 2, then 生成 again
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "生成成功" } }
        // The list is dragged on until it has more than 12 rows and the last row is of type 3.
        val rows = await { list.touch(-list.height / 2f); (list.adapter as DocumentDownloadAdapter).data.takeIf { it.size > 12 && it.last().type == 3 } }
        // Of the 13 rows, exactly 12 distinct securityIds are allowed (the 11 exports and the one
        // 生成 adds), so no document shows twice.
        assertEquals(12, rows.mapNotNull { it.securityId }.distinct().size)
        assertEquals(13, rows.size)
    }

    @Test
    fun operateModeDownloadsAndDeletesTheChosenDocument() {
        // Storage permissions are granted before any download is started from this page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        s.login()
        val done = s.exported("错题集")
        val page = open<DocumentDownloadActivity>()
        val list = page.findViewById<RecyclerView>(R.id.downloadList)
        await { list.row("错题集") }
        page.findViewById<View>(R.id.tvHandler).touch()
        // The row is looked up again inside await, since the list redraws after tvHandler switches
        // the mode.
        await { frame(); list.row("错题集") }.findViewById<View>(R.id.downloadRightLayout).touch() // the selection circle
        // With one row chosen, the delete button becomes enabled.
        assertTrue(page.findViewById<View>(R.id.btnDelete).isEnabled)

        page.findViewById<View>(R.id.btnDownloadQuestion).performClick()
        page.press("WORD简洁版")
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "下载成功" } }
        // The Word file is found through the task manager for BASE_IMAGE_URL plus the export's
        // docKey.
        assertTrue(createTaskManager(Constant.BASE_IMAGE_URL + done.docKey).file().length() > 0)
        // tapped again, its record deleted, then once more: one loading dialog, closed when done
        page.findViewById<View>(R.id.btnDownloadQuestion).performClick()
        page.press("WORD简洁版")
        val records = open<DocumentDownloadRecordActivity>()
        records.findViewById<RecyclerView>(R.id.recycler).scrolledTo("${done.securityId}.docx").findViewById<View>(R.id.btnDelete).performClick()
        records.press("确定")
        // Toasts are reset so that the 下载成功 awaited next comes from the third download, not an
        // earlier one.
        ShadowToast.reset()
        page.findViewById<View>(R.id.btnDownloadQuestion).performClick()
        page.press("WORD简洁版")
        await { ShadowToast.getTextOfLatestToast().takeIf { it == "下载成功" } }
        // After the repeated downloads, no dialog may be left showing.
        assertEquals(0, ShadowDialog.getShownDialogs().count { it.isShowing })

        page.findViewById<View>(R.id.btnDelete).touch()
        page.press("确定")
        // The delete is checked on the server: the user's export list is polled until dataCount is
        // 0, then the row must be gone from the page.
        await {
            s.get<CommonParseBean>("queryProblemExpListener") {
                queryProblemExp(s.me, 1, 10, null, null, null, null, null, null, null, null, null, null, null, null)
            }.takeIf { it.dataCount == 0 }
        }
        assertNull(list.row("错题集"))
    }

    @Test
    fun downloadRecordOpensAndDeletesTheFile() {
        s.login()
        val done = s.exported("错题集")
        // The finished PDF is downloaded straight through its task manager before the records page
        // opens.
        val task = createTaskManager(Constant.BASE_IMAGE_URL + done.pdfKey).apply { start() }
        await { task.currentStatus() as? Completed }
        // a page's worth of later downloads that failed: the finished one comes after them
        val failed = (1..20).map { createTaskManager(Constant.BASE_IMAGE_URL + "export/missing$it.pdf").apply { start() } }
        await { failed.takeIf { f -> f.all { it.currentStatus() is Failed } } }
        val page = open<DocumentDownloadRecordActivity>()
        val list = page.findViewById<RecyclerView>(R.id.recycler)
        val row = list.scrolledTo("${done.securityId}.pdf")
        // The row's progress must equal the file's length in bytes.
        assertEquals(task.file().length().toInt(), row.findViewById<ProgressBar>(R.id.progress_bar).progress)
        row.findViewById<View>(R.id.contentLayout).performClick()
        val view = shadowOf(page).nextStartedActivity
        // A click on the row starts an ACTION_VIEW intent typed application/pdf, whose data URI
        // must read back the same bytes as the downloaded file.
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        assertArrayEquals(task.file().readBytes(), page.contentResolver.openInputStream(view.data!!)!!.readBytes())

        row.findViewById<View>(R.id.btnDelete).performClick()
        page.press("确定")
        // Confirming the delete removes the file from storage and the row from the list.
        assertFalse(task.file().exists())
        assertNull(list.row("${done.securityId}.pdf"))
    }
}
