/*
 * Lets the user take a photo or pick one from the gallery, shows it in headPic, and on save
 * uploads it through OssManager before telling other screens the resulting image URL. The picked
 * image reaches the save button through shared fields: onActivityResult sets uploadUri and
 * isShowPicSuccess, and the camera flow first stores imageFile and imgUriOri in openSysCamera and
 * reads them back when the photo returns. The "from" extra selects what happens after upload. For
 * "commentPhoto" and "createSubject" the URL is posted on EventBus at once and the screen closes.
 * For "modifyHeadPic" an event is posted that onEventBus matches, which calls the presenter, and
 * modifyUserHeadPicListener posts the final event and finishes.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.FileUtil
import com.selreto.student.util.OnUploadListener
import com.selreto.student.util.OssManager
import com.selreto.student.util.click
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.ImageLoader
import com.galnelin.base.utils.SaveApplication
import com.galnelin.base.utils.UserUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_choice_pic.*

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

class ChoicePicActivity : ParentBaseMvpActivity(){

    /**
     * Request codes matched in onActivityResult; STORAGE_PERMISSION only tags the runtime
     * permission request.
     */
    private val REQUEST_CODE_GALLERY = 0x10
    private val CROP_PHOTO = 0x12
    private val STORAGE_PERMISSION = 0x20
    private val REQUEST_CODE_CAMERA = 0x30
    /**
     * Output Uri handed to the camera as EXTRA_OUTPUT; on Android Q and later it is read back
     * directly as the upload source.
     */
    var imgUriOri: Uri? = null
    private var path = ""
    private var from: String? = null
    private var imageKey:String? = ""  //图片的key
    /**
     * File made by createOriImageFile before launching the camera; below Q it is turned into a
     * MediaStore content Uri after capture.
     */
    private var imageFile: File? = null
    private var title: String? = null
    private val IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory().path + "/temp.png"
    private var cropFile: File? = null
    //剪裁后的图片Uri路径
    private var imageUri: Uri? = null
    private var file: File? = null
    private var dir:String? = null
    /**
     * Set only in onActivityResult, and the only Uri the save button uploads.
     */
    private var uploadUri:Uri? = null

    /**
     * True only after a gallery or camera image has been shown; save refuses to upload while
     * false.
     */
    private var isShowPicSuccess:Boolean = false //是否显示图片成功

    override fun initData() {
        super.initData()

        // Installs a freshly built VmPolicy, replacing whatever VM policy was set before.
        val policyBuilder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(policyBuilder.build())
        policyBuilder.detectFileUriExposure()

        // "from" picks the post-upload route, "dir" becomes the upload key, and "imageKey" is
        // appended to BASE_IMAGE_URL to show the current avatar.
        from = intent.getStringExtra("from")
        title = intent.getStringExtra("title")
        imageKey = intent.getStringExtra("imageKey")
        dir = intent.getStringExtra("dir")

        title?.let { setTitleText(it) }
        setMode(MODE_LEFT_CENTER)

        //如果是修改头像,显示原来头像
        if ("modifyHeadPic" == from ) {
            ImageLoader.load(this,Constant.BASE_IMAGE_URL + imageKey,headPic, R.drawable.error_default)
        }

        //点击X返回
        btnCancel.click {
            finish()
        }

        //点击重新选择
        btnRepeatChoice.click {
            // Re-choosing needs read, write and camera permission together; without all three the
            // screen shows a toast and closes.
            if (checkPermission()) {
                // Menu index 0 opens the camera and 1 the gallery; the item text is ignored.
                XPopup.Builder(this).asCenterList(null, arrayOf("拍照", "从图库选择"),
                    OnSelectListener { position, text ->
                        when(position){
                            0 -> openSysCamera()
                            1 -> gallery()
                        }
                    }).show()
            } else {
                Toast.makeText(SaveApplication.context, "拍照权限被禁用", Toast.LENGTH_LONG).show()
                finish()
            }
        }

        //点击保存
        btnSave.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                val checkReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                val checkWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                // A single check covers both a missing image and missing storage permission, so
                // both show the same "choose a picture" toast; camera permission is not checked
                // here.
                if (!isShowPicSuccess || checkWritePermission != PackageManager.PERMISSION_GRANTED || checkReadPermission != PackageManager.PERMISSION_GRANTED){
                    showToast(this@ChoicePicActivity,"请选择图片")
                    return
                }

                // uploadUri can still be null when the Q camera branch got no MediaStore row; then
                // the click does nothing and no loading is shown.
                if (null != uploadUri) {
                    showLoading()
                    //1.获取上传文件的filePath
                    val file = FileUtil.uriToFile(uploadUri!!,this@ChoicePicActivity)
                    Logger.i("fileName:" + file.name)
                    val path = file.absolutePath

                    // Passed as the upload key; it is null when the "dir" extra was not supplied.
                    val key = dir

                    OssManager.getInstance().upload(this@ChoicePicActivity,0,path, key, object :OnUploadListener{
                        override fun onProgress(id: Int, currentSize: Long, totalSize: Long) {
                            Logger.i("图片上传  currentSize=" + currentSize + "    totalSize=" + totalSize)
                        }

                        override fun onSuccess(id: Int, result: String?, imageUrl: String?) {
                            Logger.i("图片上传  ...onSuccess.....imageUrl="+imageUrl)
                            //2.如果是修改头像
                            if (null != imageUrl) {
                                // Kept for modifyUserHeadPicListener, which reads it once the
                                // server confirms the avatar change and then clears it.
                                modifyHeadPic = imageUrl
                                if ("modifyHeadPic" == from){
                                    UserUtil.getPhone()
                                    //根据key获取url更新头像
                                    EventBus.getDefault().post(EventBusBean("modifyHeadPicChoicePicActivity", imageUrl, null, null, null))
                                    hideLoading()
                                }else if ("commentPhoto" == from){
                                    //3.评论添加图片,只点击了一次
                                    if (commentPhotoIsEnable){
                                        // Guarded by commentPhotoIsEnable, so only the first
                                        // successful upload is posted and closes the screen; later
                                        // successes are ignored.
                                        from?.let { EventBus.getDefault().post(EventBusBean(it, imageUrl, null, null, null)) }
                                        commentPhotoIsEnable = false
                                        finish()
                                    }
                                }else if ("createSubject" == from){
                                    from?.let { EventBus.getDefault().post(EventBusBean(it, imageUrl, null, null, null)) }
                                    finish()
                                }
                            }
                        }

                        // Failure only hides loading, with no message; uploadUri and the flag are
                        // kept, so pressing save again retries.
                        override fun onFailure(id: Int) {
                            hideLoading()
                        }
                    })
                }
            }

        })

        //动态申请权限
        requestStoragePermission()

        // Relative file name built from the current millis; its Uri is the crop output that
        // displayImage loads.
        cropFile = File(System.currentTimeMillis().toString() + "head.png")
        imageUri = Uri.fromFile(cropFile)

        //添加图片
        btnAddPic.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Unlike re-choose, there is no permission check here: gallery() checks on its
                // own, and openSysCamera turns any exception into a toast and finish.
                XPopup.Builder(this@ChoicePicActivity).asCenterList(null, arrayOf("拍照", "从图库选择"),
                    OnSelectListener { position, text ->
                        when(position){
                            0 -> openSysCamera()
                            1 -> gallery()
                        }
                    }).show()

            }

        })

        //动态评论，从相册拍照选择,打开弹出窗口
        if ("commentPhoto" == from) {
            // The permission request above is asynchronous, so on a first launch without grants
            // this check fails, no menu appears, and the user uses btnAddPic instead.
            if(checkPermission()) {
                XPopup.Builder(this@ChoicePicActivity).asCenterList(null, arrayOf("拍照", "从图库选择"),
                    OnSelectListener { position, text ->
                        when(position){
                            0 -> openSysCamera()
                            1 -> gallery()
                        }
                    }).show()
            }

        }

    }

    /**
     * Inserts an empty image row into external MediaStore when storage is mounted, otherwise into
     * internal storage, and returns its content Uri, or null when the insert fails.
     */
    private fun createImageUri(): Uri? {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } else {
            contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
        }
    }

    /**
     * Chooses the camera output Uri by SDK: a new MediaStore row on Q and later, a FileProvider
     * Uri on N to P, and a plain file Uri below N. Any exception, such as a denied camera, shows a
     * toast and closes the screen.
     */
    internal fun openSysCamera() {
        try {
            val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            try {
                // If this throws, imageFile keeps its earlier value, which is null on the first
                // attempt, and then the camera is not launched.
                imageFile = createOriImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // Launch depends on imageFile even on Q, where the file itself is not used as the
            // output.
            imageFile?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imgUriOri = createImageUri()
                } else {
                    imgUriOri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        Uri.fromFile(it)
                    } else {
                        // The authority packageName + ".fileProvider" must match a FileProvider
                        // declared with that authority, or getUriForFile throws and the outer
                        // catch closes the screen.
                        FileProvider.getUriForFile(this, packageName + ".fileProvider", it)
                    }
                }
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri)
                startActivityForResult(imageCaptureIntent,REQUEST_CODE_CAMERA)
            }
        } catch (e: Exception) {
            showToast(this@ChoicePicActivity, "拍照权限被禁止")
            finish()
        }

    }

    /**
     * Builds the file under the app's external Pictures/OriPicture folder and creates the folder
     * if needed. The name is HomePic_ plus a yyyyMMdd_HHmmss timestamp, and createTempFile appends
     * generated digits and ".png" so two shots in the same second still differ.
     */
    private fun createOriImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "HomePic_$timeStamp"
        val dir = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + "/OriPicture")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File.createTempFile(imageFileName, ".png", dir)
    }

    /**
     * Checks only read and camera permission, but when either is missing it requests read, camera
     * and write together; below M nothing is requested.
     */
    private fun requestStoragePermission() {
        val readPermission =
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        val cameraPermission =
            checkSelfPermission(Manifest.permission.CAMERA)
        if (cameraPermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    STORAGE_PERMISSION
                )
            }
        } else {
            Logger.i("已经拥有了读的权限")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK is handled, so a cancelled pick or capture leaves the previous preview
        // and uploadUri untouched.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                REQUEST_CODE_GALLERY -> {
                    data?.let {
                        val uri = data.data
                        uri?.let {
                            uploadUri = uri
                            isShowPicSuccess = true
                            // Disk caching is off so a new image behind a reused Uri is not served
                            // stale from cache.
                            Glide.with(this).load(uri).diskCacheStrategy(DiskCacheStrategy.NONE).into(headPic)
                        }

                    }
                }

                CROP_PHOTO -> {
                    displayImage()
                }
                REQUEST_CODE_CAMERA ->{
                    // On Q and later the camera wrote straight into the MediaStore row created
                    // before launch, so that Uri is both preview and upload source.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uploadUri = imgUriOri
                        isShowPicSuccess = true
                        headPic.setImageURI(uploadUri)
                    } else {
                        imageFile?.let {
                            // Below Q the captured file path is turned into a MediaStore content
                            // Uri so preview and upload use the same content form as gallery
                            // picks.
                            val imageContentUri = getImageContentUri(it)
                            if (null != imageContentUri) {
                                uploadUri = imageContentUri
                                isShowPicSuccess = true
                                Glide.with(this).load(imageContentUri).diskCacheStrategy(DiskCacheStrategy.NONE).into(headPic)
                            }
                        }

                    }
                }
            }
        }
    }


    /**
     * Asks for a square 320×320 crop written to imageUri rather than returned inline; the result
     * comes back as CROP_PHOTO and is shown by displayImage.
     */
    private fun cropPic(data: Uri?) {
        if (data == null) {
            return
        }
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(data, "image/*")
        intent.putExtra("crop", "true")


        // 设置裁剪框的宽高比例
        intent.putExtra("aspectX", 1)// 输出是X方向的比例
        intent.putExtra("aspectY", 1)
        // 设置裁剪区域的宽高(其实就是你最后保存的图片的宽高)
        intent.putExtra("outputX", 320)// 输出X方向的像素
        intent.putExtra("outputY", 320)

        intent.putExtra("scale", true)// 是否去黑边

        // 不直接返回图片数据
        intent.putExtra("return-data", false)
        // 裁剪输出图片的地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 开启一个带有返回值的Activity，请求码为CROP_PHOTO
        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * 获取图片的MediaStore.Images.Media.EXTERNAL_CONTENT_URI
     * [插入媒体库，再uri访问]
     */
    private fun getImageContentUri(imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        // Looks the file up by its absolute path in the DATA column, asking only for the row _ID.
        val cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ", arrayOf(filePath), null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id)
        } else {
            cursor?.close()
            // When no row exists, a new one pointing at the file is inserted. The result is null
            // if the file is missing or the insert fails, and the caller then skips the preview.
            return if (imageFile.exists()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            } else {
                null
            }
        }
    }

    /**
     * Deletes any previous imageFile and points the field at a millis-named path in the external
     * storage root; the new file is not created on disk here.
     */
    private fun createImageFile() {
        if(null != imageFile && imageFile!!.exists()) {
            imageFile!!.delete();
        }
        imageFile = File(
            Environment.getExternalStorageDirectory(),
            System.currentTimeMillis().toString() + "headPic.png"
        )
    }

    /**
     * Loads the crop output at imageUri with disk caching off, so a repeated crop into the same
     * Uri shows the new pixels.
     */
    private fun displayImage() {
        Glide.with(this).load(imageUri).diskCacheStrategy(DiskCacheStrategy.NONE).into(headPic)
    }

    //打开相册
    internal fun gallery() {
        //检查权限
        if (checkPermission()){
            // 激活系统图库，选择一张图片
            val intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            // 开启一个带有返回值的Activity，请求码为REQUEST_CODE_GALLERY
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        }else{
            Toast.makeText(SaveApplication.context, "权限被禁用", Toast.LENGTH_LONG).show()
            finish()
        }

    }

    /**
     * Saves each non-null credential field of the response through UserUtil; a null bean changes
     * nothing.
     */
    override fun getUploadPicTokenListener(bean: CommonParseBean?) {
        bean?.let {
            val accessid = it.accessid
            val policy = it.policy
            val signature = it.signature

            accessid?.let { UserUtil.saveAccessId(it) }
            policy?.let { UserUtil.savePolicy(it) }
            signature?.let { UserUtil.saveSignature(it) }
        }

    }

    //头像路径修改成功后的回调
    override fun modifyUserHeadPicListener(bean: CommonParseBean?) {
        Logger.i("modifyUserHeadPicListener..................")
        // Posts only when an upload succeeded in this session. The avatar route sends
        // modifyHeadPicUrl, copied by onEventBus from the same upload URL, while other routes post
        // the URL under their "from" tag. The screen finishes either way.
        modifyHeadPic?.let {
            when(from){
                "modifyHeadPic" -> {
                    showToast(this, "头像已修改")
                    //通知修改
                    EventBus.getDefault().post(EventBusBean("modifyHeadPic", modifyHeadPicUrl, null, null, null))
                }
                else ->{
                    EventBus.getDefault().post(EventBusBean(from, it, null, null, null))
                }
            }

        }
        // Cleared so a repeated callback cannot post the same URL again.
        modifyHeadPic = null
        finish()
    }



    //检查权限
    internal fun checkPermission(): Boolean {
        val readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = checkSelfPermission(Manifest.permission.CAMERA)

        if (readPermission == PackageManager.PERMISSION_GRANTED) {
            Logger.i("获取读权限........")
        } else {
            Logger.i("没有获取读权限........")
        }

        if (writePermission == PackageManager.PERMISSION_GRANTED) {
            Logger.i("获取写权限.........")
        } else {
            Logger.i("没有获取写权限.........")
        }
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            Logger.i("获取拍照权限.........")
        } else {
            Logger.i("获取拍照权限.........")
        }

        return if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            true
        } else false
    }


    override fun userParentsCallbackListener(bean: CommonParseBean?) {
        super.userParentsCallbackListener(bean)
        Logger.i("ChoicePic。。。。。。。。。。。userParentsCallbackListener。。。。。。。。。。。")
    }

    /**
     * commentPhotoIsEnable is a one-shot latch for the comment route; modifyHeadPicUrl and
     * modifyHeadPic carry the uploaded URL between the event and presenter callbacks.
     */
    var modifyHeadPicUrl:String? = ""
    var commentPhotoIsEnable:Boolean = true
    private var modifyHeadPic: String? = null

    /**
     * Only the avatar event is acted on: its URL is remembered and sent with the user's phone to
     * the presenter, whose reply arrives in modifyUserHeadPicListener.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        when(type){
            "modifyHeadPicChoicePicActivity" -> {
                modifyHeadPicUrl = source
                //请求服务器修改头像
                mPresenter?.modifyUserHeadPic(UserUtil.getPhone(), source)
            }
        }
    }
    override fun attachLayoutRes(): Int {
        return R.layout.activity_choice_pic
    }


}
