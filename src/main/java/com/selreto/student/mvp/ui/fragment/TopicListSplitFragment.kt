/*
 * Shows the problems for the id from UserUtil.getSecurityId() and a fixed subject as a paged list,
 * where each problem becomes a split-line row, a problem row and one row per sub-problem, and lets
 * the user pick rows and delete them. initView wires the buttons and the list, then sends the
 * first page request and the count request to the presenter, which answers through the overridden
 * listener methods. getProblemHomePageListener turns each response into adapter rows and either
 * replaces the list or appends to it, steered by the shared flags isRefresh, isLoadding and
 * isGetMore. After a delete, or an add, classify or detail-delete event, pageSize is widened to
 * cover every page already shown and the list is reloaded from page 1. Split-image requests arrive
 * as EventBus events and come back through onActivityResult.
 */
package com.selreto.student.mvp.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.SearchCountBySubjectsParam
import com.selreto.student.mvp.module.TopicListSplitBean
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.selreto.student.mvp.ui.activity.ProblemSplitActivity
import com.selreto.student.mvp.ui.adapter.TopicListSplitAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.orhanobut.logger.Logger
import com.yalantis.ucrop.UCrop
import kotlinx.android.synthetic.main.fragment_topic_list_split.*
import org.greenrobot.eventbus.EventBus

class TopicListSplitFragment : ParentFragment(){

    /**
     * Page most recently requested; after a response it is rewritten to the number of 10-row pages
     * now shown, so load-more continues after them.
     */
    private var pageNow = 1
    /**
     * Rows asked for per request, normally 10; it is widened to pageNow * pageSize only for the
     * single refresh after a delete or an event.
     */
    private var pageSize = 10
    private var hasNextPage = false
    /**
     * Set when a page request is sent and cleared when its response arrives; while set,
     * startRefresh drops the refresh and getMoreData sends nothing.
     */
    private var isLoadding = false
    /**
     * Read once in initView; startRefresh and getMoreData send a request only when it is non-null.
     */
    private var parentId: String? = null
    var mAdapter: TopicListSplitAdapter? = null
    var isEdit = false
    var isEditSub = false

    companion object {
        fun getInstance(): TopicListSplitFragment {
            return TopicListSplitFragment()
        }
    }

    /**
     * Sent with every page, count and detail request made here.
     */
    private var subjectId = "99"
    /**
     * Decides in the page listener whether the rows replace the list (true) or are appended to it
     * (false).
     */
    private var isRefresh = false
    private var dataCount = 0
    private var isGetMore = false

