// Stand-in for RxDownload4's task manager (zlc.season.rxdownload4.manager, not served): one
// manager per URL, so every screen sees the same download, its status and its subscribers.
package zlc.season.rxdownload4.manager

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.Task
import zlc.season.rxdownload4.downloadDir
import zlc.season.rxdownload4.fetch
import zlc.season.rxdownload4.recorder.RxDownloadRecorder
import zlc.season.rxdownload4.taskOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

sealed class Status {
    var progress = Progress()
}

class Normal : Status()
class Started : Status()
class Downloading : Status()
class Paused : Status()
class Completed : Status()
class Failed : Status()
class Deleted : Status()

class TaskManager private constructor(val task: Task) {
    internal var status: Status = RxDownloadRecorder.find(task.url)?.status ?: Normal()
    internal var running: Disposable? = null
    internal val callbacks = CopyOnWriteArrayList<(Status) -> Unit>()

    /** Sets and records the status, and hands it to the subscribers on the main thread. */
    @Synchronized
    internal fun update(next: Status, progress: Progress = status.progress) {
        next.progress = progress
        status = next
        if (next is Deleted) RxDownloadRecorder.remove(task.url) else RxDownloadRecorder.save(task, next)
        AndroidSchedulers.mainThread().scheduleDirect { callbacks.forEach { it(next) } }
    }

    companion object {
        private val managers = HashMap<String, TaskManager>()

        /** The manager of url; its file goes to download/ in the files dir of context. */
        @Synchronized
        fun get(context: Context, url: String): TaskManager {
            downloadDir = File(context.filesDir, "download").path
            RxDownloadRecorder.load(context)
            return managers.getOrPut(url) { TaskManager(taskOf(url)) }
        }
    }
}

/** Downloads the file again from the start; a running download is left alone. */
fun TaskManager.start() {
    synchronized(this) {
        if (running?.isDisposed == false) return
        update(Started(), Progress())
        running = task.fetch().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ update(Downloading(), it) }, { update(Failed()) }, { update(Completed()) })
    }
}

fun TaskManager.stop() {
    synchronized(this) {
        if (running?.isDisposed != false) return
        running?.dispose()
        update(Paused())
    }
}

/** Cancels the download, deletes its file and drops it from the records. */
fun TaskManager.delete() {
    synchronized(this) {
        running?.dispose()
        task.file().delete()
        File(task.savePath, task.saveName + ".part").delete()
        update(Deleted(), Progress())
    }
}

fun TaskManager.file(): File = task.file()

fun TaskManager.currentStatus(): Status = status

/** Calls back on the main thread at each status change until the handle is disposed. */
fun TaskManager.subscribe(callback: (Status) -> Unit): Disposable {
    callbacks.add(callback)
    return Disposables.fromAction { callbacks.remove(callback) }
}
