/*
 * Shows one saved wrong or hard problem with its picture, tags, knowledge points and a paged
 * comment list. From this page the user can flip to neighbouring problems, crop or beautify the
 * picture, share it, and post text, photo or voice comments. Work runs through the presenter: each
 * request first sets the loading flags and pageNo, and the matching ...Listener callback renders
 * the result, often sending the next request, as getProblemByIdListener does for comments. Uploads
 * and steps that cross screens come back through onEventBus, so a picture change runs upload,
 * event, updateFileKey, then updateFileKeyListener. Filter values arrive either in intent extras
 * or in the static ProblemDetailParam holder; initData reads the holder and then clears it, and
 * the crop and beautify buttons refill it before opening the next page.
 */
package com.selreto.student.mvp.ui.activity

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.CommentVoiceParam
import com.selreto.student.api.Constant
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.FileUtil
import com.selreto.student.api.ProblemCommentParam
import com.selreto.student.api.SearchProblemPageParam
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.contract.ProblemDetailParam
import com.selreto.student.mvp.module.EventBusType
import com.selreto.student.mvp.ui.adapter.KnowledgeAdapter
import com.selreto.student.mvp.ui.adapter.ProblemDetailAdapter
import com.selreto.student.util.OnUploadListener
import com.selreto.student.util.OssManager
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.AudioUtils
import com.galnelin.base.utils.DisplayManager
import com.galnelin.base.utils.ImageLoader
import com.galnelin.base.utils.RxTimer
import com.galnelin.base.utils.UserUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupImageLoader
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yalantis.ucrop.UCrop
import com.zlw.main.recorderlib.RecordManager

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_problem_detail.*

import org.greenrobot.eventbus.EventBus

/**
 * Callbacks share the screen's state through mutable fields. problemIdGlobal names the problem
 * shown, pageNo and isGetMore drive comment paging, and flipSide records which way the last flip
 * went.
 */
