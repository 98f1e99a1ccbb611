package com.selreto.student.mvp.module

import android.content.Context
import android.widget.ProgressBar
import com.selreto.student.R
import com.selreto.student.util.createTaskManager
import io.reactivex.disposables.Disposable
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.Task
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.manager.delete
import zlc.season.rxdownload4.manager.subscribe
import zlc.season.yasha.YashaHolder
import zlc.season.yasha.YashaItem

/**
 * A download record row: type 1 for an unfinished download, 2 for a finished one. While its row is
 * on screen it follows its task's status through the task's manager.
 */
class DocumentDownloadRecordBean(val id: Int, val task: Task, var lastStatus: Status, var progress: Progress, val type: Int) : YashaItem {

    private val taskManager by lazy { createTaskManager(task.url) }
    private var disposable: Disposable? = null

    /** The progress bar of holder moves while downloading; any other change binds the row again. */
    fun subscribe(holder: YashaHolder<*>, context: Context) {
        dispose()
        disposable = taskManager.subscribe { status ->
            lastStatus = status
            progress = status.progress
            if (status is Downloading) {
                holder.containerView.findViewById<ProgressBar>(R.id.progress_bar)?.let {
                    it.max = progress.totalSize.toInt()
                    it.progress = progress.downloadSize.toInt()
                }
            } else if (holder.adapterPosition >= 0) {
                holder.adapter.notifyItemChanged(holder.adapterPosition, status)
            }
        }
    }

    fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    /** Cancels the download and deletes its file and record. */
    fun delete() {
        dispose()
        taskManager.delete()
    }
}
