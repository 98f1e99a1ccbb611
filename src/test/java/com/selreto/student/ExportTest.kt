package com.selreto.student

import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.DocumentDownloadBean
import com.selreto.student.api.DocumentDownloadListener
import com.selreto.student.api.problemExpParam
import com.selreto.student.util.createTaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zlc.season.rxdownload4.manager.file
import java.util.zip.ZipFile

/** JOBS.md 2.7: an export of problems becomes a PDF (with the problems' QR codes) and a Word file that the app downloads. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {
    @Test
    fun exportReachesStatus3AndBothFilesDownloadAndAnySubjectListsIt() {
        val s = Screen()
        val me = s.login()
        val ids = listOf(s.addProblem(), s.addProblem())
        // as ProblemExportActivity sends it: the chosen problems go both as problemPicIds and problemIdList; with QR codes
        val exp = s.get<CommonParseBean>("problemExpListener") {
            problemExp(problemExpParam("错题集", "", "", "1", me, ids, "", listOf(), "", "", listOf(), listOf(), "", listOf(), ids))
        }.securityId
        val done = await {
            s.get<List<CommonParseBean>>("searchProblemExpStatusListener") { searchProblemExpStatus(exp) }[0].takeIf { it.expStatus == 3 }
        }

        // as DocumentDownloadActivity downloads a row: actionPDF, then actionWord
        val row = DocumentDownloadBean(0, null, "错题集", 2, "P", 0, 3, false, null, null, null, false, exp, done.pdfKey, done.docKey)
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
        val codes = PDDocument.load(pdf).use { doc ->
            List(doc.numberOfPages) {
                val page = PDFRenderer(doc).renderImageWithDPI(it, 150f)
                val pixels = page.getRGB(0, 0, page.width, page.height, null, 0, page.width)
                QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(page.width, page.height, pixels)))).text
            }
        }
        assertEquals(ids.map { Constant.BASE_URL + "iweixiao_common_widget/?signType=shareShell&proId=$it" }, codes)
        val docx = createTaskManager(Constant.BASE_IMAGE_URL + done.docKey).file()
        ZipFile(docx).use { zip -> assertTrue(zip.getEntry("word/document.xml") != null && zip.entries().asSequence().any { it.name.startsWith("word/media/") }) }

        // the document list's subject 不限 sends subjectId -1
        val listed = s.get<CommonParseBean>("queryProblemExpListener") {
            queryProblemExp(me, 1, 10, "-1", null, null, null, null, null, null, null, null, null, null, null)
        }.dataList
        assertEquals(listOf(exp), listed.map { it.securityId })
    }
}
