/*
 * Shows a list of downloaded documents with each one's progress, name, date and size, and lets the
 * user delete or open it. initView loads the data source; when the result arrives, renderList runs
 * on the UI thread and binds each DocumentDownloadRecordBean row. While a row is attached to the
 * window its bean is subscribed to download status updates, and it is disposed on detach. Deleting
 * a row posts an EventBus message, which onEventBus uses to refresh the header count. Tapping a
 * completed row opens the file through getFileIntent.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View

import androidx.core.content.FileProvider

import com.selreto.student.R
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.module.DocumentDownloadRecordBean
import com.selreto.student.mvp.module.DocumentDownloadRecordDataSource
import com.selreto.student.mvp.ui.adapter.DocumentDownloadRecordAdapter
import com.selreto.student.util.click
import com.selreto.student.util.gone
import com.selreto.student.util.visible
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.lxj.xpopup.XPopup
import com.orhanobut.logger.Logger

import java.io.File
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_document_download_record.*
import kotlinx.android.synthetic.main.item_document_download_record.*

import org.greenrobot.eventbus.EventBus

import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Deleted
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.utils.formatSize
import zlc.season.sange.DataSource
import zlc.season.yasha.YashaItem
import zlc.season.yasha.linear

class DocumentDownloadRecordActivity : ParentBaseMvpActivity() {
    private var mAdapter: DocumentDownloadRecordAdapter? = null

    override fun attachLayoutRes(): Int = R.layout.activity_document_download_record

    val dataSource = DocumentDownloadRecordDataSource()
    override fun initView() {
        super.initView()
        // The adapter starts with an empty list; rows come from dataSource, and this instance is
        // only notified and asked for its item count.
        mAdapter = DocumentDownloadRecordAdapter(this, ArrayList())
        setMode(MODE_LEFT_CENTER)
        setTitleText("下载记录")
        showDivider()
        // renderList runs inside this callback, once for each setResult call, so the list is built
        // only after the first load returns.
        dataSource.loadInitial(object : DataSource.LoadCallback<YashaItem> {
            override fun setResult(data: List<YashaItem>?) {
                // the data source answers on its own thread
                runOnUiThread {
                    renderList()
                    mAdapter?.notifyDataSetChanged()
                }
            }
        })

    }

    private fun renderList() {
        recycler.addItemDecoration(
            RecyclerViewItemDecoration(
                this,
                RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                1,
                Color.parseColor("#EBEBEB")
            )
        )
        recycler.linear(dataSource) {
            renderItem<DocumentDownloadRecordBean> {
                res(R.layout.item_document_download_record)
                onBind {
                    // Type 1 and 2 mark the downloading and completed groups; the steps after this
                    // block set the header and content visibility and the name again for every
                    // row.
                    when (data.type) {
                        1 -> {
                            headerTitle.visible()
                            itemContentLayout.gone()
                            headerTitle.text = "正在下载"
                            name.text = "正在下载"
                        }
                        2 -> {
                            headerTitle.visible()
                            itemContentLayout.gone()
                            headerTitle.text = "已完成"
                            name.text = "已完成"
                        }
                    }
                    headerTitle.visibility = View.VISIBLE
                    itemContentLayout.visible()
                    // The icon is picked by extension in either case, so "a.PDF" gets the PDF
                    // icon; URLs matching neither keep the image already in the view.
                    var url = data.task.url
                    if (url.contains(".pdf") || url.contains(".PDF")) {
                        imgIcon.setImageResource(R.drawable.icon_pdf)
                    } else if (url.contains(".docx") || url.contains(".DOCX")) {
                        imgIcon.setImageResource(R.drawable.icon_word)
                    }
                    Logger.i("ddddddd  url:  " + data.task.url)
                    // max first: a progress above the bar's old max would be cut down to it
                    progress_bar.max = data.progress.totalSize.toInt()
                    progress_bar.progress = data.progress.downloadSize.toInt()
                    // Takes the text after the last slash; with no slash, lastIndexOf gives -1 and
                    // the whole URL is used. For example, ".../my%20notes.pdf" gives
                    // "my%20notes.pdf", which decodes to "my notes.pdf".
                    var lastString = data.task.url.substring(data.task.url.lastIndexOf("/") + 1)
                    // 对解码转化来后的文件名进行强制转换
                    var fileName = URLDecoder.decode(lastString, "UTF-8")
                    name.text = if (fileName.isNullOrEmpty()) "文档异常" else fileName
                    var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

                    // A completed file shows its last-modified date, and an unfinished one shows
                    // today's date; both show the current length of the file on disk, formatted.
                    if (data.lastStatus is Completed) {
                        createTime.text = simpleDateFormat.format(Date(data.task.file().lastModified())) + "    " + data.task.file().length().formatSize()
                    } else {
                        createTime.text = simpleDateFormat.format(Date()) + "    " + data.task.file().length().formatSize()
                    }
                    // Nothing is removed until the user confirms. The row leaves the data source
                    // and the list before the local file is deleted, and the event then tells
                    // listeners, including onEventBus here, to update the count.
                    btnDelete.click {
                        XPopup.Builder(mContext)
                            .asConfirm("温馨提示", "确定删除该文档?")
                            {
                                dataSource.removeItem(data, false)
                                data.delete()
                                adapter.notifyDataSetChanged()
                                val file = data.task.file()
                                if (file.exists()) {
                                    file.delete()
                                }
                                EventBus.getDefault().post(EventBusBean("deleteProblemDownloadRecord", null, null, null, null))
                            }
                            .show()
                    }


                    contentLayout.click {
                        if (data.lastStatus is Completed) {
                            // A saveName containing ".docx" or ".DOC" gives type 1, and anything
                            // else gives type 2. For example, "report.docx" maps to 1, which
                            // getFileIntent turns into "application/msword"; "paper.pdf" maps to
                            // 2, giving "application/pdf".
                            val type = if (data.task.saveName.contains(".docx") || data.task.saveName.contains(".DOC")) {
                                1
                            } else {
                                2
                            }
                            // The path is built from the task's savePath and saveName, so it must
                            // lie under a folder that the FileProvider exposes.
                            startActivity(getFileIntent(data.task.savePath + "/" + data.task.saveName, type))
                        } else {
                            showToast("文件保存不完整无法打开")
                        }
                    }
                }
                onAttach {
                    // Status updates are tied to the view being attached, so rows that scroll off
                    // screen stop receiving them until they are bound again.
                    data.subscribe(this, containerView.context)
                }
                onDetach {
                    data.dispose()
                }
            }
        }

        mAdapter?.notifyDataSetChanged()
    }


    /**
     * Handles only the delete message; the header shows the item count that mAdapter reports at
     * the moment the event arrives.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        if ("deleteProblemDownloadRecord" == type) {
            headerTitle?.text = "下载完成(" + mAdapter?.itemCount + ")"
        }
    }


    /**
     * Maps a download status to a short label; Normal and Deleted map to an empty string, and
     * Started and Downloading share one label.
     */
    private fun stateStr(status: Status) = when (status) {
        is Normal ->  ""
        is Started, is Downloading -> "开始"
        is Paused -> "暂停"
        is Completed -> "删除"
        is Failed ->  "失败"
        is Deleted ->  ""
    }


    companion object {
        /**
         * Launches this screen from any Context.
         */
        fun startPage(context: Context) {
            context.startActivity(Intent(context, DocumentDownloadRecordActivity::class.java))
        }
    }

    /**
     * Builds a VIEW intent that grants read access to a content URI, with type 1 giving
     * "application/msword" and any other type giving "application/pdf". If building the URI
     * throws, the exception is swallowed and the intent is returned without data or type.
     */
    fun getFileIntent(param: String, type: Int): Intent {
        val intent = Intent("android.intent.action.VIEW")
        try {
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val authority = SampleApplicationLike.context.packageName + ".fileProvider"
            // 设置intent的data和Type属性。
            val uri: Uri =
                FileProvider.getUriForFile(SampleApplicationLike.context, "com.selreto.student.fileProvider", File(param));
            intent.setDataAndType(
                uri, "application/" + (if (type == 1) "msword" else "pdf"));
        } catch (e: Exception) {

        }
        return intent
    }

}
