/*
 * Holds one list entry for a document export and runs the downloads of its PDF and Word files.
 * Each file's task manager is built from Constant.BASE_IMAGE_URL plus pdfKey or docKey, so the
 * action and subscribe methods for one format build their tasks from the same URL. The action
 * methods toggle a task and report its status to a DocumentDownloadListener. The subscribe methods
 * copy byte progress onto a NumberProgressBar. The remaining methods turn expStatus and userType
 * codes into display text and a colour.
 */
package com.selreto.student.api

import android.content.Context
import com.selreto.student.util.createTaskManager
import com.galnelin.base.utils.GsonUtil
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.daimajia.numberprogressbar.NumberProgressBar
import io.reactivex.disposables.Disposable
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Deleted
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.currentStatus
import zlc.season.rxdownload4.manager.start
import zlc.season.rxdownload4.manager.stop
import zlc.season.rxdownload4.manager.subscribe

data class DocumentDownloadBean(val type: Int, val subjectValue: String?, val name: String?,
                                val num: Int, val userType: String?, val createTime: Long,
                                val expStatus: Int, var isOpen: Boolean, val beginDate: String?,
                                val endDate: String?, val params: String?, var isAnim: Boolean,
                                val securityId: String?, val pdfKey: String?, val docKey: String?, var selected: Boolean = false, var tag: Any? = null) : MultiItemEntity{

    /**
     * Parses the params JSON into a DownloadFileDetail; a null params returns null without
     * parsing.
     */
    fun downloadFilterContent() : DownloadFileDetail? {
        val params = params ?: return null
        return GsonUtil.getBean(params, DownloadFileDetail::class.java)
    }

    /** The status listeners of the last actionPDF and actionWord calls; each call replaces its own. */
    private var pdfListening: Disposable? = null
    private var wordListening: Disposable? = null

    /**
     * Multi-type list adapters read this value to choose the row's view type.
     */
    override fun getItemType(): Int {
        return type
    }

    fun getUserTypeStr(): String {
        // Only the three listed letters match, in either case; a null or any other code gives an
        // empty string.
        return when (userType) {
            "P",
            "p" ->
                "家长"
            "T",
            "t" ->
                "老师"
            "H",
            "h" ->
                "校长"
            else ->
                ""
        }
    }

    fun expStatusStr(): String {
        // Codes 0 to 3 each map to a fixed label; any other value, such as -1 or 4, gives an empty
        // string.
        return when(expStatus){
            0 ->
                return "未生成"
            1 ->
                return "生成中"
            2 ->
                return "生成失败"
            3 ->
                return "已生成"
            else ->
                return ""
        }
    }

    fun expStatusColorStr(): String{
        // Only status 2 gets the first colour; every other code, including unknown ones, gets the
        // second.
        return if(expStatus == 2){
            "#D10505"
        }else{
            "#66CCFF"
        }
    }

    /**
     * Acts as a toggle. Idle, failed, paused or deleted tasks start, running tasks stop, and
     * completed ones are left alone. The subscription is made before start so the listener also
     * sees the Started event this call causes; it replaces the listener of the call before.
     */
    fun actionPDF(context: Context, listener: DocumentDownloadListener?){
        val tm = createTaskManager(Constant.BASE_IMAGE_URL+pdfKey)
        // Disposing first keeps a single PDF status listener per bean, so repeated taps don't
        // stack duplicate callbacks.
        pdfListening?.dispose()
        pdfListening = tm.subscribe { status: Status ->
            when (status) {
                is Normal -> {}
                is Started -> listener?.start()
                is Downloading -> {}
                is Failed -> listener?.fail()
                is Paused -> {}
                is Completed -> listener?.success()
                is Deleted -> {}
            }
        }

        val currentStatus = tm.currentStatus()

        // A Completed task is not restarted, so tapping a finished file does not download it
        // again.
        when (currentStatus) {
            is Normal -> tm.start()
            is Started -> tm.stop()
            is Downloading -> tm.stop()
            is Failed -> tm.start()
            is Paused -> tm.start()
            is Completed -> {}
            is Deleted -> tm.start()
        }
    }

    /**
     * Same toggle and listener handling as actionPDF, but for the docKey task, with its own
     * listener slot, so a Word tap does not dispose the PDF listener.
     */
    fun actionWord(context: Context, listener: DocumentDownloadListener?){
        val tm = createTaskManager(Constant.BASE_IMAGE_URL+docKey)
        wordListening?.dispose()
        wordListening = tm.subscribe { status: Status ->
            when (status) {
                is Normal -> {}
                is Started -> listener?.start()
                is Downloading -> {}
                is Failed -> listener?.fail()
                is Paused -> {}
                is Completed -> listener?.success()
                is Deleted -> {}
            }
        }

        val currentStatus = tm.currentStatus()

        when (currentStatus) {
            is Normal -> tm.start()
            is Started -> tm.stop()
            is Downloading -> tm.stop()
            is Failed -> tm.start()
            is Paused -> tm.start()
            is Completed -> {}
            is Deleted -> tm.start()
        }
    }

    /**
     * Sets the bar from the current status at once, so it shows progress before the next event
     * arrives, then keeps updating it.
     */
    fun subscribeWord(btn_action: NumberProgressBar, context: Context){
        val tm = createTaskManager(Constant.BASE_IMAGE_URL+docKey)
        val currentStatus = tm.currentStatus()
        btn_action.max = currentStatus.progress.totalSize.toInt()
        btn_action.progress = currentStatus.progress.downloadSize.toInt()

        // The Disposable is kept in tag, which subscribePdf also writes, so tag holds whichever
        // subscription was made last.
        tag = tm.subscribe {
            btn_action.max = it.progress.totalSize.toInt()
            btn_action.progress = it.progress.downloadSize.toInt()
        }
    }

    /**
     * Same as subscribeWord, but for the pdfKey task.
     */
    fun subscribePdf(btn_action: NumberProgressBar, context: Context){
        val tm = createTaskManager(Constant.BASE_IMAGE_URL+pdfKey)
        val currentStatus = tm.currentStatus()
        btn_action.max = currentStatus.progress.totalSize.toInt()
        btn_action.progress = currentStatus.progress.downloadSize.toInt()

        tag = tm.subscribe {
            btn_action.max = it.progress.totalSize.toInt()
            btn_action.progress = it.progress.downloadSize.toInt()
        }
    }
}