class ProblemDetailActivity
    : ParentBaseMvpActivity() {

    // Comment list adapter. initView builds it with an empty list, and getProblemCommentListener
    // replaces or extends its rows.
    private var mAdapter: ProblemDetailAdapter? = null

    // Set in regToWx and unregistered in onDestroy.
    private var broadcastReceiver: BroadcastReceiver? = null
    // Comma-joined ids of seen but unread comments; remarkRead rebuilds it from scratch on every
    // call.
    private var feedNewItemBuffer: StringBuffer? = null
    // Stays true from onLoadMoreRequested until the appended page arrives. It blocks a second
    // load-more, and it tells getProblemCommentListener to append rows instead of replacing them.
    private var isGetMore = false//是否正在获取更多信息
    private var isRefresh = false//是否刷新
    private var isClickLeft = false
    // Reset to 1 before every full reload; only onLoadMoreRequested raises it.
    private var pageNo = 1//分页加载的页码
    // Highest list position reached while scrolling down, or -1 when none. remarkRead marks
    // comments up to this position as read, then resets it.
    var findLastVisibleItemPosition = -1
    private var pageSize = 20
    var problemIdGlobal: String? = null
    var subjectCodeValue = ""
    // Upload folders: dir is for the problem picture, and uploadPicDir is handed to the photo
    // picker for comment photos.
    private var dir = "PROBLEM/"
    private var uploadPicDir = "PROBLEM_COMMENT_PHOTO/"
    // Picture URL for the full-screen viewer. It stays null until a problem or a new file key is
    // loaded, and while it is null the picture taps do nothing.
    private var bigPicUrl: String? = null
    private var id_2 = ""
    private var api: IWXAPI? = null
    private var audioStateEdit = true
    // These three are copied from the loaded problem so the edit page opens with its current
    // values.
    private var masteryStr = 1
    private var questionNumStr = "1"
    private var wrongNumStr = "1"
    var audioDialog: AlertDialog? = null
    var sendCanAudio = false//标记当前的录音是否要发送 true要发送，false要舍弃
    var rxPermissions: RxPermissions? = null
    // Voice comment length sent along with the upload; starts at 1.
    var audioTime = 1
    private var defaultItemDecoration: RecyclerViewItemDecoration? = null
    // -1 means no flip, 0 means toward the first problem and 1 toward the last, as the toasts in
    // getProblemByIdListener show.
    var flipSide = -1
    var recordManager: RecordManager? = null

    var rxTimer: RxTimer? = null
    var deleteCurrent = 0//是否删除了当前问题的标识， 0 is no delete，1 is delete
    var gradeParam: String? = ""//年级
    var wrongCauseParam: String? = ""//错因(可多选)
    var beginDateParam: String? = ""//开始时间
    var endDateParam: String? = ""//结束时间
    var masteryListParam: String? = ""//掌握程度
    var difficultyListParam: String? = ""//难度
    var remarkParam: String? = ""//标记(可多选)
    var knowledgeIdListParam: String? = ""//关联的知识点列表
    // The *Split fields hold the loaded problem's own values for the edit page. The *Param fields
    // above keep the list filters used when flipping.
    private var subjectIdParam: String? = null//关联的科目(页面传递)
    private var subjectIdParamSplit: String? = ""//关联的科目
    private var wrongCauseParamSplit: String? = ""//错因
    private var remarkParamSplit: String? = ""
    private var gradeParamSplit: String? = ""//年级
    // Passed to addProblem and copied into the holder for the crop and beautify pages.
    private var orgProblemId: String? = null
    // Relative key of the problem picture; BASE_IMAGE_URL is put in front of it wherever it is
    // shown.
    private var fileKeyPath: String? = null
    private var nextSubjectId: String? = null
    var knowledgeAdapter: KnowledgeAdapter? = null
    var audio_time :TextView?=null//计时控件
    private var scrollToParam = 12  // 为199时延时滚动页面

    // Asks for the next comment page only when no load-more and no other load is in flight. pageNo
    // is raised before the call, so the first load-more after the initial page asks for page 2
    // with 20 rows.
    private val onRequestLoadMoreListener = object : BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
            isRefresh = false
            if (!isGetMore && !isLoadding) {
                isLoadding = true
                isHavLoadding = true
                pageNo++
                isGetMore = true
                val securityId = UserUtil.getSecurityId()
                if (securityId != null) {
                    mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize)
                }
            }
        }
    }


    // Renders the problem returned by the presenter, then asks for its first comment page. A null
    // bean means nothing came back: after a delete the screen closes, and after a flip the user is
    // told they reached the end.
    override fun getProblemByIdListener(bean: FeedbackDetailBean?) {
        isHavLoadding = false
        isLoadding = false
        // Posts the same event type as deleteProByIdListener on every reply, so subscribers
        // elsewhere hear about each reload of this page.
        EventBus.getDefault().post(EventBusBean("problemDetailDelete", "fdsf", null, null, null))
        if (deleteCurrent == 1 && bean == null) {//表示当前错题已经删除了
            showToast(this, "错难题已删除")
            finish()
        }
        // When a flip finds no neighbour, the current problem stays on screen and nothing below
        // runs.
        if (bean == null) {//表示获取不到数据了
            if (flipSide == 0 || flipSide == 1) {//切换
                if (deleteCurrent != 1) {
                    showToast(this, if (flipSide == 0) "已经是第一张错难题" else "已经是最后一张错难题")
                    return
                }
            }
        }
        if (bean != null) {
            val parentUserInfo = bean.parentUserInfo
            if (parentUserInfo != null) {
                val userAvatar = parentUserInfo.userAvatar
                ImageLoader.load(SampleApplicationLike.context,
                    Constant.BASE_IMAGE_URL + userAvatar, headImg)
                realName.text = parentUserInfo.nikeName
            }
            // The numeric securityId wins when it is 1 or more; otherwise the id string is parsed.
            // For example, securityId 0 with id "35" gives problemIdGlobal "35". Later requests
            // and the share link use this value.
            val longId1 = if (bean.securityId < 1) bean.id?.toLongOrNull() else bean.securityId
            problemIdGlobal = longId1.toString()
            fileKeyPath = bean.fileKey
            subjectIdParamSplit = bean.securitySubjectId
            wrongCauseParamSplit = bean.wrongCause
            remarkParamSplit = bean.remark
            // Grade 0 becomes an empty string, so the edit page receives no grade.
            gradeParamSplit = if (bean.grade == 0) "" else bean.grade.toString()
            nextSubjectId = bean.securitySubjectId
            //拆题的题目数量
            if (bean.splitCount > 0) {
                tvSplitCount.visibility = View.VISIBLE
            } else {
                tvSplitCount.visibility = View.GONE
            }
            tvSplitCount.text = "已拆" + bean.splitCount
            tvCommentNumsDetail.text = "${bean.commentNums}"
            val formatA : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // lastUpdateTime is read as epoch milliseconds and shown as year-month-day hour:minute
            // in the device's time zone.
            val time = formatA.format(Date(bean.lastUpdateTime))
            this.time.text = time
            val imagePic = bean.imagePic
            subjectCodeValue = bean.subjectCode
            // Stored exactly as given. The crop path in onEventBus builds this value from
            // BASE_IMAGE_URL plus the new key instead.
            bigPicUrl = imagePic
            ImageLoader.loadBig(SampleApplicationLike.context, imagePic, image2)
            //判断是否编辑过
            var isEdit = false
            // A missing subject name, or the placeholder name, counts as not yet organised. In
            // that case the hint shows, share is hidden and the tag fields show placeholders.
            if (bean.subjectName.isNullOrEmpty() || "未整理" == bean.subjectName)
                isEdit = true
            detailHint.visibility = if (isEdit) View.VISIBLE else View.GONE
            shareLayout.visibility = if (isEdit) View.GONE else View.VISIBLE
            tvSubjectName.text = if (isEdit) "未整理" else bean.subjectName
            masteryStr = bean.mastery
            setMastery(bean.mastery)
            questionNumStr = bean.questionNum.toString()
            wrongNumStr = bean.wrongNum.toString()
            tvWrongNum.text = if (isEdit) "未编辑" else bean.wrongNum.toString() + "/" + bean.questionNum
            tvGradle.text = if (isEdit) "未整理" else bean.getGradeStr()
            setDifficulty(bean.difficulty)
            tvWrongCase1.text = bean.getWrongCauseStr()
            tvWrongCase2.text = bean.remark
            // The remark flag switches between the remark rows and the alternate right_2 view.
            error_reason.visibility = if (bean.isRemarkBoolean()) View.VISIBLE else View.GONE
            tvWrongCase2Label.visibility = if (bean.isRemarkBoolean()) View.VISIBLE else View.GONE
            tvWrongCase2.visibility = if (bean.isRemarkBoolean()) View.VISIBLE else View.GONE
            right_2.visibility = if (bean.isRemarkBoolean()) View.GONE else View.VISIBLE
            // A null or empty knowledge list shows the empty label, but the adapter still receives
            // the list unchanged.
            if (bean.knowledgeList == null || bean.knowledgeList.size<1) {
                knowledgeEmpty.visibility = View.VISIBLE
                knowledgeRecycler.visibility = View.GONE
            }else{
                knowledgeEmpty.visibility = View.GONE
                knowledgeRecycler.visibility = View.VISIBLE
            }
            knowledgeAdapter?.setNewData(bean.knowledgeList)

            // Each newly loaded problem restarts its comments at page 1.
            pageNo = 1
            //请求评论列表
            val securityId = UserUtil.getSecurityId()
            if (securityId != null) {
                mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize)
            }
        }
        // Cleared on every reply, so a later null result after a flip is not mistaken for a
        // deletion.
        deleteCurrent = 0
        // 延时向下滚动页面
        if(scrollToParam == 199){
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    DisplayManager.init(activity)
                    nested_container.scrollY = DisplayManager.dip2px(800f)
                    scrollToParam = -1
                }
            }, 1000)
        }
    }

    // Fills the comment list. An empty first page turns paging off and shows a single EMPTY_VIEW
    // row. During load-more the rows are appended, and an empty page turns paging off and adds a
    // NO_MORE_DATA row. Otherwise the list is replaced, and paging stays on only if rows came
    // back.
    override fun getProblemCommentListener(beans: FeedbackDetailBean?) {
        isLoadding = false
        isHavLoadding = false
        if (beans != null) {
            // The header and the count badge both show dataCount.
            feedbackTitle2.text = "反馈(" + beans.dataCount + ")"
            tvCommentNumsDetail.text = beans.dataCount.toString()
            if (pageNo == 1 && (beans.dataList == null || beans.dataList.size < 1)) {
                mAdapter?.setEnableLoadMore(false)
                mAdapter?.setOnLoadMoreListener(null, recycler)
                //只添加一个空布局
                mAdapter?.setNewData(mutableListOf(FeedbackDetailBean(dataStatus = ProblemDetailAdapter.EMPTY_VIEW)))
            } else {
                if (isGetMore) {
                    mAdapter?.apply {
                        isGetMore = false
                        loadMoreComplete()
                        val hasData = beans.dataList != null && beans.dataList.size >= 1
                        setEnableLoadMore(hasData)
                        // A null listener removes paging until a full reload sets it again.
                        setOnLoadMoreListener(if (hasData) onRequestLoadMoreListener else null, recycler)
                        isLoadding = false
                        addData(beans.dataList)
                        if (!hasData) {
                            addData(FeedbackDetailBean(dataStatus = ProblemDetailAdapter.NO_MORE_DATA))
                        }
                    }
                } else {
                    mAdapter?.setNewData(beans.dataList)
                    val hasData = beans.dataList != null && beans.dataList.size >= 1
                    mAdapter?.setEnableLoadMore(hasData)
                    mAdapter?.setOnLoadMoreListener(if (hasData) onRequestLoadMoreListener else null, recycler)
                    isRefresh = false
                    isLoadding = false
                }
            }
        }
        EventBus.getDefault().post(EventBusBean("problemDetailDelete", "fdsf", null, null, null))
    }


    // Reloads the first page after a like or unlike. The requested size pageSize * pageNo is 20
    // here, because pageNo was just set to 1.
    override fun evaluateCommentListener(jsonObj: Int?) {
        isLoadding = false
        isHavLoadding = false
        // the rated comment shows its rating once the list is read again
        UserUtil.getSecurityId()?.let {
            pageNo = 1
            mPresenter?.getProblemComment(it, problemIdGlobal.toString(), pageNo, pageSize * pageNo)
        }
    }


    //点赞/取消点赞
    fun commendFeed(commendId: String?, isLike: String?) {
        isHavLoadding = true
        val securityId = UserUtil.getSecurityId()
        if (securityId != null) {
            mPresenter?.evaluateComment(securityId, commendId, isLike)
        }
    }


    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_detail
    }

    // Reads the launch inputs and wires the header, then either loads an existing problem or
    // uploads a new picture. Filter values come from ProblemDetailParam when its isPostParam flag
    // is set, and from intent extras otherwise. clearAll runs last, so the holder must be read
    // before that point.
    override fun initData() {
        setMode(MODE_LEFT_CENTER)
        titleText = "错难题"
        showDivider()
        setHeadValue()
        rxPermissions = RxPermissions(this)
        problemIdGlobal = intent.getStringExtra("id")
        uploadUri = intent.data
        var isPostParam = ProblemDetailParam.isPostParam
        orgProblemId = if (isPostParam) ProblemDetailParam.orgProblemId else intent.getStringExtra("orgProblemId")
        subjectIdParam = if (isPostParam) ProblemDetailParam.subjectIdParam else intent.getStringExtra("subjectIdParam")
        gradeParam = if (isPostParam) ProblemDetailParam.gradeParam else intent.getStringExtra("gradeParam")
        wrongCauseParam = if (isPostParam) ProblemDetailParam.wrongCauseParam else intent.getStringExtra("wrongCauseParam")
        beginDateParam = if (isPostParam) ProblemDetailParam.beginDateParam else intent.getStringExtra("beginDateParam")
        endDateParam = if (isPostParam) ProblemDetailParam.endDateParam else intent.getStringExtra("endDateParam")
        masteryListParam = if (isPostParam) ProblemDetailParam.masteryListParam else intent.getStringExtra("masteryListParam")
        difficultyListParam = if (isPostParam) ProblemDetailParam.difficultyListParam else intent.getStringExtra("difficultyListParam")
        remarkParam = if (isPostParam) ProblemDetailParam.remarkParam else intent.getStringExtra("remarkParam")
        knowledgeIdListParam = if (isPostParam) ProblemDetailParam.knowledgeIdListParam else intent.getStringExtra("knowledgeIdListParam")
        // -1 when the extra is missing; 199 asks getProblemByIdListener for the delayed scroll.
        scrollToParam = intent.getIntExtra("scrollTo",-1)
        UserUtil.getProblemSubjectId()
        // Both flip arrows are hidden for one stored subject id value. getProblemSubjectId maps
        // that same value to an empty subject.
        imgLeft2.visibility = if ("104" == UserUtil.getProblemSubjectId()) View.GONE else View.VISIBLE
        imgRight2.visibility = if ("104" == UserUtil.getProblemSubjectId()) View.GONE else View.VISIBLE
        regToWx()
        //点击反馈向下滚动
        commentNumLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DisplayManager.init(activity)
                // Jumps the page 500 dp down to the comments.
                nested_container.scrollY = DisplayManager.dip2px(500f)
            }
        })
        //滚动变化监听
        nested_container.setOnScrollChangeListener(object : View.OnScrollChangeListener, androidx.core.widget.NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // At the top, if the bottom bar is hidden, the bottom bar comes back and the send
                // bar hides. Other calls show the send bar instead.
                if (scrollY == 0 && feedbackBottomLayout.visibility == View.GONE) {
                    feedbackBottomLayout.visibility = View.VISIBLE
                    sendFeedbackLayout.visibility = View.GONE
                } else {
                    feedbackBottomLayout.visibility = View.GONE
                    sendFeedbackLayout.visibility = View.VISIBLE
                }
            }

            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            }
        })

        // An id means an existing problem. Otherwise the intent's data URI is a new picture to
        // upload; that upload leads to addProblemListener and then initProblemDetailViews.
        if (problemIdGlobal != null) {
            initProblemDetailViews()
        } else if (uploadUri != null) {
            uploadPic(uploadUri)
        }
        ProblemDetailParam.clearAll()
    }

    //上传
    private fun uploadPic(uploadUri: Uri?) {
        if (uploadUri != null) {
            showLoading()
            val uriToFile = FileUtil.uriToFile(uploadUri, this)
            OssManager.getInstance().uploadProblemSplit(this@ProblemDetailActivity, 0, uriToFile.absolutePath, dir, object : OnUploadListener {
                override fun onSuccess(code: Int, resStatus: String?, imgUrl: String?) {
                    EventBus.getDefault().post(EventBusBean("ProblemDetailActivityAddProblem", imgUrl, null, null, null))
                }

                override fun onProgress(code: Int, currentSize: Long, totalSize: Long) {}
                override fun onFailure(code: Int) {
                    this@ProblemDetailActivity.hideLoading()
                }
            })
        }
    }

    //上传
    private fun uploadPicModify(uploadUri: Uri?) {
        if (uploadUri == null) {
            return
        }
        showLoading()
        val uriToFile = FileUtil.uriToFile(uploadUri, this)
        OssManager.getInstance().uploadProblemSplit(this@ProblemDetailActivity, 0, uriToFile.absolutePath, dir, object : OnUploadListener {
            override fun onSuccess(code: Int, resStatus: String?, imgUrl: String?) {
                EventBus.getDefault().post(EventBusBean("problemDetailUpdateFileKey", imgUrl, null, null, null))
            }

            override fun onProgress(code: Int, currentSize: Long, totalSize: Long) {}
            override fun onFailure(code: Int) {
                this@ProblemDetailActivity.hideLoading()
            }
        })
    }

    // Wires the action buttons for the current problem, resets paging and requests the problem;
    // the comment request follows from getProblemByIdListener. It is also called once
    // addProblemListener supplies a new id.
    private fun initProblemDetailViews() {
        //裁切
        cropLayout.setOnClickListener {
            // The holder is refilled so the next page can read the filters the same way initData
            // does. The crop path stores the subject id from UserUtil, while the beautify path
            // stores subjectIdParam.
            ProblemDetailParam.clearAll()
            ProblemDetailParam.isPostParam = true
            ProblemDetailParam.orgProblemId = orgProblemId
            ProblemDetailParam.subjectIdParam = UserUtil.getProblemSubjectId()
            ProblemDetailParam.gradeParam = gradeParam
            ProblemDetailParam.wrongCauseParam = wrongCauseParam
            ProblemDetailParam.beginDateParam = beginDateParam
            ProblemDetailParam.endDateParam = endDateParam
            ProblemDetailParam.masteryListParam = masteryListParam
            ProblemDetailParam.difficultyListParam = difficultyListParam
            ProblemDetailParam.remarkParam = remarkParam
            ProblemDetailParam.knowledgeIdListParam = knowledgeIdListParam
            //传的是securityId
            startActivityForResult(ProblemSplitActivity.getIntent(this, problemIdGlobal, fileKeyPath, "2"), UCrop.REQUEST_CROP)
        }
        // Opens the edit page with the values copied in getProblemByIdListener; does nothing while
        // problemIdGlobal is null.
        editLayout.setOnClickListener {
            problemIdGlobal?.let { it1 ->
                ProblemDetailSplitSubjectActivity.startPage(this, it1, subjectIdParamSplit, gradeParamSplit
                    , masteryStr, questionNumStr, wrongNumStr, wrongCauseParamSplit, remarkParamSplit)
            }
        }
        beautifyLayout.setOnClickListener {
            ProblemDetailParam.clearAll()
            ProblemDetailParam.isPostParam = true
            ProblemDetailParam.orgProblemId = orgProblemId
            ProblemDetailParam.subjectIdParam = subjectIdParam
            ProblemDetailParam.gradeParam = gradeParam
            ProblemDetailParam.wrongCauseParam = wrongCauseParam
            ProblemDetailParam.beginDateParam = beginDateParam
            ProblemDetailParam.endDateParam = endDateParam
            ProblemDetailParam.masteryListParam = masteryListParam
            ProblemDetailParam.difficultyListParam = difficultyListParam
            ProblemDetailParam.remarkParam = remarkParam
            ProblemDetailParam.knowledgeIdListParam = knowledgeIdListParam
            BeautifyPictureActivity.startPage(this, fileKeyPath)
        }
        deleteLayout.setOnClickListener(DeleteClickListener(this))
        shareLayout.setOnClickListener(ShareClickListener(this))
        isHavLoadding = true
        // Fresh buffer and first-page flags before the problem request.
        feedNewItemBuffer = StringBuffer()
        isLoadding = true
        isRefresh = true
        isGetMore = false
        pageNo = 1
        deleteCurrent = 0
        mPresenter?.getProblemById(problemIdGlobal.toString())
    }

    private fun reLoadView() {

        mAdapter = ProblemDetailAdapter(this@ProblemDetailActivity, getTestData())
        mAdapter?.setLayoutParamsSize(resources.getDimensionPixelSize(R.dimen.sp_8)
            , resources.getDimensionPixelSize(R.dimen.sp_10))
        mAdapter?.setEnableLoadMore(true)
        mAdapter?.setOnLoadMoreListener(onRequestLoadMoreListener, recycler)
        recycler?.apply {
            (this as RecyclerView?)?.apply {
                setItemViewCacheSize(15)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy > 0) {
                            recyclerView.apply {
                                val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                                if (lastVisibleItemPosition > findLastVisibleItemPosition) {
                                    findLastVisibleItemPosition = lastVisibleItemPosition
                                }
                            }
                        }

                    }
                })
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(defaultItemDecoration!!)
                adapter = mAdapter
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    // Sets up the controls that do not depend on a loaded problem: flip arrows, comment input,
    // voice dialog, photo and mode buttons, picture taps and the comment list.
    override fun initView() {
        super.initView()
        // Resize mode lets the window shrink when the soft keyboard opens, keeping the comment bar
        // in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        imgLeft2.setOnClickListener {
            // Resets paging, stops audio and reports seen comments before switching. It then asks
            // for the neighbour toward the first problem (flipSide 0), using the same filters.
            isClickLeft = true
            isHavLoadding = true
            isLoadding = true
            isRefresh = true
            isGetMore = false
            pageNo = 1
            deleteCurrent = 0
            AudioUtils.release()
            AudioUtils.resetViews()
            remarkRead()
            flipSide = 0
            // Comma-separated filters become lists, and null or empty ones become an empty list;
            // for example, masteryListParam "1,3" gives ["1", "3"]. The subject id comes from
            // getProblemSubjectId.
            mPresenter?.searchProblemPage(SearchProblemPageParam(UserUtil.getSecurityId()?.toLongOrNull(), problemIdGlobal?.toLongOrNull(),
                flipSide, this@ProblemDetailActivity.getProblemSubjectId()?.toLongOrNull(), 0, gradeParam, beginDateParam, endDateParam,
                if (masteryListParam.isNullOrEmpty()) ArrayList() else masteryListParam?.split(","),
                if (difficultyListParam.isNullOrEmpty()) ArrayList() else difficultyListParam?.split(","),
                wrongCauseParam, if (knowledgeIdListParam.isNullOrEmpty()) ArrayList() else knowledgeIdListParam?.split(","), remarkParam))
        }
        // Same as the left arrow, but with flipSide 1 toward the last problem.
        imgRight2.setOnClickListener {
            isLoadding = true
            isRefresh = true
            isGetMore = false
            pageNo = 1
            isClickLeft = false
            isHavLoadding = true
            AudioUtils.release()
            AudioUtils.resetViews()
            remarkRead()
            deleteCurrent = 0
            flipSide = 1
            mPresenter?.searchProblemPage(SearchProblemPageParam(UserUtil.getSecurityId()?.toLongOrNull(), problemIdGlobal?.toLongOrNull(),
                flipSide, this@ProblemDetailActivity.getProblemSubjectId()?.toLongOrNull(), 0, gradeParam, beginDateParam, endDateParam,
                if (masteryListParam.isNullOrEmpty()) ArrayList() else masteryListParam?.split(","),
                if (difficultyListParam.isNullOrEmpty()) ArrayList() else difficultyListParam?.split(","),
                wrongCauseParam, if (knowledgeIdListParam.isNullOrEmpty()) ArrayList() else knowledgeIdListParam?.split(","), remarkParam))
        }
        //编辑模式
        editFeedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Caps the text at 150 characters: pasting 160 characters drops the last 10 and
                // shows a toast.
                if (s != null && s.length > 150) {
                    s.delete(150, s.length)
                    showToast(this@ProblemDetailActivity, "最多输入150个字")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btnSend.setOnClickListener {
            // In voice mode the send button does nothing.
            if (!audioStateEdit) {
                return@setOnClickListener
            }
            // Trimmed, so input made only of whitespace counts as empty.
            val content = editFeedback.text.toString().trim()
            if (content.isEmpty()) {
                showToast(this, "请输入评论内容")
            } else {
                problemIdGlobal?.let {
                    val problemCommentParam = ProblemCommentParam(it, content)
                    mPresenter?.problemCommentText(problemCommentParam)
                }
            }
        }
        //录音弹窗
        if (audioDialog == null) {
            // Built once and reused. audio_time is kept so the audioTimeUpdate event can write the
            // elapsed time into it.
            val inflate = layoutInflater.inflate(R.layout.item_dialog_feedback_audio, null, false)
            audio_time = inflate.findViewById(R.id.audio_time)
            inflate.findViewById<ImageView>(R.id.stopAudio).let {
                it.setOnClickListener {
                    // Cancel clears sendCanAudio before stopping the recorder, so the stopped
                    // recording is flagged not to be sent.
                    sendCanAudio = false
                    audioDialog?.run {
                        sendCanAudio = false
                        recordManager?.stop()
                        rxTimer?.cancel()
                        dismiss()
                    }
                }
            }
            inflate.findViewById<ImageView>(R.id.completeAudio).let {
                it.setOnClickListener {
                    // Complete sets sendCanAudio before stopping the recorder, so the recording is
                    // flagged to be sent.
                    sendCanAudio = true
                    audioDialog?.run {
                        dismiss()
                        recordManager?.stop()
                        rxTimer?.cancel()
                    }
                }
            }
            audioDialog = AlertDialog.Builder(this)
                .setView(inflate)
                .create()
        }
        audioView.setOnClickListener(AudioViewClickListener(this))

        btnPhoto.setOnClickListener {
            // The picker receives uploadPicDir. Its from extra matches the commentPhoto event
            // type, which onEventBus turns into a photo comment.
            val intent = Intent(SampleApplicationLike.context, ChoicePicActivity::class.java)
            intent.putExtra("from", "commentPhoto")
            intent.putExtra("title", "选择图片")
            intent.putExtra("dir", uploadPicDir)
            startActivity(intent)
        }

        editFeedback.addTextChangedListener(EditFeedbackTextWatcher())

        // audioStateEdit true means text mode: the edit box shows, the audio view hides, and the
        // button icon offers the other mode.
        btnAudio.setImageResource(if (audioStateEdit) R.drawable.icon_feedback_audio else R.drawable.icon_feedback_edit)
        audioView.visibility = if (audioStateEdit) View.GONE else View.VISIBLE
        editFeedback.visibility = if (audioStateEdit) View.VISIBLE else View.GONE
        btnAudio.setOnClickListener {
            audioStateEdit = !audioStateEdit
            btnAudio.setImageResource(if (audioStateEdit) R.drawable.icon_feedback_audio else R.drawable.icon_feedback_edit)
            audioView.visibility = if (audioStateEdit) View.GONE else View.VISIBLE
            editFeedback.visibility = if (audioStateEdit) View.VISIBLE else View.GONE
        }
        // Until the problem's picture has come, a tap shows nothing.
        imgBrowse2.setOnClickListener { bigPicUrl?.let { showBigPic(image2, it) } }
        image2.setOnClickListener { bigPicUrl?.let { showBigPic(image2, it) } }


        // Both the comment list below and setHeadValue use this divider through !!, so it must
        // exist before either runs.
        defaultItemDecoration = RecyclerViewItemDecoration(this, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 1, Color.parseColor("#EBEBEB"))
        mAdapter = ProblemDetailAdapter(this@ProblemDetailActivity, getTestData())
        mAdapter?.setLayoutParamsSize(resources.getDimensionPixelSize(R.dimen.sp_8), resources.getDimensionPixelSize(R.dimen.sp_10))
        mAdapter?.setEnableLoadMore(true)
        mAdapter?.setOnLoadMoreListener(onRequestLoadMoreListener, recycler)
        recycler?.apply {
            (this as RecyclerView?)?.apply {
                setItemViewCacheSize(15)
                // Tracks the furthest row reached while scrolling down; remarkRead uses it to
                // decide which comments were seen.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (dy > 0) {
                            recyclerView.apply {
                                // Relies on the LinearLayoutManager set a few lines below; the
                                // callback only fires after layout.
                                val lastVisibleItemPosition = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                                if (lastVisibleItemPosition > findLastVisibleItemPosition) {
                                    findLastVisibleItemPosition = lastVisibleItemPosition
                                }
                            }
                        }

                    }
                })
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(defaultItemDecoration!!)
                adapter = mAdapter
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    // Sets up the knowledge point list with an empty adapter, which getProblemByIdListener fills
    // later. defaultItemDecoration must already be set.
    private fun setHeadValue() {
        knowledgeRecycler.apply {
            (this as RecyclerView?)?.apply {
                layoutManager = LinearLayoutManager(context)
                knowledgeAdapter = KnowledgeAdapter(context, ArrayList())
                adapter = knowledgeAdapter
                addItemDecoration(defaultItemDecoration!!)
                knowledgeAdapter?.notifyDataSetChanged()
                addOnItemTouchListener(RecyclerViewClickListener2(context, knowledgeRecycler,
                    KnowledgeItemClickListener(this, this@ProblemDetailActivity)))
            }
        }
    }

    // Joins the ids of the shown knowledge points with commas, preferring securityKnowledgeId and
    // falling back to knowledgeId when it is null or empty. For example, items ("", "7") and
    // ("s9", "3") give "7,s9", and no items give an empty string.
    fun getKnowledgePointIds(): String {
        val buffer = StringBuffer()

        knowledgeAdapter?.data?.onEach {
            if (buffer.isEmpty()) {
                buffer.append(if (it.securityKnowledgeId.isNullOrEmpty()) it.knowledgeId else it.securityKnowledgeId)
            } else {
                buffer.append(",").append(if (it.securityKnowledgeId.isNullOrEmpty()) it.knowledgeId else it.securityKnowledgeId)
            }
        }
        return buffer.toString()
    }

    /**
     * 显示大图
     */
    fun showBigPic(imgV: ImageView, url: String) {
        // Stops any playing voice comment before the viewer covers the page.
        AudioUtils.release()
        AudioUtils.resetViews()
        val screenWidth = DisplayManager.screenWidth
        val screenHeight = DisplayManager.screenHeight
        // Requests a copy sized to the screen: with a 1920 by 1080 screen,
        // "?x-oss-process=image/resize,h_1920,w_1080" is appended to url. The picture is drawn
        // with ImageLoader2.
        val popupView = XPopup.Builder(this@ProblemDetailActivity)
            .asImageViewer(imgV, url + "?x-oss-process=image/resize,h_" + screenHeight + ",w_" + screenWidth
                , false, R.drawable.default_problem_pic, -1, 0, false, ImageLoader2())
        popupView.show()
    }

    // Returns a new empty list, so the adapter starts with no rows.
    private fun getTestData(): List<FeedbackDetailBean> {
        val datas = mutableListOf<FeedbackDetailBean>()
        return datas
    }

    companion object {
        /**
         * Opens the page for a new picture. Because no id extra is set, initData uploads the URI.
         */
        fun startWithUri(context: Context, uri: Uri, orgProblemId: String?, subjectIdParam: String?) {
            val intent = Intent(context, ProblemDetailActivity::class.java)
            intent.putExtra("orgProblemId", orgProblemId)
            intent.putExtra("subjectIdParam", subjectIdParam)
            intent.data = uri
            context.startActivity(intent)
        }

        /**
         * Opens an existing problem by its id.
         */
        fun startWithId(context: Context, id: String?, subjectIdParam: String?) {
            val intent = Intent(context, ProblemDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("subjectIdParam", subjectIdParam)
            context.startActivity(intent)
        }

    }

    // Stops audio and unregisters the receiver set in regToWx, then nulls the field.
    override fun onDestroy() {
        super.onDestroy()
        AudioUtils.release()
        AudioUtils.resetViews()
        broadcastReceiver?.let {
            unregisterReceiver(it)
        }
        broadcastReceiver = null
    }

    // Leaving the page stops audio and reports the comments seen so far as read.
    override fun onPause() {
        super.onPause()
        AudioUtils.release()
        AudioUtils.resetViews()
        remarkRead()
    }

    override fun onStop() {
        super.onStop()
    }

    // Collects ids of unread comments (hasRead 0 and securityId above 0) at positions up to
    // findLastVisibleItemPosition, then posts them as one comma list with DO_COMMENTS_READ. For
    // example, if rows 0 to 3 were seen and rows 0 and 2 are unread with ids 11 and 13, the
    // payload is "11,13". With the position at -1 no row qualifies, and the position is reset only
    // when something was posted.
    private fun remarkRead() {
        feedNewItemBuffer = StringBuffer()
        //遍历adapter,标记已读
        mAdapter?.apply {
            val data = this.data
            val size = data.size
            for (i in 0 until size) {
                if (i <= findLastVisibleItemPosition) {
                    val item = data.getOrNull(i)
                    if (item != null) {
                        val securityId = item.securityId
                        if (item.hasRead == 0 && securityId > 0) {
                            feedNewItemBuffer?.apply {
                                if (length == 0) {
                                    append(securityId.toString())
                                } else {
                                    append(",").append(securityId.toString())
                                }
                            }
                        }
                    }
                }
            }
        }
        if (feedNewItemBuffer != null && feedNewItemBuffer!!.isNotEmpty()) {
            Logger.i("findLastVisibleItemPosition 参数：$feedNewItemBuffer")
            EventBus.getDefault().post(EventBusBean(EventBusType.DO_COMMENTS_READ, feedNewItemBuffer.toString(), null, null, null))
            findLastVisibleItemPosition = -1
        }

    }

    override fun hideLoading() {
        super.hideLoading()
    }

    // Lights the mastery icons in order: mastery 3 gives three grasp_ok and two grasp_no, 0 or
    // less gives none, and 5 or more gives all five.
    private fun setMastery(mastery: Int) {
        grasp_1.setImageResource(if (mastery > 0) R.drawable.grasp_ok else R.drawable.grasp_no)
        grasp_2.setImageResource(if (mastery > 1) R.drawable.grasp_ok else R.drawable.grasp_no)
        grasp_3.setImageResource(if (mastery > 2) R.drawable.grasp_ok else R.drawable.grasp_no)
        grasp_4.setImageResource(if (mastery > 3) R.drawable.grasp_ok else R.drawable.grasp_no)
        grasp_5.setImageResource(if (mastery > 4) R.drawable.grasp_ok else R.drawable.grasp_no)
    }

    // Same rule for difficulty stars: difficulty 2 fills the first two stars and leaves three
    // normal.
    private fun setDifficulty(difficulty: Int) {
        star_1.setImageResource(if (difficulty > 0) R.drawable.star_selected else R.drawable.star_normal)
        star_2.setImageResource(if (difficulty > 1) R.drawable.star_selected else R.drawable.star_normal)
        star_3.setImageResource(if (difficulty > 2) R.drawable.star_selected else R.drawable.star_normal)
        star_4.setImageResource(if (difficulty > 3) R.drawable.star_selected else R.drawable.star_normal)
        star_5.setImageResource(if (difficulty > 4) R.drawable.star_selected else R.drawable.star_normal)
    }

    // The full loading view is skipped while a load-more is in flight.
    override fun showLoading() {
        if (!isGetMore) {//如果不是分页加载更多，就显示加载
            super.showLoading()
        }
    }

    // URI from the launch intent, set in initData and used for the first upload.
    private var uploadUri: Uri? = null
    // Handles events posted by this page's uploads and by other pages, keyed by type.
    override fun onEventBus(type: String?, info: String?, id: String?, remark: String?, from: String?) {
        super.onEventBus(type, info, id, remark, from)
        when (type) {
            "classifyProblemSuccess" -> {//整理错难题之后
                // After the problem is organised elsewhere, both the problem and its first comment
                // page are requested again, so two replies arrive.
                isLoadding = true
                isRefresh = true
                isGetMore = false
                pageNo = 1
                flipSide = -1
                deleteCurrent = 0
                mPresenter?.getProblemById(problemIdGlobal.toString())
                val securityId = UserUtil.getSecurityId()
                if (securityId != null) {
                    mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize)
                }
            }
            "ProblemDetailActivityAddProblem" -> {
                if (info != null) {
                    Logger.i("图片上传imgUrl:$info")
                    val securityId = UserUtil.getSecurityId()
                    if (securityId != null) {
                        mPresenter?.addProblem(securityId, orgProblemId, info)
                    }
                }
            }
            "problemDetailUpdateFileKey" -> {//图片裁切成功
                // New picture key from uploadPicModify: it is stored, bigPicUrl is rebuilt from
                // it, and updateFileKey saves it. updateFileKeyListener then reloads the picture.
                if (info != null) {
                    Logger.i("图片上传imgUrl:$info")
                    fileKeyPath = info
                    bigPicUrl = Constant.BASE_IMAGE_URL + info
                    problemIdGlobal?.let {
                        mPresenter?.updateFileKey(it, fileKeyPath)
                    }
                }
            }
            "audioTimeUpdate" -> {
                // Writes the elapsed recording time into the dialog's label kept from initView.
                if (info != null) {
                    Logger.i("audioTimeUpdate......$info")
                    audio_time?.text = info
                }
            }
            "killProblemDetailFromCrop" -> {
                finish()
            }
            //删除某一条反馈
            "problemDetailDeleteById" -> {
                // Asks for confirmation; DeleteCommentConfirmListener receives the comment id
                // carried in info.
                info?.let {
                    XPopup.Builder(this)
                        .asConfirm("温馨提示", "您确定要删除这条评论吗",
                            DeleteCommentConfirmListener(it, this)).show()
                }
            }
            "commentPhoto" -> {
                // info is passed on as the photo reference, and problemCommentPhotoListener
                // reloads the comments when the reply comes.
                val securityId = UserUtil.getSecurityId()
                if (securityId != null) {
                    mPresenter?.problemCommentPhoto(problemIdGlobal, info, securityId)
                }
            }
        }
    }

    // The returned string is the new problem's id, and with it the page switches from upload mode
    // to showing that problem. A null reply changes nothing.
    override fun addProblemListener(jsonObj: String?) {
        super.addProblemListener(jsonObj)
        jsonObj?.apply {
            EventBus.getDefault().post(EventBusBean("addProblemSuccess", "", null, null, null))
            problemIdGlobal = jsonObj
            //上传了图片之后对详情页面操作
            initProblemDetailViews()
        }
    }



    // Crop results are recognised by request code, and picker results by result code 23. Either
    // way the returned URI is uploaded as the problem's new picture.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UCrop.REQUEST_CROP) {
            data?.run {
                val uri = UCrop.getOutput(data)
                uri?.apply { uploadPicModify(this) }
            }
        } else if (resultCode == 23) {//选择图片返回了
            val uri = data?.data
            uri?.apply {
                uploadPicModify(this)

            }

        }

    }

    // Reloads the picture at full size from fileKeyPath, which onEventBus stored before the
    // request; the reply itself is not used.
    override fun updateFileKeyListener(jsonObj: String?) {
        super.updateFileKeyListener(jsonObj)
        val fileKey = Constant.BASE_IMAGE_URL + fileKeyPath
        ImageLoader.loadNoResize(SampleApplicationLike.context, fileKey.toString(), image2)
    }

    // After a text comment the input is cleared, flipSide returns to -1 and the first page of 20
    // rows is reloaded.
    override fun problemCommentTextListener(jsonObj: String?) {
        super.problemCommentTextListener(jsonObj)
        showToast(this, "评论成功")
        editFeedback.setText(null)
        val securityId = UserUtil.getSecurityId()
        if (securityId != null) {
            pageNo = 1
            flipSide = -1
            mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize * pageNo)
        }
    }

    // A photo comment reloads the first page the same way.
    override fun problemCommentPhotoListener(jsonObj: String?) {
        super.problemCommentPhotoListener(jsonObj)
        showToast(this, "评论成功")
        val securityId = UserUtil.getSecurityId()
        if (securityId != null) {
            pageNo = 1
            flipSide = -1
            mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize * pageNo)
        }
    }

    // After a comment is deleted, the first page is read again so the row disappears.
    override fun deleteProblemCommentListener(jsonObj: String?) {
        super.deleteProblemCommentListener(jsonObj)
        val securityId = UserUtil.getSecurityId()
        if (securityId != null) {
            pageNo = 1
            mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize * pageNo)
        }
    }

    // Runs after uploadMp3File created the voice comment; reloads the first page.
    override fun problemCommentVoiceListener(bean: Boolean?) {
        super.problemCommentVoiceListener(bean)
        Logger.i("problemCommentVoiceListener.............................")

        val securityId = UserUtil.getSecurityId()
        if (securityId != null) {
            pageNo = 1
            mPresenter?.getProblemComment(securityId, problemIdGlobal.toString(), pageNo, pageSize * pageNo)
        }
    }

    // Builds the recording label from seconds padded to two digits; for example, 7 gives "00:07
    // 录音中...".
    fun audioTimeFormat(number: Long): String {
        val timeS = number % 60//60进制，秒

        var timeM = if (timeS < 10) "0$timeS" else "$timeS"
        return "00:$timeM 录音中..."
    }

    /**
     * 分享
     */
    fun share(isFriend: Boolean) {
        val webpage = WXWebpageObject()
        Logger.i("Test   分享链接地址：" + Constant.BASE_URL + "iweixiao_common_widget/?signType=shareShell&proId=" + (problemIdGlobal))
        webpage.webpageUrl = Constant.BASE_URL + "iweixiao_common_widget/?signType=shareShell&proId=" + (problemIdGlobal) //分享跳转页面
        val msg = WXMediaMessage(webpage)
        msg.title = "晓方块"
        msg.description = "小小方块作用大，难题错题都靠它"
        val thumb = BitmapFactory.decodeResource(resources, R.drawable.share_icon)
        msg.setThumbImage(thumb)
        val req = SendMessageToWX.Req()
        req.scene = if (isFriend) SendMessageToWX.Req.WXSceneSession
        else SendMessageToWX.Req.WXSceneTimeline
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        api?.sendReq(req)
    }

    /**
     * 向微信注册
     */
    private fun regToWx() {
        // The last argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true)
        // 将应用的appId注册到微信
        api?.registerApp(Constant.WX_APP_ID)
        //监听微信启动广播进行注册到微信
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // 将该app注册到微信
                api?.registerApp(Constant.WX_APP_ID)
            }
        }
        // Registers the app again whenever that broadcast arrives. The receiver is kept in a field
        // so onDestroy can unregister it.
        registerReceiver(broadcastReceiver, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    // Image loader for the full-screen viewer. loadImage fetches at original size, so the picture
    // is not scaled down to the view's size.
    class ImageLoader2 : XPopupImageLoader {
        override fun loadImage(position: Int, url: Any, imageView: ImageView) {
            Glide.with(imageView)
                .load(url)
                .apply(RequestOptions().override(Target.SIZE_ORIGINAL))
                .into(imageView)
        }


        /**
         * Blocks on the Glide download future until the file is cached, then returns it, or
         * returns null after printing any error. It therefore has to be called off the main
         * thread.
         */
        override fun getImageFile(context: Context, uri: Any): File? {
            try {
                return Glide.with(context).downloadOnly().load(uri).submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    override fun start() {
    }

    /**
     * 上传语音到Oss服务器,用于在评语区语音使用
     */
    fun uploadMp3File(file: File?) {
        if (file == null) return
        OssManager.getInstance().uploadMp3(this, 0, file.absolutePath,
            "mp3/", file.name, object : OnUploadListener {
                override fun onSuccess(code: Int, resStatus: String?, fileUrl: String?) {
                    Logger.i("语音上传： $fileUrl")
                    //上传成功之后创建评语信息
                    mPresenter?.problemCommentVoice(CommentVoiceParam(problemIdGlobal, audioTime.toString(), UserUtil.getSecurityId(), fileUrl))
                }

                override fun onProgress(code: Int, currentSize: Long, totalSize: Long) {
                    Logger.i("mp3 上传：onProgress   currentSize= $currentSize   totalSize=$totalSize")
                }

                override fun onFailure(code: Int) {
                }

            })
    }

    // Maps the stored subject id for the neighbour search: "100" becomes "0", "101" becomes "99",
    // "102" becomes "-1", and other values pass through. Without isPostParam, "104" also becomes
    // an empty string, which the search turns into null through toLongOrNull.
    fun getProblemSubjectId(): String? {
        val isPostParam = ProblemDetailParam.isPostParam
        if (isPostParam) {
            return when (UserUtil.getProblemSubjectId()) {
                "100" -> "0"
                "101" -> "99"
                "102" -> "-1"
                else -> UserUtil.getProblemSubjectId()
            }
        } else {
            return when (UserUtil.getProblemSubjectId()) {
                "100" -> "0"
                "101" -> "99"
                "102" -> "-1"
                "104" -> ""
                else -> UserUtil.getProblemSubjectId()
            }
        }
    }

    // After a delete the page closes, and the posted event lets other pages react.
    override fun deleteProByIdListener(bean: Boolean?) {
        super.deleteProByIdListener(bean)
        showToast(this, "错难题已删除")
        EventBus.getDefault().post(EventBusBean("problemDetailDelete", "fdsfdsf", null, null, null))
        finish()
    }
}
