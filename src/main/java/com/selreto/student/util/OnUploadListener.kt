package com.selreto.student.util

/**
 * What OssManager reports, on the main thread, for the upload of one file (position is the caller's
 * index for it). On success result is the file host's answer and key the stored object key; callers
 * show the file at Constant.BASE_IMAGE_URL + key.
 */
interface OnUploadListener {
    fun onProgress(position: Int, currentSize: Long, totalSize: Long)
    fun onSuccess(position: Int, result: String?, key: String?)
    fun onFailure(position: Int)
}
