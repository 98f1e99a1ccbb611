/*
 * Crops a captured photo and uploads it as a new problem, building on UCropActivity and its
 * inherited crop views. initView loads MainActivity.imgUriOri into the gesture crop view, with a
 * cache file as the crop output. When the crop is saved, onBitmapSave hands the result to
 * uploadPic, which sends it to OSS under the dir prefix and broadcasts the returned key. When an
 * "addProblemSuccessFromTakePhoto" event arrives, loading is hidden and the result page opens with
 * that event's values. A permission denial leaves through the problem detail page instead, and
 * skipping posts the take-photo event.
 */
package com.selreto.student.mvp.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.selreto.student.R
import com.selreto.student.api.FileUtil
import com.selreto.student.mvp.contract.ProblemDetailParam
import com.selreto.student.util.OnUploadListener
import com.selreto.student.util.OssManager
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.UserUtil
import com.orhanobut.logger.Logger
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import java.io.File

import org.greenrobot.eventbus.EventBus

class UploadProblemActivity : UCropActivity() {

    /**
     * Holds the last dialog shown by showAlertDialog; each call replaces it.
     */
    private var mAlertDialog: AlertDialog? = null

    /**
     * Folder prefix passed to OssManager for every upload started from this screen.
     */
    private var dir = "PROBLEM/"

    override fun attachLayoutRes(): Int {
        return R.layout.activity_upload_problem
    }

    override fun initView() {
        super.initView()
        var topLayout = findViewById<TextView>(R.id.topLayoutHint)
        topLayout.visibility = View.GONE

        mode = MODE_LEFT_CENTER
        titleText = "采拍"

        // setCropOption runs after the intent-driven setup, so its overlay settings are the last
        // ones applied.
        setupViews(intent)
        processOptions(intent)
        setCropOption()

        // When MainActivity has no stored image uri, nothing is loaded into the crop view.
        // Otherwise the crop writes its output to uCrop.jpg in the external cache dir.
        MainActivity.imgUriOri?.let {
            val  imgUri =  Uri.fromFile(File(externalCacheDir, "uCrop.jpg"))
            setImageData(it, imgUri)
        }
        setInitialState()
        addBlockingView()
    }

