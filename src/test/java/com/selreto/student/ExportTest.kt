/*
 * Checks that the server turns an export request into two downloadable files, a PDF whose pages
 * may carry QR codes and a Word document. codes renders each PDF page with PDFBox and reads any QR
 * code with ZXing, giving one entry per page. The first test sends the request as the app does,
 * waits for expStatus 3, downloads both files through DocumentDownloadBean, and checks their
 * contents. The second goes through ProblemExportActivity, with the chosen problems handed over by
 * a sticky EventBus event and the QR option toggled before exporting.
 */
package com.selreto.student

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.DocumentDownloadBean
import com.selreto.student.api.DocumentDownloadListener
import com.selreto.student.api.problemExpParam
import com.selreto.student.mvp.module.TopicListSplitSubjectBean
import com.selreto.student.mvp.module.TopicListSplitSubjectBeanEventBus
import com.selreto.student.mvp.ui.activity.ProblemExportActivity
import com.selreto.student.mvp.ui.activity.ProblemExportResultActivity
import com.selreto.student.util.createTaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.greenrobot.eventbus.EventBus
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.currentStatus
import zlc.season.rxdownload4.manager.file
import zlc.season.rxdownload4.manager.start
import java.io.File
import java.util.zip.ZipFile

/** JOBS.md 2.7: an export of problems becomes a PDF (with the problems' QR codes) and a Word file that the app downloads. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    /** The text of each page's QR code, null where a page has none. */
    private fun codes(pdf: File) = PDDocument.load(pdf).use { doc ->
        List(doc.numberOfPages) {
            // Each page is rendered at 150 dpi; its pixels are then read as ARGB ints row by row,
            // the layout RGBLuminanceSource takes.
            val page = PDFRenderer(doc).renderImageWithDPI(it, 150f)
            val pixels = page.getRGB(0, 0, page.width, page.height, null, 0, page.width)
            // decode throws when a page has no readable code; runCatching turns that into null, so
            // the list keeps exactly one entry per page.
            runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(page.width, page.height, pixels)))).text }.getOrNull()
        }
    }

    @Test
    fun exportReachesStatus3AndBothFilesDownloadAndAnySubjectListsIt() {
        val s = Screen()
        val me = s.login()
        val ids = listOf(s.addProblem(), s.addProblem())
        // as ProblemExportActivity sends it: the chosen problems go both as problemPicIds and problemIdList; with QR codes
        val exp = s.get<CommonParseBean>("problemExpListener") {
            problemExp(problemExpParam("错题集", "", "", "1", me, ids, "", listOf(), "", "", listOf(), listOf(), "", listOf(), ids))
        }.securityId
        // Export status is polled until expStatus reaches 3; that row supplies pdfKey and docKey.
        val done = await {
            s.get<List<CommonParseBean>>("searchProblemExpStatusListener") { searchProblemExpStatus(exp) }[0].takeIf { it.expStatus == 3 }
        }

        // as DocumentDownloadActivity downloads a row: actionPDF, then actionWord
        val row = DocumentDownloadBean(0, null, "错题集", 2, "P", 0, 3, false, null, null, null, false, exp, done.pdfKey, done.docKey)
        // PDF first, then Word; each pass gets a fresh listener and waits until success or fail
        // sets result, and only "success" passes.
        for (pdf in listOf(true, false)) {
            var result: String? = null
            val listener = object : DocumentDownloadListener {
                override fun start() {}
                override fun fail() { result = "fail" }
                override fun success() { result = "success" }
            }
            if (pdf) row.actionPDF(s.context, listener) else row.actionWord(s.context, listener)
            assertEquals("success", await { result })
        }
        val pdf = createTaskManager(Constant.BASE_IMAGE_URL + done.pdfKey).file()
        // each problem's page has a QR code of its share link (J18)
        assertEquals(ids.map { Constant.BASE_URL + "iweixiao_common_widget/?signType=shareShell&proId=$it" }, codes(pdf))
        val docx = createTaskManager(Constant.BASE_IMAGE_URL + done.docKey).file()
        // A .docx is a zip; it must hold word/document.xml and at least one entry under
        // word/media/.
        ZipFile(docx).use { zip -> assertTrue(zip.getEntry("word/document.xml") != null && zip.entries().asSequence().any { it.name.startsWith("word/media/") }) }

        // the document list's subject 不限 sends subjectId -1
        val listed = s.get<CommonParseBean>("queryProblemExpListener") {
            // Asking with subjectId -1 must list this export and nothing else.
            queryProblemExp(me, 1, 10, "-1", null, null, null, null, null, null, null, null, null, null, null)
        }.dataList
        assertEquals(listOf(exp), listed.map { it.securityId })
    }

    @Test
    fun chosenProblemsExportedWithTheQrOptionOffHaveNoQrCode() {
        val s = Screen()
        s.login()
        val ids = listOf(s.addProblem(), s.addProblem())
        // as the classified list's 选择导出 → 确定 hands the chosen problems on and opens the export
        EventBus.getDefault().postSticky(TopicListSplitSubjectBeanEventBus(ids.map {
            TopicListSplitSubjectBean(null, null, it, 0, 3, "", 0, 0, 0, "", selected = true, securityOrgProblemId = null)
        }))
        // Opened with exprotAll 0, unlike the whole-subject export in DocumentTest, so the list
        // comes from the event.
        val export = open<ProblemExportActivity>(Intent(s.context, ProblemExportActivity::class.java).putExtra("exprotAll", 0))
        EventBus.getDefault().removeAllStickyEvents() // no later screen gets them
        export.findViewById<EditText>(R.id.etFileName).setText("错题集")
        // Before the toggle, btnSelect2 shows icon_knowledge_selected_2.
        assertEquals(R.drawable.icon_knowledge_selected_2, shadowOf(export.findViewById<ImageView>(R.id.btnSelect2).drawable).createdFromResId)
        export.findViewById<View>(R.id.hasErCode).touch() // 每页打印二维码
        export.findViewById<View>(R.id.btnExport).touch()
        // The PDF URL handed to the result screen is downloaded directly, without opening that
        // screen.
        val pdf = createTaskManager(await { shadowOf(export).nextStartedActivity }.getStringExtra(ProblemExportResultActivity.PDF_FILE_KEY)!!)
        pdf.start()
        await { pdf.currentStatus() as? Completed }
        // Two problems give two pages, and neither may carry a QR code, so the expected list is
        // two nulls.
        assertEquals(listOf(null, null), codes(pdf.file()))
    }
}
