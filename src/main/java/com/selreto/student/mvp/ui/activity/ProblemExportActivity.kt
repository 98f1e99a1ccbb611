/*
 * Collects a set of wrong-question images, lets the user name an export document and choose
 * whether it carries a QR code, then requests the export and polls until a PDF key comes back. The
 * grid is filled in one of two ways: when exportAll is 1, initView requests a single 1000-item
 * page; otherwise a sticky event supplies the items and builds the grid itself. Tapping the export
 * button checks the name and the 50-image limit, shows a loading dialog and sends problemExpParam.
 * problemExpListener then saves the returned id and starts the status query, and
 * searchProblemExpStatusListener either opens the result screen or queries again after 2000 ms.
 * Filter values travel as intent extras from startPage into the *Param fields, and both the list
 * request and the export reuse them.
 */
package com.selreto.student.mvp.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.problemExpParam
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.module.ProblemExportBean
import com.selreto.student.mvp.module.TopicListSplitSubjectBeanEventBus
import com.selreto.student.mvp.ui.adapter.ProblemExportAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.DisplayManager
import com.galnelin.base.utils.RxTimer
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cunoraz.gifview.library.GifView
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:错题本导出
 */
class ProblemExportActivity : ParentBaseMvpActivity() {

    //exportAll==1 时从服务端加载错题列表，否则由粘性事件提供错题
    private var exportAll: Int = -1
    /**
     * Export id saved by problemExpListener; every status re-query reads it, so polling only works
     * once it has been set.
     */
    private var securityIdFileKey: String? = null
    private var subjectId: String? = null
    private var subjectName: String? = null

    /**
     * Filter values read from the intent in initView; null means the extra was not sent. They feed
     * both the list request and the export request.
     */
    private var beginDateParam: String? = null
    private var difficultyListParam: String? = null
    private var endDateParam: String? = null
    private var gradeParam: String? = null
    private var knowledgeIdListParam: String? = null
    private var masteryListParam: String? = null
    private var remarkParam: String? = null
    private var wrongCauseParam: String? = null


    /**
     * Header views, reassigned by bindQrOption each time a header is built.
     */
    private var hasErCodeView: View? = null
    private var btnSelect: ImageView? = null
    /**
     * Name field of the most recently built header; the export button reads the file name from
     * here.
     */
    private var etFileName: EditText? = null
    private var mAdapter: ProblemExportAdapter? = null
    /**
     * Page size for the single page fetched when exportAll is 1; no later pages are requested.
     */
    private var pageSize = 1000

    /**
     * Column count shared by the layout manager, the header span and the image width calculation.
     */
    private val SPAN_COUNT = 3

    companion object {
        /**
         * The keys written here must match the ones initView reads, including "exprotAll" as
         * spelled.
         */
        fun startPage(
            context: Context, subjectId: String?, subjectName: String?,
            exportAll: Int,
            beginDate: String?, difficultyList: String?, endDate: String?,
            grade: String?, knowledgeIdList: String?, masteryList: String?,
            remark: String?, wrongCause: String?
        ) {
            val intent = Intent(context, ProblemExportActivity::class.java)
            // Null values are left out of the intent, so getStringExtra returns null for them on
            // the receiving side. exportAll is always written.
            if (subjectId != null) {
                intent.putExtra("subjectId", subjectId)
            }
            if (subjectName != null) {
                intent.putExtra("subjectName", subjectName)
            }
            if (beginDate != null) {
                intent.putExtra("beginDate", beginDate)
            }
            if (difficultyList != null) {
                intent.putExtra("difficultyList", difficultyList)
            }
            if (endDate != null) {
                intent.putExtra("endDate", endDate)
            }
            if (grade != null) {
                intent.putExtra("grade", grade)
            }
            if (knowledgeIdList != null) {
                intent.putExtra("knowledgeIdList", knowledgeIdList)
            }
            if (masteryList != null) {
                intent.putExtra("masteryList", masteryList)
            }
            if (remark != null) {
                intent.putExtra("remark", remark)
            }
            if (wrongCause != null) {
                intent.putExtra("wrongCause", wrongCause)
            }

            intent.putExtra("exprotAll", exportAll)
            context.startActivity(intent)
        }
    }


    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_export
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("导出")

        // -1 is the default when the extra is absent, which leads to the sticky-event path rather
        // than the server request.
        exportAll = intent.getIntExtra("exprotAll", -1)
        subjectId = intent.getStringExtra("subjectId")
        subjectName = intent.getStringExtra("subjectName")

