/*
 * Renders text as a fixed-size QR code bitmap with ZXing.
 */
package com.galnelin.base.zxing.encode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object CodeCreator {
    private const val SIZE = 400

    /** A SIZE x SIZE black-on-white QR code of content. */
    fun createQRCode(content: String?): Bitmap {
        // MARGIN 1 keeps a one-module quiet zone around the code.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints)
        // Pixels run row by row: it % SIZE is the column and it / SIZE the row, so index 401 is
        // column 1, row 1.
        val pixels = IntArray(SIZE * SIZE) { if (matrix[it % SIZE, it / SIZE]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)
    }
}
