/*
 * Request parameter holding a single nullable fileKey, built on BaseParam.
 */
package com.selreto.student.api

data class UpdateFileKeyParam(var fileKey: String?) : BaseParam()
