/*
 * Shows the user's problem list in pages fetched through the presenter, with pull-to-refresh,
 * load-more and an edit mode that deletes selected items. initView sends the first page request,
 * and every list response comes back through getProblemHomePageListener, which builds the rows,
 * decides whether more pages exist and settles pageNow. The flags isLoadding, isGetMore and
 * isRefresh are shared by the refresh, load-more and response paths: they block overlapping
 * requests and decide whether a response replaces the list or is appended to it. Deletes and
 * EventBus events multiply pageSize by pageNow before refreshing, so one request reloads every row
 * already shown.
 */
package com.selreto.student.mvp.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.module.TopicListArrangeBean
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.selreto.student.mvp.ui.activity.ProblemSplitActivity
import com.selreto.student.mvp.ui.adapter.TopicListArrangeAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.orhanobut.logger.Logger
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.fragment_topic_list_arrange.*
import org.greenrobot.eventbus.EventBus

/**
 * Requests go through the inherited mPresenter, and results arrive in the overridden listener
 * callbacks below.
 */
class TopicListArrangeFragment: ParentFragment() {
    /**
     * True while the selection checkboxes are shown; it is passed to the adapter on every change.
     */
    var isEdit = false
    private var parentId : String? = null
    /**
     * Counts loaded pages of 10 rows, and after each response it is set to loadedPages.
     */
    private var pageNow = 1
    /**
     * Normally 10; it is enlarged for a single reload request and reset to 10 in the response
     * handler.
     */
    private var pageSize = 10
    private var hasNextPage = false
    private var isRefresh = false
    private var isGetMore = false
    /**
     * Set when a refresh or load-more request is sent and cleared in the response handler; while
     * it is set, startRefresh and getMoreData send nothing.
     */
    private var isLoadding = false
    /**
     * Total row count from the last page-1 response, which is broadcast to other listeners.
     */
    private var dataCount = 0
    var mAdapter : TopicListArrangeAdapter? = null

