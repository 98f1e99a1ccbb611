/*
 * Lists download tasks from the rxdownload4 recorder, one row per TaskEntity. For each row,
 * convert picks an icon from the save name, shows the URL-decoded name and a date with the total
 * size, and wires two buttons. Delete asks for confirmation, then deletes the task through a
 * manager made from the task URL, removes the row, deletes the file if it is still on disk and
 * posts an EventBus event. Open starts a viewer with the intent built by getFileIntent.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.util.createTaskManager
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.delete
import zlc.season.rxdownload4.manager.file
import zlc.season.rxdownload4.recorder.TaskEntity

class DocumentDownloadRecordAdapter(var context: Context, datas: MutableList<TaskEntity>) :
    BaseQuickAdapter<TaskEntity, BaseViewHolder>(R.layout.item_document_download_record, datas) {
    /**
     * Formats the date column as year-month-day with no time part, using the default locale.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd")



    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)

    }

    override fun convert(helper: BaseViewHolder, item: TaskEntity?) {
        item?.let {
            // This is a substring match, so ".docx" also counts as Word and "x.pdf.zip" as PDF. A
            // name that matches neither branch leaves fileImg untouched.
            if (it.task.saveName.contains(".pdf") || it.task.saveName.contains(".PDF")) {
                helper.setImageResource(R.id.fileImg, R.drawable.icon_pdf)
            } else if (it.task.saveName.contains(".doc") || it.task.saveName.contains(".DOC")) {
                helper.setImageResource(R.id.fileImg, R.drawable.icon_word)
            }
            // A fresh listener is set on each bind so that it captures this row's item and holder.
            helper.getView<View>(R.id.btnDelete).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    XPopup.Builder(context).asConfirm("温馨提示", "确定删除该文档?") {
                        // The manager is found by the task URL, the same key that later locates
                        // the file to remove.
                        val manager = createTaskManager(it.task.url)
                        manager.delete()
                        // layoutPosition is read at confirm time rather than at bind time, so the
                        // correct row is removed even if rows above it went away in the meantime.
                        remove(helper.layoutPosition)
                        val taskFile = manager.file()
                        if (taskFile.exists()) {
                            taskFile.delete()
                        }
                        // Other parts of the app can react to the deletion through this event
                        // name; the remaining payload fields are null.
                        EventBus.getDefault().post(EventBusBean("deleteProblemDownloadRecord", null, null, null, null))
                    }.show()
                }
            })
            // Names containing ".doc" or ".DOC" are opened with type 1 (Word); every other name is
            // passed type 2 and opened as PDF.
            helper.getView<View>(R.id.btnOpen).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    item?.let {
                        context.startActivity(
                            getFileIntent(
                                "${it.task.savePath}/${it.task.saveName}",
                                if (
                                    it.task.saveName.contains(".doc") || it.task.saveName.contains(
                                        ".DOC"
                                    )
                                ) 1 else 2
                            )
                        )
                    }

                }
            })
            // The save name may carry percent-encoding taken from the URL. Decoding turns "+" into
            // a space and throws IllegalArgumentException on a malformed "%" sequence.
            val name = URLDecoder.decode(it.task.saveName.toString(), "UTF-8")
            helper.setText(R.id.name, name)
            // A completed task shows the file's last-modified day. lastModified() returns 0 for a
            // missing file, which shows the epoch date.
            when (it.status) {
                is Completed -> {
                    helper.setText(
                        R.id.createDate,
                        "${format.format(
                            Date(
                                createTaskManager(it.task.url).file().lastModified()
                            )
                        )}   ${it.progress.totalSizeStr()}"
                    )
                }
                else -> {
                    // Tasks that are not completed show the current day instead of a file date.
                    helper.setText(
                        R.id.createDate,
                        "${format.format(Date())}   ${it.progress.totalSizeStr()}"
                    )
                }
            }
        }
    }

    /**
     * Type 1 gives MIME "application/msword"; any other value gives "application/pdf". NEW_TASK is
     * needed when context is not an Activity, and the read grant lets the viewer open the content
     * URI. The authority must match a FileProvider declared by the app and the file must lie under
     * its configured paths, otherwise getUriForFile throws IllegalArgumentException.
     */
    fun getFileIntent(param: String, type: Int): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A file: URI can't be handed to another app, so the viewer gets one from the FileProvider.
        val uri = FileProvider.getUriForFile(context, "com.selreto.student.fileProvider", File(param))
        var documentType = "application/"
        documentType += if (type == 1) {
            "msword"
        } else "pdf"
        intent.setDataAndType(uri, documentType)
        return intent
    }

}