    /**
     * A null input or output uri, or any exception while loading, sets an error result and closes
     * the screen.
     */
    protected fun setImageData(inputUri: Uri?, outputUri: Uri?) {
        if (inputUri != null && outputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri, outputUri)
            } catch (e: Exception) {
                setResultError(e)
                finish()
            }
        } else {
            setResultError(NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)))
            finish()
        }
    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        // Only this event type is handled: source becomes the result page's image key and source2
        // its problem id, and then this screen closes.
        when(type){
            "addProblemSuccessFromTakePhoto" -> {
                hideLoading()
                UploadProblemResultActivity.startPage(activity, source, source2)
                finish()
            }
        }
    }

    /**
     * Posts the same "MainActivityTakePhoto" event as the result page's retake button, then closes
     * without uploading.
     */
    override fun skipSplitPic(){
        EventBus.getDefault().post(EventBusBean("MainActivityTakePhoto", "MainActivityTakePhoto", null, null, null))

        finish()

    }

    companion object {

        fun startPage(context: Activity?) {
            context?.let {
                var intent = Intent(it, UploadProblemActivity::class.java)
                intent.putExtra("from", "1")
                it.startActivityForResult(intent, UCrop.REQUEST_CROP)
            }
        }
    }

    /**
     * Styles the inherited overlay with a white grid and frame, both of width 2 and both shown.
     * Freestyle cropping means the crop box is not tied to an aspect ratio.
     */
    private fun setCropOption() {

        mOverlayView.apply {
            //设置宫格的线宽
            setCropGridStrokeWidth(2)
            //设置边框的线宽
            setCropFrameStrokeWidth(2)
            //设置显示宫格
            setShowCropGrid(true)
            //设置显示边框
            setShowCropFrame(true)
            //设置宫格颜色
            setCropGridColor(Color.WHITE)
            //设置边框颜色
            setCropFrameColor(Color.WHITE)
            //设置自由拖动（true为不限制，false为按比例）
            setFreestyleCropEnabled(true)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // An empty result array leaves the screen as it is. Otherwise the first result is checked
        // and then the second, and the first denial found leaves through the same exit path.
        if (grantResults.isNotEmpty()) {

            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // The stored problem subject id is set to "104" only when
                // ProblemDetailParam.isPostParam is false.
                if (!ProblemDetailParam.isPostParam){

                    UserUtil.saveProblemSubjectId("104")

                }

                // The kill event is posted before the detail page for orgProblemId is started, and
                // this screen finishes last.
                EventBus.getDefault().post(EventBusBean("killProblemDetailFromCrop", "fdsfs", null, null, null))

                ProblemDetailActivity.startWithId(this@UploadProblemActivity, orgProblemId, "")

                finish()

                return
            }
        }

        // Second permission denied
        if (1 < grantResults.size) {

            // Reached only when the first result was granted or absent; it takes the same exit as
            // a first-result denial.
            if (grantResults[1] == PackageManager.PERMISSION_DENIED) {

                if (!ProblemDetailParam.isPostParam){

                    UserUtil.saveProblemSubjectId("104")

                }

                EventBus.getDefault().post(EventBusBean("killProblemDetailFromCrop", "fdsfs", null, null, null))

                ProblemDetailActivity.startWithId(this@UploadProblemActivity, orgProblemId, "")

                finish()

                return
            }
        }

    }

    /**
     * If the system asks for a rationale, the request is made only after the user taps OK in the
     * dialog; Cancel makes no request. Otherwise the request is made at once.
     */
    protected fun requestPermission(
        permission: String,
        rationale: String,
        requestCode: Int
    ) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(
                "jjfdsfjsf", rationale, DialogInterface.OnClickListener { dialog, which ->
                    ActivityCompat.requestPermissions(
                        this@UploadProblemActivity,
                        arrayOf(permission),
                        requestCode
                    )
                },
                "OK",
                null,
                "取消"
            )
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    protected fun showAlertDialog(
        title: String?,
        message: String?,
        onPositiveButtonClickListener: DialogInterface.OnClickListener?,
        positiveText: String,
        onNegativeButtonClickListener: DialogInterface.OnClickListener?,
        negativeText: String
    ) {

        // builder.show() both creates and displays the dialog, and the returned instance is kept
        // in mAlertDialog.
        var builder = AlertDialog.Builder(this)

        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        mAlertDialog = builder.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results reach the request-code branches; other result codes are ignored,
        // apart from RESULT_ERROR below.
        if (resultCode == RESULT_OK) {

            when (requestCode) {

                // Request code 1 carries a picked image in data.data. A null uri is ignored, and
                // any other uri goes to startCrop.
                1 -> {
                    var uri = data?.data
                    uri?.let {
                        startCrop(it)
                    }
                }
                UCrop.REQUEST_CROP -> {
                    // This path dereferences data with !!, so it requires the cropper to return an
                    // Intent.
                    handleCropResult(data!!)
                }

            }
        }
        // This is checked separately from RESULT_OK and also dereferences data with !!.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data!!)
        }
    }

    /**
     * Writes the crop to SampleCropImage.png in the internal cache. UCrop.start(this) uses
     * UCrop.REQUEST_CROP, so the result returns through the REQUEST_CROP branch above.
     */
    private fun startCrop(uri: Uri) {
        var destinationUri = Uri.fromFile(File(cacheDir, "SampleCropImage.png"))

        UCrop.of(uri, destinationUri).start(this)
    }

    /**
     * Shows the cropped image in showImg; a missing output uri shows only a short toast.
     */
    private fun handleCropResult(result: Intent) {

        val resultUri = UCrop.getOutput(result)
        if (resultUri != null) {

            var choose = findViewById<ImageView>(R.id.showImg)
            choose.setImageURI(resultUri)

        } else {
            Toast.makeText(this, "hhhh", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A crop error is only logged; the screen stays open.
     */
    private fun handleCropError(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Log.i("Test", "handleCropError: ", cropError)
        }
    }

    /**
     * Shows loading, converts the uri to a File and uploads it with index 0. hideLoading is called
     * from onFailure, or from onSuccess when a key is returned.
     */
    private fun uploadPic(uploadUri: Uri){

        showLoading()

        val file = FileUtil.uriToFile(uploadUri, this@UploadProblemActivity)
        Logger.i("fileName:" + file.name)

        OssManager.getInstance()
            .uploadProblemSplit(
                this@UploadProblemActivity,
                0,
                file.absolutePath,
                dir,
                object : OnUploadListener {
                    override fun onProgress(index: Int, currentSize: Long, totalSize: Long) {

                    }

                    override fun onSuccess(index: Int, result: String?, key: String?) {
                        // With a null key nothing is saved or posted. With a key, the subject id
                        // "104" is stored and the key is posted as "addProblemFromTakePhoto".
                        if (key != null) {

                            // 设置该专业为默认专业
                            UserUtil.saveProblemSubjectId("104")

                            Logger.e("图片上传imgUrl:" + key)

                            EventBus.getDefault().post(EventBusBean("addProblemFromTakePhoto", key, null, null, null))

                            hideLoading()
                        }
                    }

                    override fun onFailure(index: Int) {
                        hideLoading()
                    }
                }
            )
    }

    /**
     * Only the saved uri is used; the offsets and image size are ignored.
     */
    override fun onBitmapSave(
        resultUri: Uri,
        offsetX: Int,
        offsetY: Int,
        imageWidth: Int,
        imageHeight: Int
    ) {

        uploadPic(resultUri)
    }
}