    /**
     * Attached to the adapter only while hasNextPage is true.
     */
    private val onRequestLoadMoreListener :
            BaseQuickAdapter.RequestLoadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
        getMoreData()
    }

    override fun attachLayoutRes(): Int {
         return R.layout.fragment_topic_list_arrange
    }
    override fun initView(view: View) {
        super.initView(view)
        refreshLayout.setOnRefreshListener {
            startRefresh()
        }
        refreshLayout.isRefreshing = false
        refreshLayout.setColorSchemeResources(R.color.color_green)

        // Enters edit mode, swapping the switch button for the cancel and delete buttons.
        btnSwitch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                centerLine.visibility = View.VISIBLE
                btnCancel.visibility = View.VISIBLE
                btnProblemDelete.visibility = View.VISIBLE
                btnSwitch.visibility = View.GONE
                isEdit = true
                mAdapter?.setEdit(isEdit)
            }
        })

        // Leaves edit mode and restores the switch button.
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                centerLine.visibility = View.GONE
                btnCancel.visibility = View.GONE
                btnProblemDelete.visibility = View.GONE
                btnSwitch.visibility = View.VISIBLE
                isEdit = false
                mAdapter?.setEdit(isEdit)
            }
        })

        btnProblemDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val dataList = mAdapter?.getData()
                if (dataList != null){
                    // Comma-separated ids of the selected items
                    val buffer = StringBuffer()
                    dataList.forEach {
                        if (it?.selected == true){
                            // The first id is written without a separator, so selected ids 5 and 9
                            // become "5,9".
                            if (buffer.isEmpty()){
                                buffer.append(it.securityId.toString())
                            }else{
                                buffer.append(",").append(it.securityId.toString())
                            }
                        }
                    }
                    if (buffer.isNotEmpty()){
                        XPopup.Builder(context)
                            .asConfirm("温馨提示","该错难题图片删除后将无法恢复哦！","取消","确定",
                                object : OnConfirmListener {
                                    override fun onConfirm() {
                                        isEdit = false
                                        mAdapter?.setEdit(isEdit)
                                        centerLine.visibility = View.GONE
                                        btnCancel.visibility = View.GONE
                                        btnProblemDelete.visibility = View.GONE
                                        btnSwitch.visibility = View.VISIBLE
                                        // The edit buttons are already restored at this point, so
                                        // if no user id is stored, no delete request is sent.
                                        val securityId = UserUtil.getSecurityId()
                                        if (securityId != null){
                                            mPresenter?.deleteProById(securityId, "$buffer")
                                        }
                                    }
                                }, null, false)
                            .show()
                    }
                    // The edit buttons are hidden once the user confirms; an empty selection only
                    // shows a toast.
                    if (buffer.isEmpty()){
                        showToast(this@TopicListArrangeFragment,"请选择错难题")
                    }
                }
            }
        })

        arrangeRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are considered.
                if (dy > 0){
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val position = layoutManager.findLastVisibleItemPosition()
                    if (position%pageSize > 18 && hasNextPage) {
                        getMoreData()
//                        向上滑动
                    }
                }
            }
        })
        arrangeRecycler.layoutManager = LinearLayoutManager(arrangeRecycler.context)

        // The adapter starts empty, and rows are added in getProblemHomePageListener.
        mAdapter = TopicListArrangeAdapter(activity, mutableListOf())
        arrangeRecycler.adapter = mAdapter
        arrangeRecycler.addItemDecoration(RecyclerViewItemDecoration(arrangeRecycler.context,
            RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
            0, Color.parseColor("#FFFFFF")))
        arrangeRecycler.itemAnimator = DefaultItemAnimator()

        parentId = UserUtil.getSecurityId()
        // Loads page 1 at startup; isLoadding is not set for this request.
        mPresenter?.getProblemHomePage("$parentId",
            "0",
            pageNow,
            pageSize,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null)
    }

    /**
     * Reloads from page 1, but is ignored while another request is in flight; in that case it only
     * stops the spinner.
     */
    private fun startRefresh() {
        if (isLoadding){
            refreshLayout.isRefreshing = false
            return
        }else{
            isRefresh = true
            isLoadding = true
            isGetMore = false
            refreshLayout.isRefreshing = true
        }
        // pageSize may already be enlarged here: with 3 pages shown, it is 30, so this one request
        // fetches the first 30 rows.
        pageNow = 1
        parentId?.let {
            mPresenter?.getProblemHomePage("$it",
                "0",
                pageNow,
                pageSize,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null)
        }
    }

    /**
     * Sets the selected flag on every row to the given value and redraws the list.
     */
    private fun resetData(flag : Boolean){
        mAdapter?.getData()?.forEach {
            it?.selected = flag
        }
        mAdapter?.notifyDataSetChanged()
    }

    private fun getMoreData(){
        // Both guards are needed: isLoadding stops overlap with a refresh, and isGetMore stops a
        // second load-more from the adapter and the scroll listener.
        if (!isLoadding){
            if (!isGetMore){
                Logger.i("onRequestLoadMoreListener.................")
                isRefresh = false
                isLoadding = true
                pageNow += 1
                isGetMore = true
                parentId?.let {
                    mPresenter?.getProblemHomePage("$it",
                        "0",
                        pageNow,
                        pageSize,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null)
                }
            }
        }
    }

    /**
     * Runs for refresh, load-more and initial responses alike; isRefresh, set by the request,
     * chooses between replacing and appending.
     */
    override fun getProblemHomePageListener(bean: CommonParseBean?) {
        super.getProblemHomePageListener(bean)
        isLoadding = false
        // A refresh after a delete or an event can ask for pageSize * pageNow items in one
        // request, so the size is set back to 10 before the next page is requested; the items it
        // loaded count as that many pages of 10, and the next page follows them.
        val loadedPages = pageNow * pageSize / 10
        pageSize = 10
        bean?.let {
            // With loadedPages 3 and dataCount 45, 30 < 45, so more pages remain; with dataCount
            // 30 they do not.
            hasNextPage = (loadedPages*pageSize) < it.dataCount
            mAdapter?.setEnableLoadMore(hasNextPage)
            mAdapter?.setOnLoadMoreListener(if (hasNextPage) onRequestLoadMoreListener else null,arrangeRecycler)

            // Only a page-1 response carries the count that is posted as "topicArrangeDataCount".
            if (pageNow == 1){
                dataCount = it.dataCount
                EventBus.getDefault().post(EventBusBean("topicArrangeDataCount", "$dataCount", null, null, null))
                if (dataCount == 0){
                    refreshLayout.isRefreshing = false
                }
            }

            val dataList = mutableListOf<TopicListArrangeBean>()
            // Each server item becomes a data row; the placeholder and footer rows below use other
            // view types.
            it.dataList?.forEach { bean->
                dataList.add(TopicListArrangeBean(bean.subjectName,
                    bean.fileKey,
                    bean.securityId,
                    bean.createTime,
                    TopicListArrangeAdapter.ITEM_DATA))
            }

            // For an empty page, the load-more setup is applied again with the same hasNextPage
            // value.
            if (it.dataList == null || it.dataList.size <= 0){
                mAdapter?.setEnableLoadMore(hasNextPage)
                mAdapter?.setOnLoadMoreListener(if (hasNextPage) onRequestLoadMoreListener else null,arrangeRecycler)
            }

            // An empty first page hides the delete bar and shows one NO_DATE placeholder row
            // instead of a list.
            if (pageNow == 1 && dataList.size == 0){
                btnDeleteLayout.visibility = View.GONE
                dataList.add(TopicListArrangeBean(null,null,null,0,TopicListArrangeAdapter.NO_DATE))
                mAdapter?.setNewData(dataList)
            }else{
                btnDeleteLayout.visibility = View.VISIBLE
                // When the last page is reached, a NO_MORE_DATE footer row is appended after the
                // data.
                if (!hasNextPage){
                    dataList.add(TopicListArrangeBean(null,null,null,0,TopicListArrangeAdapter.NO_MORE_DATE))
                }

                // A refresh replaces all rows; a load-more appends them and ends the adapter's
                // loading state.
                if (isRefresh){
                    refreshLayout.isRefreshing = false
                    mAdapter?.setNewData(dataList)
                }else{
                    mAdapter?.addData(dataList)
                    mAdapter?.loadMoreComplete()
                }
            }
            isGetMore = false
            isLoadding = false
            // After a 30-row reload, pageNow becomes 3, so the next load-more asks for page 4 of
            // size 10, rows 31 to 40. If bean is null, pageNow keeps the value it had before.
            pageNow = loadedPages
        }
    }

    /**
     * After a delete succeeds, every row shown so far is reloaded in one request.
     */
    override fun deleteProByIdListener(bean: Boolean?) {
        super.deleteProByIdListener(bean)
        showToast(this, "已删除")
        isLoadding = false
        // Must run before startRefresh resets pageNow to 1; with pageNow 3, pageSize becomes 30.
        pageSize *= pageNow
        startRefresh()
    }

    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        // Events with a null source are ignored, even types that do not use source.
        source?.let {
            when(type){
                "deleteTopicListArrangeItem" -> {
                    val securityId = UserUtil.getSecurityId()
                    if (securityId != null){
                        // The refresh starts right away, without waiting for the delete response;
                        // deleteProByIdListener then starts another refresh.
                        mPresenter?.deleteProById(securityId, it)
                        pageSize *= pageNow
                        isLoadding = false
                        startRefresh()
                    }
                }
                "addProblemSuccess" , "classifyProblemSuccess" -> {
                    // Events after a problem is added or classified reload the rows already shown,
                    // but only while a user id is stored.
                    if (UserUtil.getSecurityId() != null) {
                        pageSize *= pageNow
                        isLoadding = false
                        startRefresh()
                    }
                }
                "topicListArrangeAdapterGoToProblemSplit" -> {
                    // The request code is matched in onActivityResult.
                    UserUtil.saveProblemSubjectId("100")
                    // source and source2 are passed on to the split screen along with a fixed "1".
                    startActivityForResult(ProblemSplitActivity.getIntent(activity,it,source2,"1"),
                        UCrop.REQUEST_CROP)
                }
                "problemDetailDelete" ->{
                    // Works like the other reload events; pageNow is also set to 1 here, which
                    // startRefresh would do anyway.
                    pageSize *= pageNow
                    pageNow = 1
                    isLoadding = false
                    startRefresh()
                }
            }
        }
    }

    /**
     * Handles the result of the split screen started with UCrop.REQUEST_CROP: the output image URI
     * and the orgProblemId extra are passed to the detail screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i("onActivityResult.............TopicListSplitFragment...............")
        if (requestCode == UCrop.REQUEST_CROP && data != null){
            val output: Uri? = UCrop.getOutput(data)
            val orgProblemId = data.getStringExtra("orgProblemId")
            output?.let {
                // Opens the detail screen only when UCrop returned an output URI.
                ProblemDetailActivity.startWithUri(activity!!, it,orgProblemId,null)
            }
        }
    }

    companion object {
        /**
         * Returns a new instance each time; no arguments are set.
         */
        fun getInstance() : TopicListArrangeFragment {
            return TopicListArrangeFragment()
        }
    }


}
