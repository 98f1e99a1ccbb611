/*
 * Runs the path from a camera photo to a new problem. The home's float button asks for a camera
 * picture, and the test answers with a generated PNG at the Uri that request named. The crop
 * screen loads that picture into uCrop and crops it. The intent of the result screen must then
 * carry a problem id and an image key that the Screen's list "0" also holds.
 */
package com.selreto.student

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.selreto.student.api.BindDeviceParam
import com.selreto.student.mvp.ui.activity.MainActivity
import com.selreto.student.mvp.ui.activity.UploadProblemActivity
import com.selreto.student.mvp.ui.activity.UploadProblemResultActivity
import com.selreto.student.mvp.ui.fragment.SmallSquareFragment
import com.yalantis.ucrop.view.UCropView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** J8: a photo taken from the home screen is cropped, uploaded and added as an unsorted problem. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop crops the picture with the platform's graphics, as on a device
class UploadTest {
    @get:Rule
    val screens = Screens()

    @Test
    fun aPhotoIsCroppedUploadedAndAddedAsAProblem() {
        val s = Screen()
        val me = s.login()
        // (1000..9999).random() adds four digits to the device number, as in CTQ4821, and the
        // square fragment must report bindStatus "1" before the button is used.
        s.get<Any?>("bindParentDeviceListener") { bindParentDevice(BindDeviceParam(me.toLong(), "CTQ" + (1000..9999).random())) }
        val main = screens.open(MainActivity::class.java)
        val square = main.supportFragmentManager.findFragmentByTag("square") as SmallSquareFragment
        await { square.bindStatus?.takeIf { it == "1" } }

        main.findViewById<View>(R.id.floatButton).performClick()
        // The button starts the camera for a result, and the request's EXTRA_OUTPUT Uri is where
        // the picture must be found.
        val camera = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // the camera stores its picture at the Uri it was given, and answers OK
        val photo = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Each read of that Uri through the content resolver now gets a fresh stream over the same
        // bytes.
        shadowOf(main.contentResolver).registerInputStreamSupplier(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!) { ByteArrayInputStream(photo) }
        // RESULT_OK makes the home start the crop screen for a result, whose intent is read next.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null)

        val crop = screens.open(UploadProblemActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
        // frame() runs on each try, and the wait ends once uCrop's image view has a drawable.
        await { frame(); crop.findViewById<UCropView>(R.id.ucrop).cropImageView.drawable }
        crop.click(R.id.btnCrop)
        // Other activities may be started first, so only an intent naming
        // UploadProblemResultActivity is taken.
        val result = await { shadowOf(crop).nextStartedActivity?.takeIf { it.component?.className == UploadProblemResultActivity::class.java.name } }
        val added = result.getStringExtra("problemId") to result.getStringExtra("imageKey")!!
        // The key must sit under PROBLEM/, and the id and key pair must match one entry of list
        // "0" by securityId and fileKey.
        assertTrue(added.second.startsWith("PROBLEM/"))
        assertTrue("$added", added in s.list("0").dataList.map { it.securityId to it.fileKey })
    }
}