        beginDateParam = intent.getStringExtra("beginDate")
        difficultyListParam = intent.getStringExtra("difficultyList")
        endDateParam = intent.getStringExtra("endDate")
        gradeParam = intent.getStringExtra("grade")
        knowledgeIdListParam = intent.getStringExtra("knowledgeIdList")
        masteryListParam = intent.getStringExtra("masteryList")
        remarkParam = intent.getStringExtra("remark")
        wrongCauseParam = intent.getStringExtra("wrongCause")

        if (exportAll == 1) {
            // No list request is made when UserUtil returns no security id.
            UserUtil.getSecurityId()?.let { securityId ->
                mPresenter?.getProblemHomePage(
                    securityId, subjectId.toString(), 1, pageSize, gradeParam,
                    beginDateParam, endDateParam, masteryListParam,
                    difficultyListParam, wrongCauseParam,
                    remarkParam, knowledgeIdListParam
                )
            }

            val recycler: RecyclerView = findViewById(R.id.recycler)
            val gridLayoutManager = GridLayoutManager(SampleApplicationLike.context, SPAN_COUNT)
            mAdapter = ProblemExportAdapter(
                SampleApplicationLike.context,
                calcImageWidth(),
                ArrayList<ProblemExportBean>()
            )
            // Inflated with a null parent, so the root's XML layout params are not applied before
            // the adapter takes the view as its header.
            val headerView = layoutInflater.inflate(R.layout.item_problem_export_header_view, null, false)
            etFileName = headerView.findViewById(R.id.etFileName)
            bindQrOption(headerView)

            mAdapter?.addHeaderView(headerView)

            // Without this lookup the header would occupy a single cell instead of a full row.
            gridLayoutManager.spanSizeLookup = SpanSizeLoop(mAdapter, SPAN_COUNT)
            recycler.setAdapter(mAdapter)
            mAdapter?.openLoadAnimation()
            recycler.setLayoutManager(gridLayoutManager)
            // The same dividerWidth is subtracted in calcImageWidth, so three cells plus two gaps
            // fit the content width.
            recycler.addItemDecoration(RecyclerViewGridItemDecoration(dividerWidth, -1, 1))
            recycler.itemAnimator = DefaultItemAnimator()
        }

