/*
 * Shows the current user's document exports as a paged, filterable list and lets the user delete
 * or download the selected ones. Filters from three popups (subject, source, date) and the search
 * box are kept in fields and sent by getData to the presenter. queryProblemExpListener turns each
 * response into adapter rows, adds a footer or empty row, and switches load-more on or off. An
 * adapter event marks a row as selected, which enables the action buttons and sets downloadBean
 * for the download flow. problemExp starts an export and problemExpListener records its id;
 * searchProblemExpStatusListener then polls until a PDF key appears and reloads every page shown
 * so far in one request.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.DocumentDownloadBean
import com.selreto.student.api.DocumentDownloadListener
import com.selreto.student.api.SubjectBean
import com.selreto.student.api.problemExpParam
import com.selreto.student.mvp.ui.adapter.DocumentDownloadAdapter
import com.selreto.student.mvp.widget.ChoiceSubjectPopupView
import com.selreto.student.mvp.widget.SourcePopupView
import com.selreto.student.mvp.widget.SourceTimePopupView
import com.selreto.student.util.click
import com.galnelin.base.ext.showToast
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.RxTimer
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cunoraz.gifview.library.GifView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_document_download.*

@SuppressLint("SetTextI18n")
class DocumentDownloadActivity : ParentBaseMvpActivity() {
    // Start of the date filter, written by the date popup as the chosen day followed by "
    // 00:00:00"; null means no lower bound.
    private var beginTimeParam: String? = null
    private var endTimeParam: String? = null
    // Subject filter that getData sends, set by the subject popup.
    private var subjectId: String? = null
    private var subjectCodeParam: String? = null
    private var subjectNameParam: String? = null
    // Source filter: "P", "H", "T" or null for all, set by the source popup. When it is "P",
    // getData also passes the user's own security id.
    private var userTypeParam: String? = null
    private var keywordParam:String? = null
    private var userReadId: String? = null
    private var currentSelectedId: String? = null
    private var dialogTv: TextView? = null

    // True while the list is in operate mode. The bottom action bar is shown and the three filter
    // rows are disabled in this mode.
    var isHandler = false

    // One-based page that the next getData call requests. Every filter change, search and
    // pull-to-refresh sets it back to 1 before calling getData.
    private var pageNow = 1
    // Rows per request, normally 10. searchProblemExpStatusListener widens it for a single reload,
    // and queryProblemExpListener sets it back.
    private var pageSize = 10

    // Whether the delete, download and create buttons are enabled. It lets onEventBus enable them
    // just once until a mode toggle or a successful delete turns them off again.
    private var btnEnable = false

    private var sourceTimePopupView: SourceTimePopupView? = null
    private var choiceSubjectPopupView: ChoiceSubjectPopupView? = null
    private var sourcePopupView: SourcePopupView? = null

    private var isRefresh = true

    private lateinit var mAdapter: DocumentDownloadAdapter

    private var isGetMore = false

    // Asks for storage permissions before a download starts.
    lateinit var rxPermissions: RxPermissions
    // Loading dialog built by showLoadForExportFile and dismissed by the download success and fail
    // callbacks.
    var exportDialog : AlertDialog ? = null

    private lateinit var mCurrentActivity :DocumentDownloadActivity

    override fun attachLayoutRes(): Int {
        return R.layout.activity_document_download
    }

    override fun initView() {
        super.initView()
        mode = MODE_LEFT_TITLE_RIGHT
        showRightIcon()
        showDivider()
        setTitleText("文档下载")
        setRightBtnBg(R.drawable.icon_download)
        mCurrentActivity = this
        rxPermissions = RxPermissions(this)

        // Toggles operate mode. Leaving the mode clears every row's selected flag. Both directions
        // turn the action buttons off, because nothing is selected when the mode changes.
        tvHandler.click {
            isHandler = !isHandler
            tvHandler.text = if(isHandler) "完成" else "操作"
            bottomLayout.visibility = if(isHandler) View.VISIBLE else View.GONE
            if(!isHandler){
                for (item in mAdapter.data){
                    item.selected = false
                }
            }
            btnEnable = false
            btnDelete.isEnabled = btnEnable
            btnDownloadQuestion.isEnabled = btnEnable
            btnCreateQuestion.isEnabled = btnEnable
            btnDelete.setTextColor(Color.parseColor("#ACA9A9"))
            btnDownloadQuestion.setTextColor(Color.parseColor("#ACA9A9"))
            btnCreateQuestion.setTextColor(Color.parseColor("#ACA9A9"))
            btnCreateQuestion.setBackgroundColor(Color.WHITE)

            // The filter rows are disabled and greyed while in operate mode, so the list cannot be
            // reloaded under a selection.
            subjectLayout.isEnabled = !isHandler
            choiceDate.isEnabled = !isHandler
            sourceLayout.isEnabled = !isHandler
            val textColor = if(!isHandler) Color.parseColor("#565656") else Color.parseColor("#ACA9A9")
            val imageIcon = if(!isHandler) R.drawable.icon_drop_down else R.drawable.icon_drop_down_gray

            tvChoiceSubjectName.setTextColor(textColor)
            iconSubjectName.setImageResource(imageIcon)

            tvSource.setTextColor(textColor)
            tvSourceIcon.setImageResource(imageIcon)

            tvDate.setTextColor(textColor)
            tvDateIcon.setImageResource(imageIcon)

            // Redraws every row so that the cleared selections and the mode change show up.
            mAdapter.notifyDataSetChanged()
        }

        btnSearch.click {
            val key = etSearchKey.text.toString().trim()
            // An empty box only shows a hint; the previous keyword stays in keywordParam and no
            // request is sent.
            if(key.trim().length < 1){
                showToast("输入名称关键字快速查找文档")
            }else{
                pageNow = 1
                keywordParam = key
                getData()
            }
        }

        subjectLayout.click {
            choiceSubjectPopupView?.show()
        }

        choiceDate.click {
            sourceTimePopupView?.show()
        }

        // The adapter starts empty and gets its rows from queryProblemExpListener.
        downloadList?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            val data = arrayListOf<DocumentDownloadBean>()
            mAdapter = DocumentDownloadAdapter(mCurrentActivity,data)
            it.adapter = mAdapter
            it.addItemDecoration(
                    RecyclerViewItemDecoration(
                            mContext, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                            30,
                            Color.parseColor("#F8F8FA")
                    )
            )
            mAdapter.notifyDataSetChanged()
        }

        // Loads the subject list for the subject popup and requests the first page with the
        // initial field values; nothing is requested while there is no user security id.
        UserUtil.getSecurityId()?.let { securityId ->
            mPresenter?.searchSubjectDTOByParentId(securityId)
            mPresenter?.queryProblemExp(securityId,pageNow,pageSize,subjectId,null,userTypeParam,beginTimeParam,endTimeParam,keywordParam,null,null,null,null,null,keywordParam)
        }

        // The subject popup is built once, anchored at subjectPosition, and its height is capped
        // at 800.
        if(choiceSubjectPopupView == null){
            choiceSubjectPopupView =  XPopup.Builder(mContext).atView(subjectPosition)
                    .maxHeight(800)
                    .asCustom(ChoiceSubjectPopupView(mContext)) as ChoiceSubjectPopupView
        }

        choiceSubjectPopupView?.setPopupListener(object : ChoiceSubjectPopupView.ChoicePopupViewListener{
            override fun onShow() {
                // While the popup is open, its row is shown in the highlight colour with an up
                // arrow; onDismiss restores the normal look.
                tvChoiceSubjectName.setTextColor(Color.parseColor("#66CCFF"))
                iconSubjectName.setImageResource(R.drawable.icon_drop_up_green)
            }

            override fun onDismiss() {
                tvChoiceSubjectName.setTextColor(Color.parseColor("#565656"))
                iconSubjectName.setImageResource(R.drawable.icon_drop_down)
            }

            // Picking a subject stores its id, code and name, shows the name, closes the popup and
            // reloads from page 1.
            override fun onItemClickListener(subjectId: String?, subjectCode: String?, subjectName: String?) {
                this@DocumentDownloadActivity.subjectCodeParam = subjectCode
                this@DocumentDownloadActivity.subjectId = subjectId.toString()
                this@DocumentDownloadActivity.subjectNameParam = subjectName
                tvChoiceSubjectName.text = subjectName
                choiceSubjectPopupView?.dismiss()
                pageNow = 1
                getData()
            }
        })
        if(sourcePopupView == null){
            val popupView = SourcePopupView(mContext)

            popupView.setSourceItemListener(object : SourcePopupView.SourceItemListener{
                // Maps the tapped index to a source filter: 0 sets "P" and userReadId to the
                // user's own id, 1 sets "H", 2 sets "T", and 3 clears the filter. Any other index
                // leaves userTypeParam as it was, and userReadId as null.
                override fun onItemListener(index: Int) {
                    userReadId = null
                    when(index){
                        0 -> {
                            userReadId = UserUtil.getSecurityId()
                            userTypeParam = "P"
                        } //个人
                        1 -> userTypeParam = "H"
                        2 -> userTypeParam = "T"
                        3 -> userTypeParam = null //全部
                    }
                    pageNow = 1
                    getData()
                }

                override fun onShow() {
                    tvSource.setTextColor(Color.parseColor("#66CCFF"))
                    tvSourceIcon.setImageResource(R.drawable.icon_drop_up_green)
                }

                override fun onDismiss() {
                    tvSource.setTextColor(Color.parseColor("#565656"))
                    tvSourceIcon.setImageResource(R.drawable.icon_drop_down)
                }
            })

            if(sourcePopupView == null){
                sourcePopupView =  XPopup.Builder(mContext).atView(sourcePosition)
                        .maxHeight(800)
                        .asCustom(popupView) as SourcePopupView
            }
        }
        sourceLayout.click {
            sourcePopupView?.show()
        }

        // The date popup is built once. Its listener is attached before XPopup wraps it.
        if(sourceTimePopupView == null){
            val timePopupView = SourceTimePopupView(mContext)
            timePopupView.setSourceTimeListener(object : SourceTimePopupView.SourceTimePopupListener{
                override fun onShow() {
                    tvDate.setTextColor(Color.parseColor("#66CCFF"))
                    tvDateIcon.setImageResource(R.drawable.icon_drop_up_green)
                }

                override fun onDismiss() {
                    tvDate.setTextColor(Color.parseColor("#565656"))
                    tvDateIcon.setImageResource(R.drawable.icon_drop_down)
                }

                // Widens the two picked days to whole days. A range from day A to day B becomes "A
                // 00:00:00" to "B 23:59:59", so rows from the last day are included.
                override fun onTime(startTime: String?, endTime: String?) {
                    beginTimeParam = "$startTime 00:00:00"
                    endTimeParam = "$endTime 23:59:59"
                    pageNow = 1
                    getData()
                }
            })
            sourceTimePopupView = XPopup.Builder(mContext).atView(timePosition)
                    .asCustom(timePopupView) as SourceTimePopupView
        }

        // Pull-to-refresh reloads from page 1; queryProblemExpListener stops the spinner when the
        // response arrives.
        refreshLayout.setOnRefreshListener {
            pageNow = 1
            getData()
        }
        refreshLayout.isRefreshing = false
        refreshLayout.setColorSchemeResources(R.color.color_green)

        // Deletes every selected row after confirmation. Rows leave the adapter data at once, and
        // deleteProblemExpListener redraws the list when the presenter reports success.
        btnDelete.click {
            XPopup.Builder(mContext).asConfirm("温馨提示","确认删除当前文档吗？"){
                val data = mAdapter.data
                val size: Int = data.size
                // The loop runs from the end, so removing a row shifts none of the rows still to be
                // checked. Each selected row is dropped locally and sent to the presenter one at a
                // time.
                for (i in size - 1 downTo 0) {
                    if (data.size > i && data[i].selected) {
                        mPresenter?.deleteProblemExp(data[i].securityId)
                        data.removeAt(i)
                    }
                }
            }.show()
        }

        // The download starts only if RxPermissions grants both storage permissions together; a
        // denial does nothing.
        btnDownloadQuestion.setOnClickListener {
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object :Observer<Boolean>{
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Boolean) {
                    if(t){
                        // Both keys of the selected row must be present before the format list is
                        // shown, even though each format uses only one of them. If no row was
                        // chosen, downloadBean is null and the check is skipped.
                        if(downloadBean !=null){
                            if(downloadBean!!.pdfKey.isNullOrEmpty()){
                                showToast("文档生成下载路径为空，无法下载")
                                return
                            }

                            if(downloadBean!!.docKey.isNullOrEmpty()){
                                showToast("文档生成下载路径为空，无法下载")
                                return
                            }
                        }
                        // 下载版本
                        XPopup.Builder(mContext).asCenterList("请选择下载文档格式", arrayOf("PDF详情版", "WORD简洁版"),
                                object : OnSelectListener {
                                    @SuppressLint("DefaultLocale")
                                    override fun onSelect(position: Int, text: String?) {
                                        downloadBean?.let {
                                            val fileName = if(position == 0) (Constant.BASE_IMAGE_URL+it.pdfKey) else (Constant.BASE_IMAGE_URL+it.docKey)
                                            fileName.lastIndexOf("/")
                                            // Position 0 is the PDF entry and any other position
                                            // is the Word entry. In both cases start shows the
                                            // loading dialog, and success or fail shows a toast
                                            // and closes it.
                                            if(position == 0){
                                                it.actionPDF(mContext,object : DocumentDownloadListener{
                                                    override fun start() {
                                                        showLoadForExportFile()
                                                    }

                                                    override fun success() {
                                                        showToast("下载成功")
                                                        exportDialog?.dismiss()
                                                    }

                                                    override fun fail() {
                                                        showToast("下载失败")
                                                        exportDialog?.dismiss()
                                                    }

                                                })
                                            }else{
                                                it.actionWord(mContext,object : DocumentDownloadListener{
                                                    override fun start() {
                                                        showLoadForExportFile()
                                                    }

                                                    override fun success() {
                                                        showToast("下载成功")
                                                        exportDialog?.dismiss()
                                                    }

                                                    override fun fail() {
                                                        showToast("下载失败")
                                                        exportDialog?.dismiss()
                                                    }

                                                })
                                            }
                                        }
                                    }
                                }).show()
                    }
                }

                override fun onError(e: Throwable) {

                }
            })
        }
        btnCreateQuestion.click {
            showToast("该功能未实现")
        }
    }

    // Requests the next page for the adapter's load-more. It is skipped while a load is running or
    // a page request is still open. isGetMore is cleared only when queryProblemExpListener handles
    // a response, so at most one page request is open at a time.
    private fun getMoreData() {
        if(!isLoadding() && !isGetMore){
            isRefresh = false
            setLoadding(true)
            pageNow += 1
            isGetMore = true
            getData()
        }
    }

    // Removes the subjects whose id is "99" or "0". It then passes the rest to the subject popup,
    // together with the currently chosen name.
    override fun searchSubjectDTOByParentIdListener(beans: MutableList<SubjectBean>?) {
        super.searchSubjectDTOByParentIdListener(beans)
        if(beans != null){
            val data = arrayListOf<SubjectBean>()
            beans.forEach {
                if(!(it.subjectId == "99" || it.subjectId == "0")){
                    data.add(it)
                }
            }
            choiceSubjectPopupView?.searchSubjectDTOByParentIdListener(data,subjectNameParam)
        }
    }

    // Builds adapter rows from a page response. Row type 1 is a document, type 3 is an end-of-list
    // footer, and type 2 is the single row used when the first page is empty.
    override fun queryProblemExpListener(bean: CommonParseBean?) {
        super.queryProblemExpListener(bean)
        // Counted before pageSize goes back to 10, so a first page widened after an export counts
        // all of its rows.
        val fetched = pageNow * pageSize
        pageSize = 10

        bean?.let {
            // Example: pageNow 2, pageSize 10, dataCount 12 gives fetched 20, which is not below
            // 12, so there is no more data. The footer is added and load-more is switched off.
            val haveMoreData = fetched < it.dataCount

            val list = arrayListOf<DocumentDownloadBean>()

            // Each new row starts unselected, with its status fields copied from the response
            // item.
            it.dataList.forEach { item ->
                list.add(
                        DocumentDownloadBean(
                                1,
                                item.subjectValue,
                                item.name,
                                item.num,
                                item.userType,
                                item.createTime,
                                item.expStatus,
                                false,
                                item.beginDate,
                                item.endDate,
                                item.params,
                                false,
                                item.securityId,
                                item.pdfKey,
                                item.docKey
                        )
                )
            }
            // The footer goes only after a non-empty page, so an empty last page adds nothing.
            if(!haveMoreData && list.size > 0){
                list.add(DocumentDownloadBean(3, null, null, 0, null, 0L, 0, false, null, null, null, false, null, null, null))
            }

            // Later pages are appended, while page 1 replaces the whole list; this is also why a
            // refresh or filter change drops the old rows.
            if(pageNow > 1){
                mAdapter.addData(list)
                mAdapter.loadMoreComplete()
            }else{
                if(pageNow == 1 && list.size < 1){
                    list.add(DocumentDownloadBean(2, null, null, 0, null, 0L, 0, false, null, null, null, false, null, null, null))
                }
                mAdapter.setNewData(list)
                refreshLayout.isRefreshing = false
                // a widened first page holds the pages of 10 that were shown before it
                pageNow = fetched / pageSize
            }

            // Clears the loading guards that getMoreData checks.
            isGetMore = false
            setHavLoadding(false)
            setLoadding(false)
            // Load-more listens only while the server has more rows; otherwise the listener is
            // removed.
            mAdapter.setEnableLoadMore(haveMoreData)
            mAdapter.setOnLoadMoreListener(if(haveMoreData) onRequestLoadMoreListener else null,downloadList)
        }
    }

    // Sends one page request built from pageNow, pageSize and every stored filter. Callers must
    // set pageNow first, and nothing is sent without a user security id.
    fun getData(){
        UserUtil.getSecurityId()?.let {
            mPresenter?.queryProblemExp(it,pageNow,pageSize,subjectId,if(userTypeParam == "P") it else null,userTypeParam,null,beginTimeParam,endTimeParam,null,null,null,null,null,keywordParam)
        }
    }

    private var downloadDialog: AlertDialog? = null

    @SuppressLint("SetTextI18n")
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        // The adapter posts "DocumentDownloadAdapterBtnEnable" with a row's securityId in source.
        // The matching row becomes downloadBean, and if several rows match, the last one wins.
        when(type){
            "DocumentDownloadAdapterBtnEnable" ->{
                currentSelectedId = source
                mAdapter.data.forEach {
                    if(it.securityId == source){
                        downloadBean = it
                    }
                }
                // Enables and recolours the three action buttons the first time a row is selected.
                // Later events leave them as they are.
                if(!btnEnable){
                    btnEnable = true
                    btnDelete.isEnabled = btnEnable
                    btnDownloadQuestion.isEnabled = btnEnable
                    btnCreateQuestion.isEnabled = btnEnable
                    btnDelete.setTextColor(Color.parseColor("#28282C"))
                    btnDownloadQuestion.setTextColor(Color.parseColor("#28282C"))
                    btnCreateQuestion.setTextColor(Color.WHITE)
                    btnCreateQuestion.setBackgroundColor(Color.parseColor("#66CCFF"))
                }
            }
        }
    }

    // Security id of the export being polled. problemExpListener sets it, and the timer in
    // searchProblemExpStatusListener reads it.
    private var securityIdFileKey : String? = null

    // Row that the download flow works on: the one last reported selected by the adapter.
    var downloadBean: DocumentDownloadBean? = null

    // Starts a new export from the given options. The flag is fixed to "1" and the creator is the
    // current user's security id; nothing is sent without that id. The response goes to
    // problemExpListener.
    fun problemExp(
            expName: String?,
            subjectId: String?,
            subjectValue: String?,
            qrCodeFlag: String?,
            problemPicIds: List<String>?,
            beginDate: String?,
            difficultyList: ArrayList<String>?,
            endDate: String?,
            grade: String?,
            knowledgeIdList: ArrayList<String>?,
            masteryList: ArrayList<String>?,
            remark: String?,
            wrongCause: ArrayList<String>?,
            problemIdList: ArrayList<String>?
    ){
        UserUtil.getSecurityId()?.let { createByValue ->
            mPresenter?.problemExp(
                    problemExpParam(
                            expName,
                            subjectId,
                            subjectValue,
                            "1",
                            createByValue,
                            problemPicIds,
                            beginDate,
                            difficultyList,
                            endDate,
                            grade,
                            knowledgeIdList,
                            masteryList,
                            remark,
                            wrongCause,
                            problemIdList
                    ))
        }
    }

    // Stores the new export's id and makes the first status query, which starts the polling in
    // searchProblemExpStatusListener.
    override fun problemExpListener(bean: CommonParseBean?) {
        super.problemExpListener(bean)
        bean?.let {
            it.securityId?.let { securityId ->
                securityIdFileKey = securityId
                mPresenter?.searchProblemExpStatus(securityId)
            }
        }
    }

    // The rows were already removed from the adapter data when the delete was confirmed; on
    // success this redraws the list and turns the action buttons off.
    override fun deleteProblemExpListener(jsonObj: Boolean?) {
        super.deleteProblemExpListener(jsonObj)
        if(jsonObj == true){
            mAdapter.notifyDataSetChanged()

            btnEnable = false
            btnDelete.isEnabled = btnEnable
            btnDownloadQuestion.isEnabled = btnEnable
            btnCreateQuestion.isEnabled = btnEnable
            btnDelete.setTextColor(Color.parseColor("#ACA9A9"))
            btnDownloadQuestion.setTextColor(Color.parseColor("#ACA9A9"))
            btnCreateQuestion.setTextColor(Color.parseColor("#ACA9A9"))
            btnCreateQuestion.setBackgroundColor(Color.WHITE)
        }
    }

    // The right title icon opens the download records screen.
    override fun clickRightListener() {
        super.clickRightListener()
        DocumentDownloadRecordActivity.startPage(this)
    }

    // Only the first entry of the status response is read. An empty or null response ends polling
    // without a reload.
    override fun searchProblemExpStatusListener(beans: List<CommonParseBean>?) {
        super.searchProblemExpStatusListener(beans)
        if(beans != null && beans.size > 0){
            val data = beans[0]
            if(data.pdfKey.isNullOrEmpty()){
                // poll the export status again until the PDF is ready
                val statusTimer: RxTimer = RxTimer()
                // Each response that still lacks a PDF key schedules one more query through
                // RxTimer with 2000. Polling goes on as a chain of responses until a key appears.
                statusTimer.timer(2000,object : RxTimer.RxAction{
                    override fun action(number: Long) {
                        securityIdFileKey?.let { securityId ->
                            mPresenter?.searchProblemExpStatus(securityId)
                        }
                    }
                })
            }else{
                // 文档生成结束
                pageSize= pageNow * pageSize
                pageNow = 1
                mAdapter.isCreating = false
                showToast("生成成功")
                getData()
            }
        }
    }

    // Handed to the adapter only while queryProblemExpListener reports more data.
    private val onRequestLoadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
        getMoreData()
    }

    @SuppressLint("SetTextI18n")
    fun showLoadForExportFile() {
        val layout = layoutInflater.inflate(R.layout.item_dialog_export_file,null,false)
        val imgGif = layout.findViewById<GifView>(R.id.imgGif)
        val dialogTv = layout.findViewById<TextView>(R.id.dialogTv)

        dialogTv.text = "文档下载中..."
        imgGif.visibility = View.VISIBLE
        imgGif.setGifResource(R.drawable.loading)
        imgGif.play()

        exportDialog = AlertDialog.Builder(this).setView(layout).create()
        exportDialog?.setCanceledOnTouchOutside(false)
        val alertDialogWindow = exportDialog?.window
        alertDialogWindow?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialogWindow?.setGravity(Gravity.CENTER)
        exportDialog?.show()
    }

    companion object {
        /**
         * Opens this screen from any Context.
         */
        fun startPage(context: Context){
            context.startActivity(Intent(context,DocumentDownloadActivity::class.java))
        }
    }
}
