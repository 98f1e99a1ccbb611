// Stand-in for RxDownload4's recorder (zlc.season.rxdownload4.recorder, not served): the tasks that
// were started, with their last status, kept in SharedPreferences across runs.
package zlc.season.rxdownload4.recorder

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Single
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.Task
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.taskOf

class TaskEntity(val id: Int, val task: Task, var status: Status, var progress: Progress)

object RxDownloadRecorder {
    private val tasks = HashMap<String, TaskEntity>()
    private var prefs: SharedPreferences? = null

    /** Reads the records of earlier runs once; a download that a run left unfinished is paused. */
    @Synchronized
    internal fun load(context: Context) {
        if (prefs != null) return
        val saved = context.getSharedPreferences("rxdownload4", Context.MODE_PRIVATE)
        prefs = saved
        for ((url, value) in saved.all) {
            val (id, name, done, total) = value.toString().split(' ')
            val status = when (name) {
                "Completed" -> Completed()
                "Failed" -> Failed()
                else -> Paused()
            }
            status.progress = Progress(done.toLong(), total.toLong())
            tasks[url] = TaskEntity(id.toInt(), taskOf(url), status, status.progress)
        }
    }

    @Synchronized
    internal fun find(url: String) = tasks[url]

    /** Records the status; progress while downloading stays in memory only. */
    @Synchronized
    internal fun save(task: Task, status: Status) {
        val entity = tasks.getOrPut(task.url) {
            TaskEntity((tasks.values.maxOfOrNull { it.id } ?: 0) + 1, task, status, status.progress)
        }
        entity.status = status
        entity.progress = status.progress
        if (status is Downloading) return
        val line = "${entity.id} ${status.javaClass.simpleName} ${status.progress.downloadSize} ${status.progress.totalSize}"
        prefs?.edit()?.putString(task.url, line)?.apply()
    }

    @Synchronized
    internal fun remove(url: String) {
        tasks.remove(url)
        prefs?.edit()?.remove(url)?.apply()
    }

    /** Page page (from 0) of the tasks whose status is one of status, newest first. */
    fun getTaskListWithStatus(page: Int, pageSize: Int, vararg status: Status): Single<List<TaskEntity>> =
        Single.fromCallable {
            synchronized(this) { tasks.values.filter { task -> status.any { it.javaClass == task.status.javaClass } } }
                .sortedByDescending { it.id }.drop(page * pageSize).take(pageSize)
        }
}
