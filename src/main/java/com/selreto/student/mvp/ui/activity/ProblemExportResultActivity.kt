/*
 * Lets the user download an export as a PDF or Word file from two URLs passed in the starting
 * Intent, or leave for the home or export screens. initView reads and URL-decodes both extras and
 * derives file names from their last path segment. It then wires four buttons, and the download
 * choice starts a download task for the chosen URL and closes the screen. showLoadForExportFile
 * separately shows a centred loading dialog with an animated GIF.
 */
package com.selreto.student.mvp.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.util.createTaskManager
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.cunoraz.gifview.library.GifView
import com.lxj.xpopup.XPopup

import java.net.URLDecoder

import org.greenrobot.eventbus.EventBus

import zlc.season.rxdownload4.manager.start

class ProblemExportResultActivity : ParentBaseMvpActivity() {

    private var downloadDialog: AlertDialog? = null

    var docUrl: String?= ""

    var pdfUrl: String?= ""

    private var docName = ""
    private var pdfName = ""

    companion object{
        const val PDF_FILE_KEY = "pdfKey"
        const val WORD_FILE_KEY = "wordKey"
        /**
         * Either key may be null; it is then read back as null in initView, and the matching
         * download option starts nothing.
         */
        fun startPage(context: Context?, pdfKey: String?,  wordKey: String?){
            context?.let {
                val intent = Intent(it, ProblemExportResultActivity::class.java)
                intent.putExtra(PDF_FILE_KEY, pdfKey)
                intent.putExtra(WORD_FILE_KEY, wordKey)
                it.startActivity(intent)
            }
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_export_result
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("导出")
        docUrl= intent.getStringExtra(WORD_FILE_KEY)
        pdfUrl= intent.getStringExtra(PDF_FILE_KEY)

        // Percent-escapes and '+' are turned back into characters before the file names are cut
        // out, e.g. "exam%20set.pdf" becomes "exam set.pdf". A missing key stays null.
        docUrl = docUrl?.let { URLDecoder.decode(it, "UTF-8") }
        pdfUrl = pdfUrl?.let { URLDecoder.decode(it, "UTF-8") }

        // Keeps the text after the last '/', so "files/exam set.pdf" gives "exam set.pdf". With no
        // '/', lastIndexOf returns -1, the start index becomes 0 and the whole string is kept.
        docUrl?.let { docName = it.substring(it.lastIndexOf("/") + 1) }
        pdfUrl?.let { pdfName = it.substring(it.lastIndexOf("/") + 1) }
        findViewById<TextView>(R.id.btnBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btnDownload).setOnClickListener {
            XPopup.Builder(this).asCenterList(
                null, arrayOf("PDF详情版", "WORD简洁版")
            ) { position, _ ->
                if (position == 0) {
                    pdfUrl?.let { it1 -> createTaskManager(it1).start() }
                } else {

                    docUrl?.let { it1 -> createTaskManager(it1).start() }
                }
                // The toast and finish run even when the chosen URL is null, so the screen closes
                // without any download started.
                showToast("开始下载")
                finish()
            }.show()
        }
        findViewById<ImageView>(R.id.btnGotoHome).setOnClickListener {
           // Posts a tagged EventBusBean so any subscriber can react to the return home before
           // this screen closes.
           EventBus.getDefault().post(EventBusBean("fromExportGotoHome","dsfs", null, null, null))
           finish()
        }
        findViewById<ImageView>(R.id.btnGotoExport).setOnClickListener {
            DocumentDownloadActivity.startPage(activity)
            finish()
        }
    }

    fun showLoadForExportFile(){
        val view = layoutInflater.inflate(R.layout.item_dialog_export_file, null, false)
        val gifView = view.findViewById<GifView>(R.id.imgGif)
        view.findViewById<TextView>(R.id.dialogTv).text = "文档存储中..."
        // start loading animation
        gifView.visibility = View.VISIBLE
        gifView.setGifResource(R.drawable.loading)
        gifView.play()
        downloadDialog = AlertDialog.Builder(this).setView(view).create()
        downloadDialog?.let {
            // Touching outside does not dismiss the dialog, and the transparent window background
            // lets only the inflated layout show.
            it.setCanceledOnTouchOutside(false)
            val dialogWindow: Window? = it.getWindow()
            dialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
            dialogWindow?.setGravity(Gravity.CENTER)
            it.show()
        }
    }
}
