/*
 * Lets the user edit a downloaded picture and hands the result back to the page that opened it.
 * After storage permissions are granted, the remote image is downloaded. Its local path then
 * arrives through the event bus, and it becomes the current image held in inputFileUri. Two
 * actions replace that image. The doodle page returns a new one through onActivityResult, and the
 * grayscale action writes a new PNG. Confirming returns whichever image is current with result
 * code 23, and closing returns nothing.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.app.SampleApplicationLike
import com.galnelin.base.utils.DonwloadSaveImg
import com.galnelin.base.utils.SaveApplication
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

class BeautifyPictureActivity : ParentBaseMvpActivity() {
    companion object {
        fun startPage(activity: Activity, filePath: String?) {
            val intent = Intent(activity, BeautifyPictureActivity::class.java)
            intent.putExtra("filePath", filePath)
            // Callers receive the result under request code 991; on confirm the chosen image's Uri
            // is in the result intent's data.
            activity.startActivityForResult(intent, 991)
        }
    }

    /**
     * The image currently shown and returned; it is replaced by the download, the grayscale save
     * and the doodle result, in whatever order they happen.
     */
    var inputFileUri: Uri? = null
    var saveBitmap: Bitmap? = null
    var filePath: String? = null
    override fun initView() {
        super.initView()
        setMode(MODE_NONE)
        findViewById<ImageView>(R.id.btnOK).setOnClickListener {
            hideLoading()
            // Before any image has loaded, confirming only hides the loading indicator and the
            // page stays open.
            inputFileUri?.let {
                intent.data = it
                setResult(23, getIntent())
                finish()
            }


        }
        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.doodleLayout).setOnClickListener {
            inputFileUri?.let {
                ProblemDoodleActivity.startPage(this, it)
            }
        }
        findViewById<LinearLayout>(R.id.removeColorLayout).setOnClickListener {
            val uri = inputFileUri
            if (uri != null) {
                // The bitmap is decoded fresh from the current image, so repeated presses convert
                // whatever the latest image is.
                var bm = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                if (bm != null) {
                    saveBitmap = toGrayScale(bm)
                    // The displayed bitmap is a second conversion, separate from saveBitmap, which
                    // onDestroy recycles.
                    findViewById<ImageView>(R.id.showImg).setImageBitmap(toGrayScale(bm))
                    saveBitmap?.apply {
                        // saveFile runs as soon as its argument is evaluated, on the click thread;
                        // the Observable only delivers the resulting Uri to the main thread for
                        // the media-scan broadcast.
                        Observable.just(
                            saveFile(this)
                        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = it
                            sendBroadcast(intent)
                        }
                    }
                }
            }
        }
        filePath = intent.getStringExtra("filePath")
        rxPermissions = RxPermissions(this)
        rxPermissions?.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )?.subscribe(object : Observer<Boolean> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Boolean) {
                if (t) {
                    filePath?.let {
                        showLoading()
                        // The stored relative path is joined to the image base URL, and a query
                        // asks the server to deliver the image in webp format.
                        val fullFilePath = Constant.BASE_IMAGE_URL + filePath + "?x-oss-process=image/format,webp"
                        // The string passed here is the event type that onEventBus handles,
                        // reading msg as the local file path.
                        DonwloadSaveImg("BeautifyPictureDownloadSuccess")
                            .donwloadImg(SampleApplicationLike.context, fullFilePath, object : DonwloadSaveImg.DownLoadListener {
                                // Success and failure only hide the loader; the image itself
                                // reaches the page through the event bus.
                                override fun onSuccess(file: File?) {
                                    hideLoading()
                                }

                                override fun onFail() {
                                    hideLoading()
                                }

                            })
                    }
                } else {
                    // If either permission is refused, the page cannot load anything, so it shows
                    // a toast and closes.
                    Toast.makeText(SaveApplication.context, "读写权限被禁用", Toast.LENGTH_LONG).show()
                    finish()
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    private var rxPermissions: RxPermissions? = null
    override fun onEventBus(type: String?, msg: String?, msg2: String?, data: String?, data2: String?) {
        super.onEventBus(type, msg, msg2, data, data2)
        when (type) {
            "hideProblemSplitDialog" -> {
                hideLoading()
            }
            "BeautifyPictureDownloadSuccess" -> {
                msg?.also {
                    inputFileUri = Uri.fromFile(File(it))
                    findViewById<ImageView>(R.id.showImg).setImageURI(inputFileUri)
                }
            }
        }
    }

    /**
     * Returns a new bitmap of the same size in which a zero-saturation colour matrix gives every
     * pixel equal red, green and blue values; RGB_565 keeps no alpha, so transparent areas are not
     * preserved.
     */
    fun toGrayScale(bm: Bitmap): Bitmap {
        val width = bm.width
        val height = bm.height
        val bmSpace: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val c = Canvas(bmSpace)
        val paint: Paint = Paint()
        val cm: ColorMatrix = ColorMatrix()
        cm.setSaturation(0f)
        val f: ColorMatrixColorFilter = ColorMatrixColorFilter(cm)
        paint.setColorFilter(f)
        c.drawBitmap(bm, 0f, 0f, paint)
        return bmSpace
    }

    override fun onDestroy() {
        super.onDestroy()
        saveBitmap?.recycle()
        saveBitmap = null
    }

    //保存文件到指定路径
    fun saveFile(bm: Bitmap): Uri? {
        // Writes to a fixed file, DCIM/Camera/crop.png, so each grayscale press overwrites the
        // previous result. The directory is created first when absent.
        val dirPath: String = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera"
        val dirFile: File = File(dirPath)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        val myCaptureFile: File =
            File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + "crop.png")
        val bos: BufferedOutputStream = BufferedOutputStream(FileOutputStream(myCaptureFile))
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos)
        bos.flush()
        bos.close()
        // Updating inputFileUri here makes the doodle and confirm actions use the grayscale
        // version.
        inputFileUri = Uri.fromFile(myCaptureFile)
        return inputFileUri
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code; a result with code 885 and data
        // replaces the current image and shows it.
        if (resultCode == 885 && data != null) {
            inputFileUri = data.data
            inputFileUri?.run {
                var bm = contentResolver.openInputStream(this)?.use { BitmapFactory.decodeStream(it) }
                if (bm != null) {
                    findViewById<ImageView>(R.id.showImg).setImageBitmap(bm)
                }
            }
        }

    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_beautify_picture
    }
}
