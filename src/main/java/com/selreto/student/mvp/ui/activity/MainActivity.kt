/*
 * Runs the main screen: a bottom navigation that switches between two fragments sharing one
 * container by hiding and showing them, a floating button that either starts the system camera or
 * prompts the user to bind, and an in-app update flow. initView asks the presenter for the latest
 * version, and versionLastListener stores the package URL and opens the update popup when the
 * server's version code is higher. The popup's confirm path checks install and storage permissions
 * before downloadVersion fetches the package, shows progress and installs it. A capture writes to
 * the Uri held in imgUriOri, and a successful result opens UploadProblemActivity. EventBus
 * messages can start the camera or submit a problem through the presenter, and the reply is posted
 * back together with the stored picture URL.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentTransaction
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.ui.fragment.MyFragment
import com.selreto.student.mvp.ui.fragment.SmallSquareFragment
import com.selreto.student.mvp.widget.ApkVersionPopupView
import com.selreto.student.mvp.widget.ExitLoginPopupView
import com.selreto.student.util.createTaskManager
import com.selreto.student.util.gone
import com.selreto.student.util.installApk2
import com.selreto.student.util.visible
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.AppUtils
import com.galnelin.base.utils.DisplayManager
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.clans.fab.FloatingActionButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lxj.xpopup.XPopup
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tinkerpatch.sdk.TinkerPatch
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus
import zlc.season.rxdownload4.delete
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.file
import zlc.season.rxdownload4.manager.delete
import zlc.season.rxdownload4.utils.safeDispose

class MainActivity : ParentBaseMvpActivity() {

    /**
     * Created in initView and used by the update confirm path and by onActivityResult; while it is
     * null the ?. calls skip the request, and no download starts.
     */
    var rxPermissions: RxPermissions? = null

    /**
     * Built in initView before mPresenter?.versionLast() runs, because versionLastListener and
     * getNewVersion read it; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var apkVersion: ApkVersionPopupView

    /**
     * Rebuilt on every bindDialog call when activity is non-null; otherwise the popup from an
     * earlier call, if any, is shown again.
     */
    private var exitPopup: ExitLoginPopupView? = null
    /**
     * Empty until versionLastListener stores the URL from the server reply; downloadVersion and
     * its completion handler both derive the download and the file location from this value.
     */
    private var apkUrl = ""

    /**
     * Tab indices passed to showFragment; only FRAGMENT_SQUARE and FRAGMENT_MY have a branch
     * there, so any other value hides both fragments and shows none.
     */
    private val FRAGMENT_SQUARE = 1
    private val FRAGMENT_CHOICE_TEACHER = 2
    private val FRAGMENT_CLASS_SCHEDULE = 3
    private val FRAGMENT_MESSAGE = 4
    private val FRAGMENT_MY = 5

    /**
     * Set by showFragment to the requested index before the transaction is committed.
     */
    private var mIndex = FRAGMENT_SQUARE

    /**
     * 存储与相机权限请求码
     */
    private val STORAGE_PERMISSION = 0x20

    /**
     * Logs each of the read, write and camera checks, then returns true only when all three are
     * granted.
     */
    private fun checkPermission(): Boolean {
        val hasReadPermissions = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        val hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hasCameraPermission= checkSelfPermission(Manifest.permission.CAMERA)

        if (hasReadPermissions == PackageManager.PERMISSION_GRANTED) {
            Logger.i("获取读权限........")
        }else{
            Logger.i("没有获取读权限........")
        }
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            Logger.i("获取写权限.........")
        }else{
            Logger.i("没有获取写权限.........")
        }
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            Logger.i("获取拍照权限.........")
        }else{
            Logger.i("没有获取拍照权限.........")
        }


        if(!(hasReadPermissions == PackageManager.PERMISSION_GRANTED
                        &&  hasWritePermission == PackageManager.PERMISSION_GRANTED
                        && hasCameraPermission == PackageManager.PERMISSION_GRANTED)){
            return false
        }

        return true

    }
    /**
     * The granted test covers camera and read only, so a missing write permission alone triggers
     * no request; on API 23+ all three are asked together, and the result comes back to
     * onRequestPermissionsResult under STORAGE_PERMISSION.
     */
    private fun requestStoragePermission() {
        val hasReadPermissions = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        val hasCameraPermission= checkSelfPermission(Manifest.permission.CAMERA)
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
                        &&  hasReadPermissions == PackageManager.PERMISSION_GRANTED) {
            Logger.i("已经拥有了读的权限")
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE), STORAGE_PERMISSION
            )
        }
    }

    override fun start() {

    }

    // 不调用 super，不保存任何状态
    override fun onSaveInstanceState(outState: Bundle) {
    }

    private var myFragment: MyFragment? = null
    private var squareFragment: SmallSquareFragment? = null

    /**
     * Hides every fragment already created so that showFragment can then show exactly one;
     * fragments not yet created are skipped.
     */
    private fun hideFragment(trx: FragmentTransaction) {
        squareFragment?.let { trx.hide(it) }
        myFragment?.let { trx.hide(it) }

    }

    /**
     * Order matters: the square tab is shown first so squareFragment exists for the floating
     * button check, and rxPermissions and apkVersion exist before versionLast is requested,
     * because the reply path and the popup's confirm listener use both.
     */
    override fun initView() {
        super.initView()
        this.setMode(MODE_NONE)
        DisplayManager.init(this.getActivity())
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)
        showFragment(FRAGMENT_SQUARE)
        findViewById<FloatingActionButton>(R.id.floatButton).setOnClickListener {

            // bindStatus "1" opens the camera; any other value, or a null squareFragment, shows
            // the bind prompt instead.
            if(squareFragment?.bindStatus == "1"){
                openSysCamera()
            }else{
                bindDialog()
            }
        }
        SampleApplicationLike.finishClearTopActivity()
        rxPermissions = RxPermissions(this)


        // On API 26+ the confirm path first needs the unknown-sources install permission; if it is
        // missing, the settings screen opens and the flow resumes in onActivityResult with code
        // 995. In every branch downloadVersion runs from onComplete, and the Boolean in onNext is
        // not consulted.
        apkVersion = ApkVersionPopupView(getActivity()).apply {

            setConfirmListener(object : ApkVersionPopupView.ApkConfirmListener {
                override fun onConfirm() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        var hasInstallPermission = isHasInstallPermissionWithO()

                        if (!hasInstallPermission) {
                            startInstallPermissionSettingActivity();
                        } else {
                            rxPermissions?.request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.INSTALL_PACKAGES
                            )?.subscribe(object :Observer<Boolean>{
                                override fun onComplete() {
                                    downloadVersion()
                                }

                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onNext(t: Boolean) {
                                }

                                override fun onError(e: Throwable) {
                                }
                            })
                        }
                    } else {
                        rxPermissions?.request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.INSTALL_PACKAGES
                        )?.subscribe(object :Observer<Boolean>{
                            override fun onComplete() {
                                downloadVersion()
                            }

                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onNext(t: Boolean) {
                            }

                            override fun onError(e: Throwable) {
                            }
                        })
                    }
                }
            })
        }
        // The reply arrives in versionLastListener, which may open the update popup.
        mPresenter?.versionLast()

        TinkerPatch.with().fetchPatchUpdate(true)

        // Runs after the UI and the update check are set up; its result is handled in
        // onRequestPermissionsResult.
        requestStoragePermission()
    }


    /**
     * The right button opens MyTwoCodeActivity with "S"; the texts are set after construction, so
     * they apply to whichever popup exitPopup holds.
     */
    fun bindDialog() {

        activity?.let {
            exitPopup = ExitLoginPopupView(it).apply {
                setRightListener(object : ExitLoginPopupView.CancelListener {
                    override fun rightBtnClick() {
                        MyTwoCodeActivity.startPage(getActivity(), "S")
                    }


                })

            }
        }

        exitPopup?.setContent("您还未绑定家长端，请用家长端扫码绑定学生端！")
        exitPopup?.setOKLabel("以后再说")
        exitPopup?.setBtnCancelExit("我的二维码")

        XPopup.Builder(getActivity())
            .asCustom(exitPopup)
            .show()

    }

    private var imageFile: File? = null
    private var imageKey: String = ""


    /**
     * 创建用于保存拍照原图的临时文件
     *
     * @return 图片文件
     */

    @Throws(IOException::class)
    private fun createOriImageFile(): File {
        // createTempFile adds random characters between the prefix and the .png suffix, so two
        // shots within the same second still get distinct names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val fileName = "HomePic_$timeStamp"

        // App-specific pictures directory; the OriPicture subfolder is created on first use.
        var storageDir =  getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        var tempDirs = File("${storageDir?.absolutePath}/OriPicture")

        if(!tempDirs.exists()){
            tempDirs.mkdirs()
        }

        return File.createTempFile(
            fileName, /* prefix */
            ".png", /* suffix */
            tempDirs /* directory */)
    }

    /**
     * Inserts an empty row into the external or internal image collection and returns its content
     * Uri, or null if the insert gives none; used as the camera output from API 29 on.
     */
    private fun createImageUri(): Uri? {
        val status = Environment.getExternalStorageState()
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        return if (status == Environment.MEDIA_MOUNTED) {
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        } else {
            contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
        }
    }

    /**
     * Picks the Uri scheme by API level: a MediaStore row from API 29, a plain file Uri below 24,
     * and a FileProvider Uri with authority packageName + ".fileProvider" in between. Any
     * exception shows a toast and finishes this activity.
     */
    private fun openSysCamera() {
        try {
            val intent =
                Intent("android.media.action.IMAGE_CAPTURE")

            try {
                // If creation throws, imageFile keeps its earlier value; on a first attempt it
                // stays null and no camera intent is launched.
                imageFile = createOriImageFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            if(imageFile != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // imageFile must be non-null to reach this branch, but here the camera output
                    // goes to the new MediaStore row, not to that file.
                    imgUriOri = createImageUri()
                } else {
                    imgUriOri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        /**
                         * Android 7.0以下获取文件 Uri
                         */
                        Uri.fromFile(imageFile)

                    } else {
                        /**
                         * 通过FileProvider获取文件Uri
                         */
                        FileProvider.getUriForFile(this, packageName + ".fileProvider", imageFile!!)
                    }

                }

                // imgUriOri is a companion field, so the Uri outlives this activity instance;
                // onActivityResult only checks that it is non-null.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri)
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }


        }catch(e:Exception){
            showToast(this,"拍照权限被禁止")
            finish()
        }
    }

    /**
     * Example: the first tap on My adds MyFragment under the tag "my"; going back to the square
     * shows squareFragment, while MyFragment stays added but hidden. Hiding, adding or showing all
     * happen in one committed transaction.
     */
    private fun showFragment(index: Int) {
        val fm = supportFragmentManager
        val trx: FragmentTransaction = fm.beginTransaction()

        hideFragment(trx)
        mIndex = index
        if (index == FRAGMENT_SQUARE) {

            setTitleText("晓方块")
            if (squareFragment == null) {
                squareFragment = SmallSquareFragment.getInstance()
                trx.add(R.id.container2, squareFragment!!, "square")
            } else {
                trx.show(squareFragment!!)
            }
        }  else if (index == FRAGMENT_MY) {
            setTitleText("我的")
            if (myFragment == null) {
                myFragment = MyFragment.getInstance()
                trx.add(R.id.container2, myFragment!!, "my")
            } else {
                trx.show(myFragment!!)
            }
        }
        trx.commit()
    }

    /**
     * Returns true for the two handled items so the navigation view marks them selected; other
     * items return false and leave the current fragment in place.
     */
    private val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener {

        when (it.itemId) {
            R.id.action_my -> {

                showFragment(FRAGMENT_MY)
                return@OnNavigationItemSelectedListener true
            }
            R.id.action_square -> {
                showFragment(FRAGMENT_SQUARE)
                return@OnNavigationItemSelectedListener true
            }
            else -> false
        }
    }

    private val mHanlder: Handler = Handler(Handler.Callback { false })

    /**
     * Outside touches and back presses do not dismiss the popup, so the user leaves it only
     * through its own controls.
     */
    private fun getNewVersion(){
        XPopup.Builder(getActivity())
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(apkVersion)
            .show()

    }

    /**
     * Holds the download subscription so onDestroy can dispose of it; each downloadVersion call
     * overwrites it.
     */
    private var disposable:Disposable? = null

    /**
     * Progress is downloaded bytes over total bytes scaled to 0–100, e.g. 512 of 2048 gives 0.25 ×
     * 100 = 25; a zero total gives NaN, which toInt turns into 0. The first progress event swaps
     * the buttons for the progress bar, and onError hides the buttons and shows retry.
     */
    fun downloadVersion(){
        disposable = apkUrl.download().observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {

            if(findViewById<NumberProgressBar>(R.id.numberProgressBar).visibility == View.GONE){
                findViewById<NumberProgressBar>(R.id.numberProgressBar).visible()
                findViewById<LinearLayout>(R.id.btnDownloadLayout).gone()
                findViewById<CardView>(R.id.btnRetry).gone()
                findViewById<TextView>(R.id.apkTitle).text = "当前正在更新中，请保持手机电量充足，网络畅通！"
            }

            findViewById<CardView>(R.id.btnRetry).visibility = View.GONE

            findViewById<NumberProgressBar>(R.id.numberProgressBar).max = 100

            findViewById<NumberProgressBar>(R.id.numberProgressBar).progress = (((it.downloadSize.toDouble() / it.totalSize.toDouble()) * 100.0f).toInt())


        }, onComplete = {

            //下载文件路径
            val file = apkUrl.file()
            if (file.exists()){
                // Install and dismiss happen only when the downloaded file exists; otherwise
                // completion leaves the popup as it is.
                installApk2(this,file)
                apkVersion.dismiss()
            }

        },
            onError ={
                showToast(this,"下载出错，请稍后重试")
                findViewById<LinearLayout>(R.id.btnDownloadLayout).gone()
                findViewById<CardView>(R.id.btnRetry).visibility = View.VISIBLE

            }


        )

    }

    /**
     * Stops any download still in progress when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.safeDispose()
    }


    /**
     * Stores the URL even when no update is needed; the popup opens only when the installed
     * version code is lower, e.g. installed 12 with server 13 opens it, while 13 with 13 does not.
     * A null bean or a null URL leaves apkUrl unchanged.
     */
    override fun versionLastListener(bean: CommonParseBean?) {
        super.versionLastListener(bean)
        bean?.let {
            it.getApkUrl()?.let {
                apkUrl = it
                // drops the package and task of an earlier download of this version
                apkUrl.delete()
                createTaskManager(apkUrl).delete()
                if(AppUtils.getVerCode(getActivity()) < bean.versionCode){
                    //打开更新版本对话框
                    apkVersion.setContent(bean.updateContent)
                    getNewVersion()
                }
            }
        }
    }


    /**
     * "addProblemFromTakePhoto" stores source as the picture URL before calling the presenter,
     * because addProblemFromStudentListener reads uploadPicUrl later; other types only reach
     * super.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        if(type =="MainActivityTakePhoto"){
            openSysCamera()
        }else if(type =="addProblemFromTakePhoto"){
            uploadPicUrl = source
            mPresenter?.addProblemFromStudent(source)

        }
    }

    private var uploadPicUrl : String? = null

    /**
     * Posts "addProblemSuccessFromTakePhoto" with the stored picture URL and the returned value; a
     * null or empty reply posts nothing.
     */
    override fun addProblemFromStudentListener(bean: String?) {
        super.addProblemFromStudentListener(bean)
        Logger.e( "addProblemFromStudentListener....=$bean")
        bean?.let {
            if(!TextUtils.isEmpty(bean)){
                EventBus.getDefault().post(EventBusBean("addProblemSuccessFromTakePhoto",uploadPicUrl,bean,null,null))
            }
        }

    }

    /**
     * 相机拍照请求码
     */
    private val REQUEST_CODE_CAMERA = 0x30

    private var path = ""

    companion object {
        /**
         * Shared across instances; written by openSysCamera and read in onActivityResult.
         */
        var imgUriOri: Uri? = null
    }

    /**
     * 是否允许安装未知来源应用
     * 8.0 需要动态获取权限
     */
    fun isHasInstallPermissionWithO(): Boolean {
        // Reached only on API 26 and later, where canRequestPackageInstalls exists.
        return getActivity().packageManager.canRequestPackageInstalls()
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    fun startInstallPermissionSettingActivity() {
        // Opens the unknown-sources settings for this package; 995 is the code that
        // onActivityResult matches to resume the update.
        var packageURI =  Uri.parse("package:$packageName");
        //注意这个是8.0新API
        var intent =  Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
        startActivityForResult(intent, 995);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK with 995 repeats the permission request and then downloads; RESULT_OK with the
        // camera code opens UploadProblemActivity when a capture Uri exists. Any other result does
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 995) {
            rxPermissions?.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INSTALL_PACKAGES
            )?.subscribe(object :Observer<Boolean>{
                override fun onComplete() {
                    downloadVersion()
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {

                }

                override fun onError(e: Throwable) {
                }
            })
        }else if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA){
            imgUriOri?.let {
                UploadProblemActivity.startPage(getActivity())
            }
        }
    }

    /**
     * If the camera should show a rationale, only a toast appears; otherwise a missing camera
     * permission is asked for alone under code 1, and a granted one posts an "autoBind" event.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != STORAGE_PERMISSION) return // the start's request only: the camera is asked for once more at most

        Logger.i("onRequestPermissionsResult..............MainActivity..............")
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            showToast(this,"拍照权限被禁止，无法扫码绑定")
        }else{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    1)

            }else{
                EventBus.getDefault().post(EventBusBean("autoBind","dfs",null,null,null))
            }
        }

    }

    override fun attachLayoutRes(): Int{
        return R.layout.activity_main
    }

    override fun initData() {
    }

}
