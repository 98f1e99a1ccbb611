/*
 * Shows a paged feed of dynamic entries for the current security id, loaded through the
 * presenter's searchDynamicList ten rows at a time. initView builds the list and starts the
 * first-page request. Pulling to refresh resets to page 1, and the adapter's load-more listener
 * asks for the next page. Both paths share the loading flag, pageNow and isGetMore, which tell
 * searchDynamicListListener whether to replace the list or append to it. Each answer sets
 * hasNextPage from dataCount, which decides whether load-more stays on and whether a closing row
 * is added, and tapping a row opens a detail screen chosen by its dynamicType.
 */
package com.selreto.student.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.module.DynamicListBean
import com.selreto.student.mvp.ui.adapter.DynamicListAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tinkerpatch.sdk.TinkerPatch
import kotlinx.android.synthetic.main.activity_dynamic_list.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * Class: [DynamicListActivity]
 * 动态列表
 *
 */

class DynamicListActivity : ParentBaseMvpActivity() {

    private var isLoadPageComplete = false
    var mAdapter: DynamicListAdapter? = null
    /**
     * 1-based page last asked for; it is raised before a load-more request is sent and lowered
     * again if that request brings back no rows.
     */
    private var pageNow = 1
    private var pageSize = 10
    private var isRefresh = true
    /**
     * True from the moment a load-more request is sent until its answer is handled; while set, the
     * answer is appended instead of replacing the list.
     */
    private var isGetMore: Boolean = false
    /**
     * Set from each answer's dataCount; while false, load-more is switched off on the adapter.
     */
    private var hasNextPage: Boolean = false

    /**
     * Kept in one field so the same listener can be attached while more pages exist and replaced
     * by null once they run out.
     */
    private val onRequestLoadMoreListener = object : BaseQuickAdapter.RequestLoadMoreListener {
        override fun onLoadMoreRequested() {
            getMoreData()
        }
    }

