/*
 * Lets the user crop or split a problem image and uploads the crop. On start it asks for storage
 * read and write permission through RxPermissions. When both are granted, downloadPic fetches the
 * image at fileKey resized to the screen and loads it into the gesture crop view, with a fixed
 * cache file as output. An EventBus event "problemDownloadPic" rebuilds the crop screen from a
 * local file path, choosing mode and title by the from extra. Each cropped bitmap is uploaded
 * through OssManager under the PROBLEM/ folder, and the returned URL is posted as an
 * AddProblemEventBean with orgProblemId.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.api.FileUtil
import com.selreto.student.mvp.contract.ProblemDetailParam
import com.selreto.student.mvp.module.AddProblemEventBean
import com.selreto.student.util.OnUploadListener
import com.selreto.student.util.OssManager
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.DisplayManager
import com.galnelin.base.utils.DonwloadSaveImg
import com.galnelin.base.utils.SaveApplication
import com.galnelin.base.utils.UserUtil
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

import org.greenrobot.eventbus.EventBus

class ProblemSplitActivity : UCropActivity() {
    /**
     * Folder argument handed to OssManager.uploadProblemSplit on every upload.
     */
    private var dir = "PROBLEM/"
    private var mAlertDialog: AlertDialog? = null
    private var rxPermissions: RxPermissions? = null
    /**
     * Holds the file from the latest download callback, and is set even when that file is null.
     */
    private var inputNoSplitFile: File? = null
    companion object {
        /**
         * Packs orgProblemId, fileKey and from as extras; returns null for a null context, so
         * callers must handle a missing intent.
         */
        fun getIntent(context: Context?, problemId: String?, fileKeyPath: String?, from: String?): Intent? {
            if (context == null) {
                return null
            }
            val intent = Intent(context, ProblemSplitActivity::class.java)
            intent.putExtra("orgProblemId", problemId)
            intent.putExtra("fileKey", fileKeyPath)
            intent.putExtra("from", from)
            return intent
        }
    }

    override fun initView() {
        super.initView()
        // The request starts from initView, so the image is only downloaded once the user has
        // answered the storage permission prompt.
        rxPermissions = RxPermissions(this)
        rxPermissions?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            ?.subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                    // RxPermissions.request emits one combined result for both permissions, true
                    // only when both are granted.
                    if(t){
                        downloadPic()
                    }else{
                        Toast.makeText(SaveApplication.context,"读写权限被禁用",Toast.LENGTH_LONG).show()
                    }

                }

                override fun onError(e: Throwable) {
                }
            })

    }

    /**
     * DisplayManager.init runs first so the screen size is known; the loading indicator stays up
     * until either download callback fires.
     */
    private fun downloadPic(){
        showLoading()
        DisplayManager.init(this)
        val width = DisplayManager.getScreenWidth()
        val height = DisplayManager.getScreenHeight()
        // Asks OSS image processing for a WebP resized to the screen; on a 1080x1920 screen, for
        // example, the query ends with w_1080,h_1920.
        val downUrl = Constant.BASE_IMAGE_URL+fileKey+"?x-oss-process=image/format,webp,image/resize," + "w_" +
                width + ",h_" + height
        DonwloadSaveImg().donwloadImg(this, downUrl,object : DonwloadSaveImg.DownLoadListener{
            override fun onSuccess(file: File?) {
                hideLoading()
                inputNoSplitFile = file
                // A null file only dismisses the loading indicator and leaves the crop view empty.
                if(file!=null){
                    // The crop output always targets the same uCrop.jpg in the external cache, so
                    // each crop overwrites the previous one.
                    val mDestinationUri = Uri.fromFile(File(this@ProblemSplitActivity.externalCacheDir, "uCrop.jpg"))
                    inputNoSplitFile = file
                    setImageData(Uri.fromFile(file),mDestinationUri)
                }
            }

            override fun onFail() {
                hideLoading()
            }
        })
    }


    /**
     * A missing Uri or any exception while loading is reported through setResultError, and the
     * activity then closes.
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

    /**
     * Nothing happens when source is null, even for hideProblemSplitDialog. For
     * problemDownloadPic, source is a local file path, and the UI is rebuilt in order: mode and
     * title, views and options from the launch intent, overlay styling, the image, then the
     * initial state and blocking view.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        source?.let {
            if ("problemDownloadPic".equals(type)) {
                val file = File(source)
                // from equal to "1" selects MODE_LEFT_CENTER and the split title; any other value,
                // null included, selects MODE_NONE and the crop title.
                mode = if("1".equals(from)) MODE_LEFT_CENTER else MODE_NONE
                setTitleText(if ("1".equals(from)) "错难题拆分" else "裁剪")
                setupViews(intent)
                processOptions(intent)
                setCropOption()
                val mDestinationUri = Uri.fromFile(File(this@ProblemSplitActivity.externalCacheDir, "uCrop.jpg"))
                setImageData(Uri.fromFile(file),mDestinationUri)
                setInitialState()
                addBlockingView()

            } else if ("hideProblemSplitDialog" == type ) {
                hideLoading()
            }
        }
    }

    /**
     * Skipping posts killProblemDetailFromCrop, opens ProblemDetailActivity for orgProblemId with
     * an empty second argument, then closes this page.
     */
    override fun skipSplitPic() {
        EventBus.getDefault().post(EventBusBean("killProblemDetailFromCrop","fdsfs", null, null, null))
        ProblemDetailActivity.startWithId(this,orgProblemId, "")
        finish()
    }



    /**
     * Two-pixel white grid and frame; freestyle cropping lets the frame be dragged to any aspect
     * ratio.
     */
    private fun setCropOption(){
        mOverlayView.setCropGridStrokeWidth(2)
        mOverlayView.setCropFrameStrokeWidth(2)
        mOverlayView.setShowCropGrid(true)
        mOverlayView.setShowCropFrame(true)
        mOverlayView.setCropGridColor(Color.WHITE)
        mOverlayView.setCropFrameColor(Color.WHITE)
        mOverlayView.setFreestyleCropEnabled(true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // The first result is checked here and the second below. On denial, subject id "104"
            // is saved unless isPostParam is set, and the user returns to problem detail.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED ) {
                if(!ProblemDetailParam.isPostParam){
                    UserUtil.saveProblemSubjectId("104")
                }
                EventBus.getDefault().post(EventBusBean("killProblemDetailFromCrop","fdsfs", null, null, null))
                ProblemDetailActivity.startWithId(this,orgProblemId, "")
                finish()
            }
        } else {
            // Reached when the first result was granted or no results came back; a denied second
            // permission takes the same exit to problem detail.
            if (grantResults.size > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED ) {
                if(!ProblemDetailParam.isPostParam){
                    UserUtil.saveProblemSubjectId("104")
                }
                EventBus.getDefault().post(EventBusBean("killProblemDetailFromCrop","fdsfs", null, null, null))
                ProblemDetailActivity.startWithId(this,orgProblemId, "")
                finish()
            }
        }
        // Skipped once a denial above has closed the page.
        if (!isFinishing) downloadPic()

    }


    /**
     * When the system reports an earlier denial, a rationale dialog comes first, and the request
     * only runs from its positive button; the negative button just dismisses it.
     */
    protected fun requestPermission(permission: String, rationale: String, requestCode: Int) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog("jjfdsfjsf", rationale,
                    DialogInterface.OnClickListener { dialog, which ->
                        ActivityCompat.requestPermissions(this@ProblemSplitActivity, arrayOf(permission), requestCode)
                    }, "OK",
                    null, "取消")
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    protected fun showAlertDialog(title: String?, message: String?,
                                  onPositiveButtonClickListener: DialogInterface.OnClickListener?, positiveText: String,
                                  onNegativeButtonClickListener: DialogInterface.OnClickListener?, negativeText: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener)
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener)
        // Each call replaces the stored reference with the newest dialog.
        mAlertDialog = builder.show()
    }

    /**
     * Request code 1 is a gallery pick that is passed on to uCrop, and UCrop.REQUEST_CROP is the
     * finished crop. RESULT_ERROR is checked separately from RESULT_OK and requires a non-null
     * data intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 1) {
                // 用户在系统图库选择了图片后会返回所选图片的 Uri
                val selectedUri = if (data!= null) data.getData() else null
                if (selectedUri != null) {
                    startCrop(selectedUri)
                }
            }
            else if (requestCode === UCrop.REQUEST_CROP) {
                if(data != null){
                    handleCropResult(data)
                }
            }
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            if(data == null){
                throw java.lang.NullPointerException()
            }
            handleCropError(data)
        }
    }

    /**
     * Starts uCrop on the given image, writing the result to the cache directory
     */
    private fun startCrop(uri: Uri) {
        UCrop.of(uri, Uri.fromFile(File(cacheDir, "SampleCropImage.png")))
            .start(this);
    }

    /**
     * Shows the cropped Uri in the showImg view, or a short toast when UCrop returned no output.
     */
    private fun handleCropResult(result: Intent) {
        var resultUri: Uri?
        resultUri = UCrop.getOutput(result)
        if(resultUri!=null){
            var imageView = findViewById<ImageView>(R.id.showImg)
            imageView.setImageURI(resultUri)
        }else {
            Toast.makeText(this, "hhhh", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Crop errors are only logged under the Test tag, with no message shown to the user.
     */
    private fun handleCropError(result: Intent) {
        val cropError = UCrop.getError(result)
        if (cropError != null) {
            Log.i("Test", "handleCropError: ", cropError)
        }
    }

    /**
     * Converts the Uri to a File with FileUtil, then uploads it with index 0. A non-null fileUrl
     * is posted with orgProblemId as addProblemSplitPic, which is how the uploaded picture reaches
     * EventBus subscribers.
     */
    private fun uploadPic(uploadUri:Uri){
        showLoading()
        var file = FileUtil.uriToFile(uploadUri,this)
        Logger.i("fileName:"+file.name)
        OssManager.getInstance().uploadProblemSplit(this, 0, file.absolutePath, dir, object :OnUploadListener{
            override fun onSuccess(index: Int, result: String?, fileUrl: String?) {
                fileUrl?.let{
                    Logger.i("图片上传imgUrl:"+fileUrl)
                    EventBus.getDefault().post(AddProblemEventBean("addProblemSplitPic",fileUrl,orgProblemId))
                    hideLoading()
                }
            }

            override fun onProgress(index: Int, currentSize: Long, totalSize: Long) {

            }

            override fun onFailure(index: Int) {
                hideLoading()
            }

        })
    }

    /**
     * Every cropped bitmap goes straight to upload.
     */
    override fun onBitmapCroppend(resultUri: Uri) {
        uploadPic(resultUri)
    }

    /**
     * Before cropping, subject id "104" is stored unless ProblemDetailParam.isPostParam is set,
     * the same rule the permission-denied path applies.
     */
    override fun cropAndSaveImage() {
        if(!ProblemDetailParam.isPostParam){
            UserUtil.saveProblemSubjectId("104")
        }
        super.cropAndSaveImage()
    }
}
