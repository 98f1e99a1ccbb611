// Stand-in for the camera device that the QR scanner (CaptureActivity) reads frames from: the frame
// is the image file (PNG or JPG) named by the system property "selreto.camera.frame".
package com.galnelin.base.zxing.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object FrameSource {
    /** The camera's current frame, or null when no frame file is set or it can't be read. */
    fun nextFrame(): Bitmap? = System.getProperty("selreto.camera.frame")?.let { BitmapFactory.decodeFile(it) }
}
