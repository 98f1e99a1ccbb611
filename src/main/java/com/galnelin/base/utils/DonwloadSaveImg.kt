/*
 * Fetches an image over HTTP on a background thread, writes it to a file, then reports the outcome
 * on the main thread. Each call starts its own thread, and all instances share one OkHttpClient
 * and one main-thread Handler.
 */
package com.galnelin.base.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galnelin.base.http.bean.EventBusBean
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Downloads an image into pictures/ in the app's files dir. On the main thread it then calls the
 * listener and posts EventBusBean(tag, path) (tag "problemDownloadPic" when none is given) and
 * EventBusBean("hideProblemSplitDialog", path).
 */
class DonwloadSaveImg(private val tag: String? = null) {

    interface DownLoadListener {
        fun onSuccess(file: File?)
        fun onFail()
    }

    fun donwloadImg(context: Context, url: String, listener: DownLoadListener) {
        // The name is the URL's last path segment with any query dropped, e.g. "…/a/b.png?x=1"
        // gives "b.png", so URLs ending in the same name write to the same file.
        val file = File(File(context.filesDir, "pictures"), url.substringBefore('?').substringAfterLast('/'))
        // The call blocks, so it runs here rather than on the caller's thread.
        thread {
            val saved = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or a missing body takes the same path as a network error
                    // and ends in onFail.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()} for $url")
                    file.parentFile?.mkdirs()
                    file.outputStream().use { body.byteStream().copyTo(it) }
                }
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
            // The listener and the events both run on the main looper, so listeners may touch
            // views.
            main.post {
                if (saved) {
                    listener.onSuccess(file)
                    EventBus.getDefault().post(EventBusBean(tag ?: "problemDownloadPic", file.path))
                    EventBus.getDefault().post(EventBusBean("hideProblemSplitDialog", file.path))
                } else {
                    listener.onFail()
                }
            }
        }
    }

    companion object {
        private val client = OkHttpClient()
        private val main = Handler(Looper.getMainLooper())
    }
}
