package com.selreto.student.api

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtil {
    /** The file behind uri: a content:// uri is copied into the cache dir, any other is its own path. */
    fun uriToFile(uri: Uri, context: Context): File {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return File(uri.path!!)
        val file = File(context.cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "upload")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }
}