    override fun initView(view: View) {
        super.initView(view)

        refreshLayout.setOnRefreshListener {
            startRefresh()
        }
        refreshLayout.isRefreshing = false
        refreshLayout.setColorSchemeResources(R.color.color_green)
        // Enters selection mode with isEditSub false; the selection is cleared so rows picked in
        // an earlier session do not carry over.
        btnDeleteAllParent.setOnClickListener {
            centerLine2.visibility = View.GONE
            btnDeleteAllParent.visibility = View.GONE
            btnDeleteAllSub.visibility = View.GONE
            centerLine.visibility = View.VISIBLE
            btnCancel.visibility = View.VISIBLE
            btnProblemDelete.visibility = View.VISIBLE
            isEdit = true
            isEditSub = false
            mAdapter?.data?.forEach {
                it.selected = false
            }
            mAdapter?.setEdit(isEdit, isEditSub)
        }
        // Same as the button above, but enters selection mode with isEditSub true.
        btnDeleteAllSub.setOnClickListener {
            centerLine2.visibility = View.GONE
            btnDeleteAllParent.visibility = View.GONE
            btnDeleteAllSub.visibility = View.GONE
            centerLine.visibility = View.VISIBLE
            btnCancel.visibility = View.VISIBLE
            btnProblemDelete.visibility = View.VISIBLE

            mAdapter?.data?.forEach {
                it.selected = false
            }
            isEdit = true
            isEditSub = true
            mAdapter?.setEdit(isEdit, isEditSub)
        }
        // Leaves selection mode and restores the normal toolbar; isEditSub keeps its last value.
        btnCancel.setOnClickListener {
            centerLine.visibility = View.GONE
            btnCancel.visibility = View.GONE
            btnProblemDelete.visibility = View.GONE
            centerLine2.visibility = View.VISIBLE
            btnDeleteAllParent.visibility = View.VISIBLE
            btnDeleteAllSub.visibility = View.VISIBLE
            isEdit = false
            mAdapter?.setEdit(isEdit, isEditSub)
        }
        // Joins the securityId of each selected row with commas, so selected ids 5 and 9 give
        // "5,9"; with nothing selected, a toast is shown instead.
        btnProblemDelete.setOnClickListener {
            val dataList = mAdapter?.data
            dataList?.let { list ->
                val buffer = StringBuffer()
                list.forEach { bean ->
                    if (bean != null && bean.selected) {
                        if(buffer.isEmpty()){
                            buffer.append(bean.securityId.toString())
                        }else{
                            buffer.append(",")
                            buffer.append(bean.securityId.toString())
                        }
                    }
                }
                if (buffer.isNotEmpty()) {
                    // The popup's confirm callback captures buffer, so the ids still reach
                    // deleteProById even though the toolbar is reset below before the user
                    // answers.
                    XPopup.Builder(context)
                        .asConfirm("温馨提示", "该错难题图片删除后将无法恢复哦！", "取消", "确定",
                            OnConfirmListener {
                                    isEdit = false
                                    mAdapter?.setEdit(isEdit, isEditSub)
                                // The id from UserUtil.getSecurityId() is passed as the parent id;
                                // if it is null, nothing is deleted.
                                val parentId = UserUtil.getSecurityId()
                                parentId?.let {
                                    if (buffer.isNotEmpty()) {
                                        mPresenter?.deleteProById(parentId, buffer.toString())
                                    }
                                }
                            }, null, false)
                        .show()
                    // Runs right after show() returns, not after the user confirms, so selection
                    // mode ends whether the user confirms or cancels.
                    centerLine.visibility = View.GONE
                    btnCancel.visibility = View.GONE
                    btnProblemDelete.visibility = View.GONE
                    centerLine2.visibility = View.VISIBLE
                    btnDeleteAllParent.visibility = View.VISIBLE
                    btnDeleteAllSub.visibility = View.VISIBLE
                    isEdit = false
                    mAdapter?.setEdit(isEdit, isEditSub)
                } else {
                    showToast("请先选择要删除的错难题")
                }
            }
        }

        arrangeRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    val lManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItem = lManager.findLastVisibleItemPosition()
                    if ((lastVisibleItem % pageSize) > 18 && hasNextPage) {
                        getMoreData()
                    }
                }
            }
        })
        // The adapter starts empty; rows come only from getProblemHomePageListener.
        arrangeRecycler.setLayoutManager(LinearLayoutManager(arrangeRecycler.context))
        mAdapter = TopicListSplitAdapter(arrangeRecycler.context, arrayListOf())
        arrangeRecycler.adapter = mAdapter
        arrangeRecycler.addItemDecoration(
            RecyclerViewItemDecoration(
                arrangeRecycler.context,
                RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                0,
                Color.parseColor("#FFFFFF")
            )
        )
        arrangeRecycler.itemAnimator = DefaultItemAnimator()

        // 执行接口
        parentId = UserUtil.getSecurityId()
        // First page, page 1 with 10 rows; isRefresh is still false, so its rows are appended to
        // the empty adapter.
        mPresenter?.getProblemHomePage(
            parentId.toString(),
            subjectId,  pageNow, pageSize, null,null,null, null,
            null,null,null,null)

        // Asks for the count that searchCountBySubjectsListener later posts on the EventBus.
        mPresenter?.searchCountBySubjects(
            SearchCountBySubjectsParam(
                UserUtil.getSecurityId().toString(),
                subjectId
            )
        )
    }

    private fun startRefresh() {
        // A refresh requested while another request is pending is dropped, and only the spinner is
        // stopped.
        if (isLoadding) {
            refreshLayout.isRefreshing = false
            return
        }
        // isGetMore is cleared so a load-more that was blocked can run again once this refresh
        // answers.
        isRefresh = true
        isLoadding = true
        isGetMore = false
        refreshLayout.isRefreshing = true
        // Reset before the request so page 1 is fetched; pageSize may still be widened, which
        // makes page 1 cover every row already shown.
        pageNow =1
        parentId?.let {
            mPresenter?.searchCountBySubjects(SearchCountBySubjectsParam(UserUtil.getSecurityId().toString(), subjectId))
            mPresenter?.getProblemHomePage(
                it,
                subjectId,  pageNow, pageSize, null,null,null, null,
                null,null,null,null)
        }
    }

    private fun getMoreData() {
        // Both flags block a second page request while one is pending; the page listener clears
        // both when its response arrives.
        if (!isLoadding && !isGetMore) {
            Logger.i("onRequestLoadMoreListener.................")
            isRefresh = false
            isLoadding = true
            // Advances from the last loaded page, so after pageNow 3 page 4 is requested, which
            // holds rows 31 to 40.
            pageNow++
            isGetMore = true
            parentId?.let {
                mPresenter?.getProblemHomePage(it, subjectId,  pageNow, pageSize, null,null,null, null,
                    null,null,null,null)
            }
        }

    }

    override fun getProblemHomePageListener(bean: CommonParseBean?) {
        super.getProblemHomePageListener(bean)
        // Cleared first so that even a null response does not leave later refreshes blocked.
        isLoadding = false
        // Any widened page size from a delete or an event is used for one request only, and later
        // pages go back to 10 rows. The rows it loaded count as that many pages of 10 (30 rows at
        // page 1 as pages 1 to 3), so the next page asked for follows them.
        val loadedPages = pageNow * pageSize / 10
        pageSize = 10
        bean?.let {
            // With loadedPages 3 and 10 rows per page, 30 rows are loaded; dataCount 30 gives no
            // next page, while dataCount 31 gives one.
            hasNextPage = loadedPages * pageSize < it.dataCount
            mAdapter?.setEnableLoadMore(hasNextPage)
            // The listener is handed over only while more pages exist, so the adapter's load-more
            // hook cannot call getMoreData past the end.
            mAdapter?.setOnLoadMoreListener(if (hasNextPage) onRequestLoadMoreListener else null, arrangeRecycler)
            refreshLayout.isRefreshing = false
            var timeBeans: MutableList<TopicListSplitBean> = mutableListOf()
            it.dataList.let {
                if (it!=null && it.size > 0) {
                    it.forEach {
                        val subProblems = it.subProblems
                        // The split-line row sits above each problem and carries the problem's
                        // splitCount.
                        val timeBean = TopicListSplitBean(it.fileKey, it.securityId, it.createTime, TopicListSplitAdapter.ITEM_SPLIT_LINE, false,it.splitCount)
                        timeBeans.add(timeBean)
                        // The problem row gets the top background when sub-problems follow; the
                        // flag is true only when securityOrgProblemId is present and not "0".
                        val problemBean =
                            TopicListSplitBean(
                                it.fileKey,
                                it.securityId,
                                it.createTime,
                                TopicListSplitAdapter.ITEM_DATA,
                                if (it.securityOrgProblemId != null && "0"!=it.securityOrgProblemId) true else false,
                                it.splitCount,
                                true,
                                if (subProblems != null && subProblems.size > 0) R.drawable.problem_item_bg_top else R.drawable.problem_item_bg)
                        timeBeans.add(problemBean)
                        subProblems?.let {
                            for (i in 0 until it.size) {
                                val subBean = it.get(i)
                                // Backgrounds chain the group visually: with 2 sub-problems the
                                // parent is top, the first sub-problem middle and the second
                                // bottom; a single sub-problem gets bottom.
                                val subProblemBean =
                                    TopicListSplitBean(
                                        subBean.fileKey,
                                        subBean.securityId,
                                        subBean.createTime,
                                        TopicListSplitAdapter.ITEM_DATA,
                                        true,
                                        0,
                                        false,
                                        if (i == it.size - 1) R.drawable.problem_item_bg_bottom else R.drawable.problem_item_bg_middle)
                                timeBeans.add(subProblemBean)
                            }
                        }

                    }
                } else {
                    mAdapter?.setEnableLoadMore(hasNextPage)
                    mAdapter?.setOnLoadMoreListener(
                        if (hasNextPage) onRequestLoadMoreListener else null,
                        arrangeRecycler
                    )
                }

                // pageNow is still the requested page here, so an empty page 1 shows a single
                // NO_DATE row and hides the delete toolbar.
                if (pageNow == 1 && timeBeans.size == 0) {
                    btnDeleteLayout.visibility = View.GONE
                    timeBeans.add(TopicListSplitBean(null, null, 0, TopicListSplitAdapter.NO_DATE,false,0))
                    mAdapter?.setNewData(timeBeans)
                } else {
                    btnDeleteLayout.visibility = View.VISIBLE
                    if (!hasNextPage) {
                        // The end-of-list footer is added only when the last page has been
                        // reached.
                        timeBeans.add(TopicListSplitBean(null, null, 0, TopicListSplitAdapter.NO_MORE_DATE,false,0))
                    }
                    if (isRefresh) {
                        // 刷新
                        refreshLayout.isRefreshing = false
                        mAdapter?.setNewData(timeBeans)
                    } else {
                        // 加载更多
                        mAdapter?.addData(timeBeans)
                        mAdapter?.loadMoreComplete()
                    }
                }
            }
            isGetMore = false
            isLoadding = false
            // Reassigned only after the rows are built, because the empty-list check above needs
            // the requested page number.
            pageNow = loadedPages
        }
    }

    /**
     * Connects the adapter's load-more callback to getMoreData; it is handed to the adapter only
     * while hasNextPage is true.
     */
    private val onRequestLoadMoreListener = BaseQuickAdapter.RequestLoadMoreListener { getMoreData() }

    override fun deleteProByIdListener(bean: Boolean?) {
        super.deleteProByIdListener(bean)
        showToast("已删除")

        // Cleared so the refresh below is not dropped by the guard in startRefresh.
        isLoadding = false

        mPresenter?.searchCountBySubjects(SearchCountBySubjectsParam(UserUtil.getSecurityId().toString(), subjectId))
        // With pageNow 3 and 10 rows per page, the refresh asks for page 1 with 30 rows, reloading
        // as many rows as were shown before the delete.
        pageSize = pageNow * pageSize
        startRefresh()
    }

    override fun searchCountBySubjectsListener(bean: CommonParseBean?) {
        super.searchCountBySubjectsListener(bean)
        bean?.let {
            // Posts the split count as a string on the default EventBus under type
            // "topicListSplitCount", for any subscriber listening for that type.
            EventBus.getDefault().post(EventBusBean("topicListSplitCount", "${it.split}", null, null, null))
        }
    }

    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        // Adding or classifying a problem changes the list, so the count and every shown page are
        // reloaded, using the same widening as after a delete.
        if ("addProblemSuccess" == type || "classifyProblemSuccess" == type) {
            isLoadding = false
            mPresenter?.searchCountBySubjects(SearchCountBySubjectsParam(UserUtil.getSecurityId().toString(), subjectId))
            pageSize = pageNow * pageSize
            startRefresh()
        } else if ("TopicListSplitGotoProblemSplitActivity22" == type) { // 切图
            activity?.let {
                // When source3 is "1", the problem detail opens straight away; otherwise the split
                // screen opens and its result comes back through onActivityResult.
                if (source3 == "1") {
                    UserUtil.saveProblemSubjectId("101")
                    ProblemDetailActivity.startWithId(it, "$source", subjectId)
                } else {
                    UserUtil.saveProblemSubjectId("101")
                    // The request code must match the check in onActivityResult.
                    startActivityForResult(ProblemSplitActivity.getIntent(it, "$source", "$source2", "1"), UCrop.REQUEST_CROP)
                }
            }
        } else if ("problemDetailDelete" == type) {
            // Widened to cover every page already shown, then reloaded from page 1.
            pageSize = pageNow * pageSize
            pageNow=1
            isLoadding = false
            startRefresh()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i("onActivityResult.............TopicListSplitFragment...............")
        // Only a split result that carries data is handled; UCrop.getOutput reads the result image
        // Uri, and the detail screen opens only when that Uri is present.
        if (requestCode == UCrop.REQUEST_CROP && data != null) {
            val resultUri = UCrop.getOutput(data)
            val prId = data.getStringExtra("orgProblemId")
            resultUri?.let {
                ProblemDetailActivity.startWithUri(activity!!, it, prId, subjectId)
            }

        }

    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_topic_list_split
    }
}
