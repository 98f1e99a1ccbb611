package com.yalantis.ucrop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.galnelin.base.mvp.ui.activity.BaseMvpActivity
import com.selreto.student.R
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.mvp.contract.UCropContract
import com.yalantis.ucrop.mvp.presenter.UCropPresenter
import com.yalantis.ucrop.view.CropImageView
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

/**
 * The crop screen (it takes the place of uCrop's own UCropActivity). Its layout holds a UCropView
 * `ucrop` and the buttons `btnCrop` (crop and save) and `btnSkip`. The intent may carry
 * "orgProblemId", "fileKey" and "from"; started through UCrop.of(source, destination) it crops that
 * source. A crop sets RESULT_OK with the UCrop output Uri and "orgProblemId", then calls onBitmapSave.
 */
open class UCropActivity : BaseMvpActivity<UCropContract.View, UCropContract.Presenter>(), UCropContract.View {
    protected lateinit var mGestureCropImageView: GestureCropImageView
    protected lateinit var mOverlayView: OverlayView
    protected var orgProblemId: String? = null
    protected var fileKey: String? = null
    protected var from: String? = null
    private var mCompressFormat = Bitmap.CompressFormat.JPEG
    private var mCompressQuality = 90
    private var mBlockingView: View? = null

    override fun createPresenter(): UCropContract.Presenter = UCropPresenter()

    override fun attachLayoutRes(): Int = R.layout.activity_ucrop

    override fun managerActivityOnCreate() {}

    override fun destoryActivityAndRefWatch() {}

    override fun initData() {}

    override fun start() {}

    override fun initView() {
        super.initView()
        orgProblemId = intent.getStringExtra("orgProblemId")
        fileKey = intent.getStringExtra("fileKey")
        from = intent.getStringExtra("from")
        val cropView = findViewById<UCropView>(R.id.ucrop)
        mGestureCropImageView = cropView.cropImageView
        mOverlayView = cropView.overlayView
        val input = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI) ?: return
        setupViews(intent)
        processOptions(intent)
        try {
            mGestureCropImageView.setImageUri(input, intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI))
        } catch (e: Exception) {
            setResultError(e)
            finish()
        }
        setInitialState()
        addBlockingView()
    }

    /** Wires the buttons, and ends the screen with an error when the picture can't be loaded. */
    protected fun setupViews(intent: Intent) {
        findViewById<View>(R.id.btnCrop).setOnClickListener { cropAndSaveImage() }
        findViewById<View>(R.id.btnSkip).setOnClickListener { skipSplitPic() }
        mGestureCropImageView.setTransformImageListener(object : TransformImageView.TransformImageListener {
            override fun onLoadComplete() {}

            override fun onLoadFailure(e: Exception) {
                setResultError(e)
                finish()
            }

            override fun onRotate(currentAngle: Float) {}

            override fun onScale(currentScale: Float) {}
        })
    }

    /** The UCrop.Options and aspect ratio the intent carries: output format and quality, frame ratio. */
    protected fun processOptions(intent: Intent) {
        intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME)?.let { mCompressFormat = Bitmap.CompressFormat.valueOf(it) }
        mCompressQuality = intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, mCompressQuality)
        val x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        mGestureCropImageView.targetAspectRatio = if (x > 0 && y > 0) x / y else CropImageView.SOURCE_IMAGE_ASPECT_RATIO
    }

    /** The picture starts out movable and zoomable but not rotatable, so it stays square to the frame. */
    protected fun setInitialState() {
        mGestureCropImageView.isScaleEnabled = true
        mGestureCropImageView.isRotateEnabled = false
    }

    /** A hidden view over the crop area that, once shown, keeps touches off the picture while it is cropped. */
    protected fun addBlockingView() {
        if (mBlockingView != null) return
        mBlockingView = View(this).apply {
            isClickable = true
            visibility = View.GONE
        }
        (findViewById<View>(R.id.ucrop).parent as ViewGroup).addView(
            mBlockingView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    protected fun setResultError(t: Throwable) {
        setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, t))
    }

    /** Crops the framed part into the output Uri, sets the result and calls onBitmapSave. */
    open fun cropAndSaveImage() {
        mBlockingView?.visibility = View.VISIBLE
        // The frame's corner in the picture's own pixels.
        val toPicture = Matrix()
        mGestureCropImageView.imageMatrix.invert(toPicture)
        val frame = RectF(mOverlayView.cropViewRect)
        toPicture.mapRect(frame)
        mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                mBlockingView?.visibility = View.GONE
                setResult(RESULT_OK, Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, mGestureCropImageView.targetAspectRatio)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight)
                    .putExtra("orgProblemId", orgProblemId))
                onBitmapSave(resultUri, frame.left.toInt(), frame.top.toInt(), imageWidth, imageHeight)
            }

            override fun onCropFailure(t: Throwable) {
                setResultError(t)
                finish()
            }
        })
    }

    /** Leaves without cropping. */
    open fun skipSplitPic() {
        finish()
    }

    /** The crop is saved at uri: it is handed to onBitmapCroppend, and the screen closes with it as its result. */
    open fun onBitmapSave(uri: Uri, offsetX: Int, offsetY: Int, width: Int, height: Int) {
        onBitmapCroppend(uri)
        finish()
    }

    open fun onBitmapCroppend(uri: Uri) {}
}