    companion object {

        /**
         * Does nothing when given a null activity.
         */
        fun startPage(context: Activity?) {
            context?.let {
                context?.startActivity(Intent(context, DynamicListActivity::class.java))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isLoadPageComplete = true
    }

    /**
     * Posts the searchDynamicCount event on the default bus on every pause, including when a
     * tapped row opens another screen.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(EventBusBean("searchDynamicCount", "searchDynamicCount", null, null, null))
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_dynamic_list
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("晓方块反馈动态")
        showDivider()
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {   // dy>0时滚动方向  ↓
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItem = manager.findLastVisibleItemPosition()
                    val positionInPage = lastVisibleItem % pageSize
                    if (positionInPage > 18 && hasNextPage) {
                        getMoreData()
                    }
                }
            }
        })
        mAdapter = DynamicListAdapter(recycler.context, ArrayList())
        mAdapter?.openLoadAnimation()
        val itemDecoration = RecyclerViewItemDecoration(
            recycler.context,
            RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
            20, Color.parseColor("#F4F3F6")
        )
        recycler.addItemDecoration(itemDecoration)
        val manager = LinearLayoutManager(recycler.context)
        recycler.layoutManager = manager
        recycler.adapter = mAdapter
        recycler.adapter?.notifyDataSetChanged()
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.addOnItemTouchListener(RecyclerViewClickListener2(recycler.context,
            recycler,
            object : RecyclerViewClickListener2.OnItemClickListener {
                // Only types 10, 30 and 40 open the problem detail, and only when the row has a
                // securitySubBizId and a picture url; a row with an id but no picture shows a
                // toast instead. Type 50 opens the document download screen, and any other type
                // ignores the tap.
                override fun onItemClick(view: View, position: Int) {
                    val item = mAdapter?.getItem(position)
                    item?.apply {
                        if (dynamicType == "10" ||
                            dynamicType == "30" ||
                            dynamicType == "40"
                        ) {
                            securitySubBizId?.let { securitySubBizId ->
                                if (problemPicUrl.isNullOrEmpty()) {
                                    this@DynamicListActivity.showToast("错难题不存在")
                                } else {
                                    UserUtil.saveProblemSubjectId(
                                        "104"
                                    )
                                    ProblemDetailActivity.startWithId(
                                        recycler.context,
                                        securitySubBizId,
                                        null
                                    )
                                }
                            }

                        } else if (dynamicType == "50") {
                            DocumentDownloadActivity.startPage(recycler.context)
                        }

                    }
                }

                override fun onItemLongClick(view: View, position: Int) {

                }
            }))

        // Load-more stays off until an answer shows that a further page exists.
        mAdapter?.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            //下拉刷新
            override fun onRefresh() {
                startRefresh()
            }
        })

        refreshLayout.isRefreshing = false
        refreshLayout.setColorSchemeResources(R.color.color_green)
        TinkerPatch.with().fetchPatchUpdate(true)

        // Sets the loading flag and asks for page 1, unless a request is already running.
        startRefresh()
        // startRefresh has asked for the first page already: it is asked for only when no request runs.
        UserUtil.getSecurityId()?.takeIf { !isLoadding() }?.also {
            mPresenter?.searchDynamicList(it, pageNow, pageSize)
        }
    }

    /**
     * Sends the request for the page after pageNow; the increment comes first, so
     * searchDynamicListListener computes hasNextPage for the page that was actually asked for.
     */
    private fun getMoreData() {
        // This stops requests from overlapping. isGetMore is cleared when the load-more's answer
        // comes, so at most one load-more is pending.
        if (isLoadding() || isGetMore) {
            return
        }
        isRefresh = false
        setLoadding(true)
        pageNow += 1
        isGetMore = true
        UserUtil.getSecurityId()?.also {
            mPresenter?.searchDynamicList(it, pageNow, pageSize)
        }
    }

    /**
     * Reached from pull-to-refresh and from initView. If a request is in flight, the spinner is
     * stopped and nothing is sent; otherwise pageNow returns to 1 and any pending load-more state
     * is dropped, so the answer replaces the list.
     */
    private fun startRefresh() {
        if (isLoadding()) {
            refreshLayout.isRefreshing = false
            return
        }
        isRefresh = true
        setLoadding(true)
        isGetMore = false
        refreshLayout.isRefreshing = true
        pageNow = 1
        UserUtil.getSecurityId()?.also {
            mPresenter?.searchDynamicList(it, pageNow, pageSize)
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        refreshLayout?.let { isRefresh = false }
        mAdapter?.let { isLoadPageComplete = true }
    }

    /**
     * Handles every answer, whether first page or load-more; the loading flags and spinner are
     * cleared up front, so even a null bean ends the request.
     */
    override fun searchDynamicListListener(bean: CommonParseBean?) {
        setLoadding(false)
        setHavLoadding(false)
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
        bean?.let {
            val list = ArrayList<DynamicListBean>()
            setLoadding(false)
            setHavLoadding(false)

            // For example, with 10 per page and a dataCount of 25, page 2 gives 20 < 25, so more
            // exists, and page 3 gives 30 < 25, which is false.
            hasNextPage = pageNow * pageSize < bean.dataCount

            val dataList = bean.dataList
            // A first page without a dataList shows one blank row of type 2 and skips the rest of
            // this block, so the load-more settings keep their previous values.
            if (pageNow == 1 && (dataList == null)) {
                val b = DynamicListBean(
                    2,
                    "",
                    "",
                    "",
                    "",
                    0,
                    "",
                    "",
                    "",
                    "",
                    ""
                )
                list.add(b)
                mAdapter?.setNewData(list)
            }
            dataList?.let {
                for (dataItem in it) {
                    val securityBizId = dataItem.securityBizId
                    val dynamicType = dataItem.dynamicType
                    val createTime = dataItem.createTime
                    val dynamicContent = dataItem.dynamicContent
                    val problemPicUrl = dataItem.problemPicUrl
                    val producerUserType = dataItem.producerUserType
                    val producerUserIsAi = dataItem.producerUserIsAi
                    val securitySubBizId = dataItem.securitySubBizId
                    val producerUserInfo = dataItem.producerUserInfo
                    // Items without producerUserInfo are left out, since the nickname and avatar
                    // come from it.
                    producerUserInfo?.apply {
                        val bean = DynamicListBean(
                            1,
                            securityBizId,
                            dynamicType,
                            nikeName,
                            userAvatar,
                            createTime,
                            dynamicContent,
                            problemPicUrl,
                            producerUserType,
                            producerUserIsAi,
                            securitySubBizId
                        )
                        list.add(bean)
                    }
                }
                // When the last page arrives with at least one row, a blank row of type 3 closes
                // the list; on a load-more it is placed after the appended rows.
                if (hasNextPage == false) {
                    if (list.size > 0) {
                        val b = DynamicListBean(
                            3,
                            "",
                            "",
                            "",
                            "",
                            0,
                            "",
                            "",
                            "",
                            "",
                            ""

                        )
                        list.add(b)
                    }
                }

                // A load-more appends to the rows already shown, while a refresh replaces them; a
                // page 1 that yields no rows gets a single blank row of type 2.
                if (isGetMore) {
                    mAdapter?.addData(list)
                    mAdapter?.loadMoreComplete()
                } else {
                    if (pageNow == 1) {
                        if (list.size < 1) {
                            val b = DynamicListBean(
                                2,
                                "",
                                "",
                                "",
                                "",
                                0,
                                "",
                                "",
                                "",
                                "",
                                ""
                            )
                            list.add(b)
                        }
                    }
                    mAdapter?.setNewData(list)
                    refreshLayout.isRefreshing = false
                }
                // Cleared here so that the fallback below runs only when no list was handled.
                isGetMore = false
                setHavLoadding(false)
                setLoadding(false)

                // Load-more and its listener follow hasNextPage, so the adapter stops asking for
                // pages once the last one has come.
                mAdapter?.setEnableLoadMore(hasNextPage)
                mAdapter?.setOnLoadMoreListener(if (hasNextPage) onRequestLoadMoreListener else null,
                    recycler)

            }
        }
        // A load-more answer without a bean or rows ends that load-more, and the same page is
        // asked for again at the list's end.
        if (isGetMore) {
            isGetMore = false
            // Undoes the step taken in getMoreData: if page 3 was asked for and nothing came back,
            // pageNow returns to 2, and the next attempt asks for page 3 again.
            pageNow -= 1
            mAdapter?.loadMoreComplete()
        }
    }

}