        findViewById<TextView>(R.id.btnExport).setOnClickListener({
            // The name is trimmed first, so a whitespace-only name is refused just like an empty
            // one.
            val fileName = etFileName?.text.toString().trim()
            if (fileName.length < 1) {
                showToast("请输入文档名称")
                return@setOnClickListener
            }
            // data is the adapter's item list without the header. If no adapter has been built
            // yet, nothing below runs.
            mAdapter?.data?.apply {
                // The limit is inclusive: 50 images are exported, 51 are refused.
                if (this.size > 50) {
                    showToast("导出图片不能超过50张")
                    return@setOnClickListener
                }
                // The dialog is shown before the request and is dismissed only when a status reply
                // carries a pdfKey.
                showLoadForExportFile()
                // Rebuilt from the grid on every tap, so the ids sent match what is shown,
                // whatever the sticky event stored earlier.
                problemPicIds.clear()
                this.forEach { t ->
                    problemPicIds.add("${t.securityId}")
                }
                UserUtil.getSecurityId()?.let { securityId ->

                    val questionTypeIds: MutableList<String> = mutableListOf()

                    // The wrong cause is sent as one whole entry and not split: "3,4" becomes
                    // ["3,4"].
                    if (!wrongCauseParam.isNullOrEmpty()) {
                        questionTypeIds.add(wrongCauseParam.toString())
                    }

                    // The other list filters are split on commas, so "a,b" becomes ["a","b"]. The
                    // null-or-empty check matters because splitting "" gives [""] rather than an
                    // empty list. hasCode is sent as "1" or "0".
                    mPresenter?.problemExp(
                        problemExpParam(
                            fileName, subjectId, subjectName, if (hasCode)"1" else "0",
                            securityId, problemPicIds, beginDateParam,
                            if (difficultyListParam.isNullOrEmpty()) mutableListOf() else difficultyListParam?.split(
                                ","
                            ),
                            endDateParam, gradeParam,
                            if (knowledgeIdListParam.isNullOrEmpty()) mutableListOf() else knowledgeIdListParam?.split(
                                ","
                            ),
                            if (masteryListParam.isNullOrEmpty()) mutableListOf() else masteryListParam?.split(","),
                            remarkParam, questionTypeIds, problemPicIds
                        )
                    )
                }
            }
        })
    }

    /**
     * Gap in pixels between grid cells. It is declared after initView but set at construction, so
     * it already holds its value when initView uses it.
     */
    private val dividerWidth = 10
    /**
     * Ids of the items to export; the event handler fills it and each export tap rebuilds it.
     */
    private var problemPicIds: MutableList<String> = mutableListOf()

    /**
     * Maps each returned item to a bean of its securityId and fileKey. A null dataList leaves the
     * grid as it is; an empty one clears it, because setNewData replaces the whole list.
     */
    override fun getProblemHomePageListener(bean: CommonParseBean?) {
        super.getProblemHomePageListener(bean)

        val newList = mutableListOf<ProblemExportBean>()
        bean?.dataList?.let { dataList ->
            dataList.forEach { t ->
                newList.add(
                    ProblemExportBean(
                        t.securityId, t.fileKey, 1, false
                    )
                )
            }
            mAdapter?.setNewData(newList)
        }
    }

    /**
     * Overridden with an empty body, so calls to showLoading on this screen do nothing; the export
     * shows its own dialog from showLoadForExportFile.
     */
    override fun showLoading() {

    }

    /**
     * Cell width in pixels for the adapter. Example: screen 1080, no padding, 15 margin on each
     * side gives content 1050; minus 10*2 for the gaps gives 1030, and 1030/3 truncates to 343.
     */
    private fun calcImageWidth(): Int {
        var screenWidth = DisplayManager.getScreenWidth()
        if (screenWidth != null) {
            val recycler: RecyclerView = findViewById(R.id.recycler)
            val contentWidth =
                screenWidth - recycler.paddingLeft - recycler.paddingRight - ((recycler.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) -
                        ((recycler.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
            Logger.i(
                StringBuilder().append("screenWidth=").append(screenWidth).append("\n")
                    .append("paddingLeft=").append(recycler.paddingLeft).append("\n")
                    .append("paddingRight=").append(recycler.paddingRight).append("\n")
                    .append("marginLeft=").append((recycler.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                    .append("\n").append("marginRight=")
                    .append((recycler.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0).append("\n")
                    .append("contentWidth=").append(contentWidth).toString()
            )
            if (contentWidth > 0) {
                val width =
                    (contentWidth - dividerWidth * (SPAN_COUNT - 1)) / SPAN_COUNT
                Logger.i("计算出图片的宽度:${width}")
                return width
            }
        }
        // 0 is returned when the screen width is unknown or when padding and margins use up all of
        // it.
        return 0
    }

    /**
     * Gives the header every column and every other view one column, so with three columns the
     * items after the header fill rows of three.
     */
    class SpanSizeLoop(imageAdapter: ProblemExportAdapter?, spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
        var imageAdapter: ProblemExportAdapter? = imageAdapter
        var spanCount: Int = spanCount

        override fun getSpanSize(position: Int): Int {
            // 273 为头部视图类型，头部占满一整行
            return if (imageAdapter?.getItemViewType(position) == BaseQuickAdapter.HEADER_VIEW) {
                spanCount
            } else {
                1
            }
        }
    }

    private var exportDialog: AlertDialog? = null

    /**
     * Each call creates a new dialog and overwrites exportDialog, so only the last one shown can
     * be dismissed through the field.
     */
    fun showLoadForExportFile() {
        val inflate = layoutInflater.inflate(R.layout.item_dialog_export_file, null, false)
        val gif = inflate.findViewById<GifView>(R.id.imgGif)
        gif.visibility = View.VISIBLE
        gif.setGifResource(R.drawable.loading)
        gif.play()

        exportDialog = AlertDialog.Builder(this)
            .setView(inflate).create()
        exportDialog?.apply {
            // Touching outside does not close the dialog; the back key is not blocked here.
            this.setCanceledOnTouchOutside(false)
            // A transparent window background leaves only the inflated loading layout visible.
            this.window?.setBackgroundDrawableResource(android.R.color.transparent)
            this.window?.setGravity(Gravity.CENTER)
            this.show()
        }
    }

    /**
     * Starts true, so an export sent without touching the QR option asks for the code with "1".
     */
    private var hasCode = true

    /** The header's QR option, on both paths: each tap flips hasCode and its tick. */
    private fun bindQrOption(headerView: View) {
        hasErCodeView = headerView.findViewById(R.id.hasErCode)
        btnSelect = headerView.findViewById(R.id.btnSelect2)
        hasErCodeView?.setOnClickListener {
            hasCode = !hasCode
            btnSelect?.setImageResource(
                if (hasCode) R.drawable.icon_knowledge_selected_2 else R.drawable.icon_knowledge_normal_2
            )
        }
    }

    /**
     * The reply's securityId is kept as the export id and used straight away for the first status
     * query. A reply without one starts no polling.
     */
    override fun problemExpListener(bean: CommonParseBean?) {
        super.problemExpListener(bean)
        bean?.apply {
            securityId?.let {
                securityIdFileKey = it
                mPresenter?.searchProblemExpStatus(it)
            }
        }
    }

    /** The pending re-poll of the export status. */
    private var statusTimer: RxTimer? = null

    override fun onDestroy() {
        // Cancels the pending re-query before teardown so no status request is scheduled for a
        // closed screen.
        statusTimer?.cancel()
        super.onDestroy()
    }

    override fun searchProblemExpStatusListener(beans: List<CommonParseBean>?) {
        super.searchProblemExpStatusListener(beans)
        if (beans != null && beans.size > 0) {
            // Only the first entry of the reply is examined.
            val commonParseBean = beans[0]
            val pdfKey = commonParseBean.pdfKey
            val docKey = commonParseBean.docKey
            // A non-empty pdfKey marks the export as finished; both keys are prefixed with
            // BASE_IMAGE_URL to form the addresses passed to the result screen.
            if (pdfKey != null && pdfKey.length > 0) {
                ProblemExportResultActivity.startPage(
                    this, Constant.BASE_IMAGE_URL + pdfKey,
                    Constant.BASE_IMAGE_URL + docKey
                )
                exportDialog?.dismiss()
                // Finishing after opening the result screen takes this screen off the back stack.
                finish()
            } else {
                // Each status reply without a pdfKey schedules exactly one more query after 2000
                // ms, using the export id saved in problemExpListener. A null or empty reply list
                // schedules nothing, so polling stops there, as it does when the screen is destroyed.
                statusTimer = RxTimer()
                // A fresh RxTimer replaces the field each time, so statusTimer always refers to
                // the most recently scheduled query.
                statusTimer?.timer(2000, object : RxTimer.RxAction {
                    override fun action(number: Long) {
                        securityIdFileKey?.let {
                            mPresenter?.searchProblemExpStatus(it)
                        }
                    }
                })
            }
        }
    }

    /**
     * Sticky delivery means an event posted before this screen registered still reaches it. This
     * is the only way the grid gets filled when exportAll is not 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventTopicListSplitSubjectBeanEventBus(event: TopicListSplitSubjectBeanEventBus?) {
        Logger.i("onTopicListSplitSubjectBeanEventBus...................")
        if (event != null) {
            // Cleared first so ids from an earlier event do not carry over.
            problemPicIds.clear()

            var sb = StringBuffer()
            val newList = mutableListOf<ProblemExportBean>()
            event.items?.forEach { t ->
                problemPicIds.add(t.securityId.toString())
                if (sb.isEmpty()) {
                    sb.append(t.securityId)
                } else {
                    sb.append(",")
                    sb.append(t.securityId)
                }
                newList.add(
                    ProblemExportBean(
                        t.securityId, t.fileKey, 1, false
                    )
                )
            }

            // Every event builds a new adapter and header, replacing mAdapter and etFileName, so
            // text typed into an earlier header is no longer read by the export button.
            val recycler: RecyclerView = findViewById(R.id.recycler)
            val gridLayoutManager = GridLayoutManager(SampleApplicationLike.context, SPAN_COUNT)
            mAdapter = ProblemExportAdapter(
                SampleApplicationLike.context,
                calcImageWidth(),
                ArrayList<ProblemExportBean>()
            )
            val headerView = layoutInflater.inflate(R.layout.item_problem_export_header_view, null, false)
            etFileName = headerView.findViewById(R.id.etFileName)
            bindQrOption(headerView)
            mAdapter?.addHeaderView(headerView)

            gridLayoutManager.spanSizeLookup = SpanSizeLoop(mAdapter, SPAN_COUNT)
            recycler.setAdapter(mAdapter)
            mAdapter?.openLoadAnimation()
            recycler.setLayoutManager(gridLayoutManager)
            recycler.addItemDecoration(RecyclerViewGridItemDecoration(dividerWidth, -1, 1))
            recycler.itemAnimator = DefaultItemAnimator()

            // Items are set only after the adapter is attached to the recycler.
            mAdapter?.setNewData(newList)

        }
    }


}
