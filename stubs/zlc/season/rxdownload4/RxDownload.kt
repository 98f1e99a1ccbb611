// Stand-in for RxDownload4 (zlc.season.rxdownload4, not served): Task, Progress and the String
// download extensions, as real HTTP downloads with OkHttp into download/ in the app's files dir.
package zlc.season.rxdownload4

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import zlc.season.rxdownload4.utils.formatSize
import java.io.File
import java.io.IOException

class Task(val url: String, val saveName: String, val savePath: String) {
    fun file() = File(savePath, saveName)
}

class Progress(val downloadSize: Long = 0, val totalSize: Long = 0) {
    fun totalSizeStr() = totalSize.formatSize()
}

/** The download folder; known once a TaskManager has been made with the app's context. */
internal var downloadDir = ""

private val client = OkHttpClient()

/** The task of url, saved under the last segment of its path. */
internal fun taskOf(url: String) = Task(url, url.substringAfterLast('/').substringBefore('?'), downloadDir)

/** Downloads url into its file() on the io scheduler, with progress as it goes. */
fun String.download(): Observable<Progress> = taskOf(this).fetch()

fun String.file(): File = taskOf(this).file()

fun String.delete() {
    if (downloadDir.isNotEmpty()) file().delete()
}

/** Writes to a .part file, renamed to file() once complete; disposing cancels the call. */
internal fun Task.fetch(): Observable<Progress> = Observable.create<Progress> { emitter ->
    try {
        val call = client.newCall(Request.Builder().url(url).build())
        emitter.setCancellable { call.cancel() }
        call.execute().use { response ->
            val body = response.body()
            if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()} for $url")
            val total = body.contentLength()
            val part = File(savePath, "$saveName.part")
            part.parentFile?.mkdirs()
            var done = 0L
            var shown = 0L
            part.outputStream().use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    out.write(buffer, 0, n)
                    done += n
                    if (System.currentTimeMillis() - shown > 200) {
                        shown = System.currentTimeMillis()
                        emitter.onNext(Progress(done, total))
                    }
                }
            }
            if (!part.renameTo(file())) throw IOException("cannot save ${file()}")
            emitter.onNext(Progress(done, done))
            emitter.onComplete()
        }
    } catch (e: Exception) {
        emitter.tryOnError(e)
    }
}.subscribeOn(Schedulers.io())
