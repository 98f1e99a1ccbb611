/*
 * Wraps a single nullable QR code URL string as a parameter object.
 */
package com.selreto.student.api

data class QRCodeBean(
    val qrcodeUrl: String?
): BaseParam()
