package com.galnelin.base.zxing.android

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galnelin.base.ext.showToast
import com.galnelin.base.zxing.camera.FrameSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * The QR scanner, started for a result: it decodes the QR code in the camera's frame and returns its
 * text as the extra "codedContent" with RESULT_OK. With no frame or no code in it, it shows a toast
 * and returns RESULT_CANCELED.
 */
class CaptureActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = FrameSource.nextFrame()?.let { decode(it) }
        if (text != null) {
            setResult(RESULT_OK, Intent().putExtra("codedContent", text))
        } else {
            showToast(this, "未识别到二维码")
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun decode(frame: Bitmap): String? {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        return try {
            MultiFormatReader().decode(image, mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE))).text
        } catch (e: ReaderException) {
            null
        }
    }
}
