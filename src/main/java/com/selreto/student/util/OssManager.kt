package com.selreto.student.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galnelin.base.utils.UserUtil
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.RetrofitHelper
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Uploads files to the file host (Constant.BASE_IMAGE_URL) as an OSS PostObject form: the object
 * key, then the upload token of getUploadPicToken (accessid, policy, signature, kept in UserUtil),
 * then the file. The work runs on a background thread and the listener is called on the main thread.
 */
class OssManager private constructor() {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    /** Stores the file under dir (none when null) with a new unique name. */
    fun upload(context: Context, position: Int, localPath: String, dir: String?, listener: OnUploadListener) =
        post(position, localPath, (dir ?: "") + uniqueName(localPath), listener)

    /** Stores a problem picture under dir with a new unique name. */
    fun uploadProblemSplit(context: Context, position: Int, localPath: String, dir: String, listener: OnUploadListener) =
        post(position, localPath, dir + uniqueName(localPath), listener)

    /** Stores a voice comment under dir with the caller's file name. */
    fun uploadMp3(context: Context, position: Int, localPath: String, dir: String, fileName: String, listener: OnUploadListener) =
        post(position, localPath, dir + fileName, listener)

    private fun uniqueName(localPath: String) = UUID.randomUUID().toString() + "." + File(localPath).extension.ifEmpty { "jpg" }

    private fun post(position: Int, localPath: String, key: String, listener: OnUploadListener) {
        thread {
            val file = File(localPath)
            val result = try {
                // The token lasts an hour, so a fresh one is fetched and stored for each upload.
                val token: CommonParseBean? = RetrofitHelper.getService().getUploadPicToken().blockingFirst().jsonObj
                UserUtil.saveAccessId(token?.accessid)
                UserUtil.savePolicy(token?.policy)
                UserUtil.saveSignature(token?.signature)
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("key", key)
                    .addFormDataPart("OSSAccessKeyId", UserUtil.getAccessId() ?: "")
                    .addFormDataPart("policy", UserUtil.getPolicy() ?: "")
                    .addFormDataPart("Signature", UserUtil.getSignature() ?: "")
                    .addFormDataPart("file", file.name, RequestBody.create(null, file))
                    .build()
                client.newCall(Request.Builder().url(Constant.BASE_IMAGE_URL).post(body).build()).execute().use {
                    if (!it.isSuccessful) throw IOException("upload refused: HTTP ${it.code()} ${it.body()?.string()}")
                    it.body()?.string()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            main.post {
                if (result == null) {
                    listener.onFailure(position)
                } else {
                    listener.onProgress(position, file.length(), file.length())
                    listener.onSuccess(position, result, key)
                }
            }
        }
    }

    companion object {
        private val manager by lazy { OssManager() }

        fun getInstance(): OssManager = manager
    }
}
