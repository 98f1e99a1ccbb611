/*
 * Shows a student's saved problems as a paged list, filtered by subject, grade and other criteria,
 * with modes for deleting and exporting. initView wires every button and popup, then
 * getProblemFilterData asks the presenter for a page, and getProblemHomePageFilterListener turns
 * the reply into adapter rows, footer rows and paging flags. Filter values live in the companion
 * object and change through popups and onEventBus tags, each change resetting pageNow to 1 and
 * refetching. Deletes widen pageSize to the pages already shown, so one refresh reloads them all
 * before the reply handler restores pages of 10.
 */
package com.selreto.student.mvp.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.KnowledgePointParam
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.module.TopicListSplitSubjectBean
import com.selreto.student.mvp.module.TopicListSplitSubjectBeanEventBus
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.activity.ProblemExportActivity
import com.selreto.student.mvp.ui.activity.ProblemFilterActivity
import com.selreto.student.mvp.ui.adapter.TopicLisSplitSubjectAdapter
import com.selreto.student.mvp.widget.ChoiceGradePopupView
import com.selreto.student.mvp.widget.ChoiceSubjectPopupView
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor

/**
 * The screen's state is split between instance fields (paging, edit mode, current subject) and
 * companion fields (filter criteria). The companion fields are shared by every instance and are
 * blanked in onDestroy.
 */
class TopicListSplitSubjectFragment : ParentFragment() {

    /**
     * Filter criteria passed with every list request and export. Because they are static they keep
     * their values after the fragment is recreated, until onDestroy clears them.
     */
    companion object {
        var knowledges: MutableList<KnowledgePointParam>? = null
        var gradeParam: String = ""
        var wrongCauseParam: String = ""
        var beginDateParam: String = ""
        var endDateParam: String = ""
        var masteryListParam: String = ""
        var difficultyListParam: String = ""
        var remarkParam: String = ""
        var knowledgeIdListParam: String = ""
        var subjectCodeParam: String = ""

        /**
         * Returns a new fragment with no subject chosen; setParam must be called to pick one.
         */
        fun getInstance(): TopicListSplitSubjectFragment {
            return TopicListSplitSubjectFragment()
        }
    }

    /**
     * Subject ids "0" and "99" collapse to "-1", the value that refreshBottomView treats as "no
     * subject filter". A null id becomes the string "null" through toString, which is not "-1".
     */
    fun setParam(subjectIdTemp: String?, name: String?, subjectCodeTemp: String?) {
        subjectId = if(subjectIdTemp == "0" || subjectIdTemp == "99"){
            "-1"
        }else{
            subjectIdTemp.toString()
        }
        subjectNameParam = name
        subjectCode = subjectCodeTemp

    }

    /**
     * 1-based page number sent with each request. After a reply it is set to the number of 10-row
     * pages now shown.
     */
    private var pageNow = 1
    /**
     * Rows per request, normally 10. Deletes multiply it by pageNow so one page-1 request reloads
     * every row already shown.
     */
    private var pageSize = 10
    /**
     * "-1" means no subject filter; the same value is sent to the server as the subject id.
     */
    private var subjectId: String? = "-1"
    private var subjectCode: String? = ""
    private var subjectNameParam: String? = null
    private var parentId: String? = null
    private var dataCount: Int = 0
    private var hasNextPage: Boolean = false
    private var choiceSubjectPopupView: ChoiceSubjectPopupView? = null
    private var choiceGradePopupView: ChoiceGradePopupView? = null
    /**
     * True while a list request is outstanding. startRefresh and getMoreData both refuse to start
     * another request while it is set.
     */
    private var isLoadding: Boolean = false
    private var isRefresh: Boolean = false
    /**
     * Set while a next-page request is in flight, so a second load-more trigger is ignored until
     * the reply clears it.
     */
    private var isGetMore: Boolean = false
    /**
     * Toggled by the select-all button. Rows loaded later start selected only when this and isEdit
     * are both true.
     */
    private var isSelectedAll: Boolean = false
    internal var isEdit: Boolean = false
    private var isEditChoiceExport: Boolean = false
    internal var mAdapter: TopicLisSplitSubjectAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_topic_list_split_subject
    }

    override fun initView(contentView: View) {
        super.initView(contentView)

        // Static field, so it is cleared here as well as in onDestroy so a new screen starts
        // without knowledge points from an earlier one.
        knowledges = null

        //清除筛选条件参数
        UserUtil.saveString("tvStartDate", "")
        // Resets every stored filter key to blank or index 0, so nothing chosen on an earlier
        // visit is carried over.
        UserUtil.saveString("tvEndDate", "")
        UserUtil.saveString("mastery_1", "")
        UserUtil.saveString("mastery_2", "")
        UserUtil.saveString("mastery_3", "")
        UserUtil.saveString("mastery_4", "")
        UserUtil.saveString("mastery_5", "")
        UserUtil.saveString("difficulty_1", "")
        UserUtil.saveString("difficulty_2", "")
        UserUtil.saveString("difficulty_3", "")
        UserUtil.saveString("difficulty_4", "")
        UserUtil.saveString("difficulty_5", "")
        UserUtil.saveInt("wrongCauseIndex", 0)
        UserUtil.saveString("modifyProblemFilterRemarkParam", "")

        //筛选
        requireView().findViewById<LinearLayout>(R.id.btnFilter).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // dataCount is sent as a string holding the total from the last list reply.
                val intent = Intent(this@TopicListSplitSubjectFragment.context, ProblemFilterActivity::class.java)
                intent.putExtra("subjectCode", subjectCode)
                intent.putExtra("grade", gradeParam)
                intent.putExtra("dataCount", dataCount.toString())
                startActivity(intent)
            }
        })

        //下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Goes through startRefresh so a pull during a running request only stops the
                // spinner.
                this@TopicListSplitSubjectFragment.startRefresh()
            }
        })
        // The spinner starts hidden; the first load from initView does not show it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(R.color.color_green)

        // btnSwitch and btnSwitch22 both enter delete mode; refreshBottomView shows only one of
        // them, depending on whether a subject filter is set.
        requireView().findViewById<TextView>(R.id.btnSwitch).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view : View) {
                requireView().findViewById<View>(R.id.centerLine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnCancel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnProblemDelete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnSwitch).visibility = View.GONE

                isEdit = true
                mAdapter?.setEdit(isEdit)
            }
        })
        requireView().findViewById<TextView>(R.id.btnSwitch22).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                requireView().findViewById<View>(R.id.centerLine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnCancel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnProblemDelete).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnSwitch22).visibility = View.GONE

                isEdit = true
                mAdapter?.setEdit(isEdit)
            }
        })

        // Leaves delete mode without clearing the items' selected flags; the adapter is told only
        // that editing stopped.
        requireView().findViewById<TextView>(R.id.btnCancel).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                requireView().findViewById<View>(R.id.centerLine).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnCancel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnProblemDelete).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnSwitch).visibility = View.VISIBLE

                isEdit = false
                mAdapter?.setEdit(isEdit)
            }
        })


        // Export all (mode 1) passes the current filters rather than a list of items. Nothing
        // happens unless both subjectId and subjectNameParam are non-null.
        requireView().findViewById<TextView>(R.id.btnExportAll).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                activity?.let{
                    if(subjectId != null && subjectNameParam != null){
                        ProblemExportActivity.startPage(it
                            ,subjectId
                            ,subjectNameParam
                            ,1
                            ,beginDateParam
                            ,difficultyListParam,
                            endDateParam
                            ,gradeParam
                            ,knowledgeIdListParam,
                            masteryListParam,
                            remarkParam
                            ,wrongCauseParam
                        )
                    }
                }
            }
        })

        // Enters choose-to-export mode: it hides the filter header and the delete/export buttons
        // and shows select-all with export-cancel and export-confirm.
        requireView().findViewById<TextView>(R.id.btnChoiceExport).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                isEdit = true
                isEditChoiceExport = true
                mAdapter?.setEdit(isEdit)
                requireView().findViewById<RelativeLayout>(R.id.headerFilterLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.choiceAllBtnLayout).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.btnSwitch22).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnSwitch).visibility = View.GONE
                requireView().findViewById<View>(R.id.bottomLine).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnExportAll).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnChoiceExport).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnExportCancel).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnExportDefinite).visibility = View.VISIBLE
            }
        })

        //删除
        requireView().findViewById<TextView>(R.id.btnProblemDelete).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // Builds a comma-joined list of the securityIds of selected rows, e.g. two
                // selected rows with ids 7 and 9 give "7,9". The comma is added only before the
                // second and later ids.
                val data = mAdapter?.data
                if(data != null){
                    val selectedIdStr = StringBuffer()
                    for (i in data.indices){
                        val item = data[i]
                        if(item != null){
                            if(item.selected){
                                if(selectedIdStr.isEmpty()){
                                    selectedIdStr.append(item.securityId.toString())
                                }else{
                                    selectedIdStr.append(",")
                                    selectedIdStr.append(item.securityId.toString())
                                }
                            }
                        }
                    }
                    if(selectedIdStr.isNotEmpty()){
                        // The request is sent only after the user confirms. deleteProByIdListener
                        // then hides the delete controls and reloads the list.
                        XPopup.Builder(context).asConfirm("温馨提示", "该错难题图片删除后将无法恢复哦！", "取消", "确定",
                            object : OnConfirmListener{
                                override fun onConfirm() {
                                    isEdit = false
                                    mAdapter?.setEdit(isEdit)

                                    val securityId = UserUtil.getSecurityId()
                                    if(securityId != null){
                                        mPresenter?.deleteProById(securityId, selectedIdStr.toString())
                                    }
                                }
                            }, null, false).show()
                    }else {
                        showToast("请选择")
                    }
                }
            }
        })

        //导出
        requireView().findViewById<TextView>(R.id.btnExportDefinite).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                val data = mAdapter?.data
                val selectedItems = ArrayList<TopicListSplitSubjectBean>()
                if(data != null){
                    for (i in data.indices){
                        val item = data[i]
                        // Only real problem rows count; placeholder and footer rows are skipped
                        // even if they are flagged selected.
                        if(item.selected && item.itemTypes == TopicLisSplitSubjectAdapter.ITEM_DATA){
                            selectedItems.add(item)
                        }
                    }
                }
                if(selectedItems.size < 1){
                    showToast("请先选择需要导出的错难题")
                }else{
                    activity?.let{
                        // Posted as a sticky event, so a subscriber that registers after this
                        // call, such as the export screen starting up, still receives the selected
                        // items.
                        EventBus.getDefault().postSticky(TopicListSplitSubjectBeanEventBus(selectedItems))

                        // Mode 0 exports the posted items; the filter values go along as well.
                        ProblemExportActivity.startPage(it
                            ,subjectId
                            ,subjectNameParam
                            ,0
                            ,beginDateParam
                            ,difficultyListParam,
                            endDateParam
                            ,gradeParam
                            ,knowledgeIdListParam,
                            masteryListParam,
                            remarkParam
                            ,wrongCauseParam
                        )
                    }
                }
            }
        })

        //年级选择弹出框
        requireView().findViewById<LinearLayout>(R.id.gradeLayout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                choiceGradePopupView?.show()
            }
        })
        //科目选择弹出框
        if(choiceSubjectPopupView == null){
            choiceSubjectPopupView = XPopup.Builder(context)
                .atView(requireView().findViewById(R.id.subjectPosition))
                .asCustom(ChoiceSubjectPopupView(context!!)) as ChoiceSubjectPopupView
        }
        choiceSubjectPopupView?.setPopupListener(object: ChoiceSubjectPopupView.ChoicePopupViewListener{
            override fun onShow() {
                requireView().findViewById<TextView>(R.id.tvChoiceSubjectName).textColor = Color.parseColor("#66CCFF")
                requireView().findViewById<ImageView>(R.id.iconSubjectName).setImageResource(R.drawable.icon_drop_up_green)
            }
            override fun onDismiss() {
                requireView().findViewById<TextView>(R.id.tvChoiceSubjectName).textColor = Color.parseColor("#323232")
                requireView().findViewById<ImageView>(R.id.iconSubjectName).setImageResource(R.drawable.icon_drop_down)

            }
            // Picking a subject stores it, restarts at page 1, updates which bottom buttons show
            // for the new filter state, then refetches.
            override fun onItemClickListener(selectedSubjectId: String?, subjectCodeStr: String?, name: String?) {
                subjectCode = subjectCodeStr;
                subjectId = selectedSubjectId.toString()
                UserUtil.saveProblemSubjectId(subjectId)
                subjectNameParam = name
                requireView().findViewById<TextView>(R.id.tvChoiceSubjectName).text = name
                choiceSubjectPopupView?.dismiss()

                pageNow = 1
                refreshBottomView()
                getProblemFilterData()
            }

        })
        //年级选择弹出框
        if(choiceGradePopupView == null){
            choiceGradePopupView = XPopup.Builder(context)
                .atView(requireView().findViewById(R.id.gradePosition))
                .asCustom(ChoiceGradePopupView(context!!)) as ChoiceGradePopupView
        }
        choiceGradePopupView?.setPopupListener(object: ChoiceGradePopupView.ChoicePopupViewListener{
            override fun onShow() {
                requireView().findViewById<TextView>(R.id.tvGrade).textColor = Color.parseColor("#66CCFF")
                requireView().findViewById<ImageView>(R.id.iconGrade).setImageResource(R.drawable.icon_drop_up_green)
            }
            override fun onDismiss() {
                requireView().findViewById<TextView>(R.id.tvGrade).textColor = Color.parseColor("#323232")
                requireView().findViewById<ImageView>(R.id.iconGrade).setImageResource(R.drawable.icon_drop_down)
            }
            // Grade changes only refetch from page 1. The grade value goes into the shared
            // gradeParam, so exports and the filter screen see it too.
            override fun onItemClickListener(selectedGradeValue: String?, selectedGradeName: String?) {
                gradeParam = selectedGradeValue.toString()
                requireView().findViewById<TextView>(R.id.tvGrade).text = selectedGradeName

                choiceGradePopupView?.dismiss()
                pageNow = 1
                getProblemFilterData()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.subjectLayout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                choiceSubjectPopupView?.show()
            }
        })

        val rc: RecyclerView = requireView().findViewById(R.id.arrangeRecycler)
        rc.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked. getMoreData's own flags still prevent a
                // second request while one is pending.
                if(dy > 0){
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    val remainder = lastVisibleItemPosition.rem(pageSize)

                    if(remainder > 18 && hasNextPage){
                        getMoreData()
                    }
                }
            }
        })
        rc.layoutManager = LinearLayoutManager(rc.context)
        // The adapter starts empty; rows arrive through getProblemHomePageFilterListener.
        mAdapter = TopicLisSplitSubjectAdapter(rc.context, ArrayList())
        rc.adapter = mAdapter
        rc.addItemDecoration(RecyclerViewItemDecoration(rc.context,
            RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
            0, Color.parseColor("#FFFFFF")))
        rc.itemAnimator = DefaultItemAnimator()

        //全选
        requireView().findViewById<LinearLayout>(R.id.btnSelectAll).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                // Each press flips between selecting and clearing every data row.
                isSelectedAll = !isSelectedAll

                val data = mAdapter?.data
                val newData = ArrayList<TopicListSplitSubjectBean>()
                if(data != null){
                    for (i in data.indices){
                        val item = data[i]
                        // setNewData below gets only data rows, so a footer row such as "no more
                        // data" is dropped from the list until the next reload.
                        if(item.itemTypes == TopicLisSplitSubjectAdapter.ITEM_DATA){
                            item.selected = isSelectedAll
                            newData.add(item)
                        }
                    }
                }
                // The count shown is the number of data rows when selecting, and 0 when clearing.
                requireView().findViewById<TextView>(R.id.tvSelectedLabel).text = "已选中${if(isSelectedAll) newData.size else 0}张"
                mAdapter?.setNewData(newData)

                requireView().findViewById<ImageView>(R.id.iconSelectedAll).setImageResource(if(isSelectedAll) R.drawable.icon_selected_all_selected else R.drawable.icon_selected_all_noraml)

            }
        })

        //取消全选
        requireView().findViewById<TextView>(R.id.btnCancelAll).setOnClickListener(object:View.OnClickListener{
            // Clears the selected flags on the existing row objects in place, leaves edit mode and
            // restores the normal header and bottom buttons.
            override fun onClick(view: View) {

                val data = mAdapter?.data
                val newData = ArrayList<TopicListSplitSubjectBean>()
                if(data != null){
                    for (i in data.indices){
                        val item = data[i]
                        item.selected = false
                        newData.add(item)
                    }
                }
                requireView().findViewById<TextView>(R.id.tvSelectedLabel).text = "已选中0张"
                isEdit = false
                mAdapter?.setEdit(isEdit)

                requireView().findViewById<RelativeLayout>(R.id.choiceAllBtnLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.headerFilterLayout).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.btnSwitch).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnExportAll).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnChoiceExport).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnExportCancel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnExportDefinite).visibility = View.GONE

                // Recounts the in-place flags, which gives 0 here, and redraws the label with its
                // colored count.
                refreshTvSelectedLabel()
            }
        })

        //取消导出
        requireView().findViewById<TextView>(R.id.btnExportCancel).setOnClickListener(object:View.OnClickListener{
            // Does the same as cancel-all, and also resets the select-all icon to its unselected
            // image.
            override fun onClick(view: View) {
                val data = mAdapter?.data
                val newData = ArrayList<TopicListSplitSubjectBean>()
                if(data != null){
                    for (i in data.indices){
                        val item = data[i]
                        item.selected = false
                        newData.add(item)
                    }
                }
                isEdit = false
                mAdapter?.setEdit(isEdit)

                requireView().findViewById<RelativeLayout>(R.id.choiceAllBtnLayout).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.headerFilterLayout).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.btnSwitch).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnExportAll).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnChoiceExport).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.btnExportCancel).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.btnExportDefinite).visibility = View.GONE

                requireView().findViewById<ImageView>(R.id.iconSelectedAll).setImageResource(R.drawable.icon_selected_all_noraml)

                refreshTvSelectedLabel()
            }
        })

        // parentId must be set before startRefresh or getMoreData can fetch, because both skip the
        // request while it is null.
        parentId =  UserUtil.getSecurityId()
        getProblemFilterData()

        val securityId = UserUtil.getSecurityId()
        // The subject list reply goes to searchSubjectDTOByParentIdListener, which fills the
        // subject popup.
        mPresenter?.searchSubjectDTOByParentId(securityId.toString())

        refreshBottomView()

    }

    /**
     * Counts rows whose selected flag is set. Any unselected data row also clears isSelectedAll
     * and the select-all icon, so removing one row's selection leaves select-all mode.
     */
    private fun refreshTvSelectedLabel(){
        val data = mAdapter?.data
        var selectedCount = 0
        if(data != null){
            for (i in data.indices){
                val item = data[i]
                if(item.selected){
                    selectedCount += 1
                }else{
                    if(item.itemTypes == TopicLisSplitSubjectAdapter.ITEM_DATA){
                        isSelectedAll = false
                        requireView().findViewById<ImageView>(R.id.iconSelectedAll).setImageResource(if(isSelectedAll) R.drawable.icon_selected_all_selected else R.drawable.icon_selected_all_noraml)
                    }
                }
            }
        }

        val label = "已选中 ${selectedCount} 张"
        val fontColor = Color.parseColor("#66CCFF")

        val spString = SpannableString(label)
        // Colors from index 3 up to, but not including, the last character. For 12 selected, "已选中
        // 12 张" has length 8, so indices 3 to 6 (" 12 ") are colored and the final character is
        // not.
        spString.setSpan(ForegroundColorSpan(fontColor), 3, spString.length -1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvSelectedLabel).text = spString
    }

    /**
     * A pull that arrives while a request is running is dropped and only hides the spinner.
     * Otherwise it resets to page 1 and marks a refresh.
     */
    private fun startRefresh(){
        if(isLoadding){
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            return
        }else{
            isRefresh = true
            isLoadding = true
            isGetMore = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            pageNow = 1
            parentId?.let{
                getProblemFilterData()
            }
        }

    }

    private fun resetData(selected: Boolean) {
        val data = mAdapter?.data
        if(data != null){
            for(i in data.indices){
                val item = data[i]
                item.selected = selected
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Advances pageNow before asking. The reply handler later sets pageNow to the count of pages
     * shown, so the value stays consistent either way.
     */
    private fun getMoreData(){
        if(!isLoadding && !isGetMore){
            isRefresh = false
            isLoadding = true
            pageNow += 1
            isGetMore = true
            parentId?.let{
                getProblemFilterData()
            }
        }
    }

    /**
     * Handles every list reply: first page, next page and widened reload. It sets paging flags,
     * builds rows, adds placeholder or footer rows and updates the selection label.
     */
    override fun getProblemHomePageFilterListener(response: CommonParseBean?) {
        super.getProblemHomePageFilterListener(response)
        isLoadding = false
        // pageSize goes back to 10 for the next request, after any widened reload has been
        // answered; the rows that it loaded count as that many pages of 10, and the next page
        // follows them.
        val loadedPages = pageNow * pageSize / 10
        pageSize = 10
        if(requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing){
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        }

        response?.let{ data ->
            hasNextPage = loadedPages * pageSize < data.dataCount
            mAdapter?.setEnableLoadMore(hasNextPage)
            // The adapter's own load-more trigger is wired only while more pages remain.
            mAdapter?.setOnLoadMoreListener(if(hasNextPage) onRequestLoadMoreListener else null
                , requireView().findViewById<RecyclerView>(R.id.arrangeRecycler))

            dataCount = data.dataCount
            // Broadcasts the server total as a string under the tag "topicListSplitSubjectCount".
            EventBus.getDefault().post(EventBusBean("topicListSplitSubjectCount", dataCount.toString(), null, null, null))

            val newData: ArrayList<TopicListSplitSubjectBean> = ArrayList()
            val result: List<CommonParseBean>? = data.dataList
            if(result != null && result.isNotEmpty()){

                for(i in result.indices){
                    val bean = result[i]

                    val knowledgeList = bean.knowledgeList
                    // Shows the first knowledge point's name, or "未选择" when the row has none.
                    val tvKnowledgeName = if(knowledgeList != null && knowledgeList.size >= 1) knowledgeList[0].knowledgeName.toString() else "未选择"

                    // Rows start selected only while both edit mode and select-all are on, so a
                    // page loaded during select-all matches the rows already ticked.
                    val topicListSplitSubjectBean =  TopicListSplitSubjectBean(
                            bean.subjectName
                            , bean.fileKey
                            , bean.securityId
                            , bean.lastUpdateTime
                            , TopicLisSplitSubjectAdapter.ITEM_DATA
                            , bean.gradeStr()
                            , bean.mastery
                            , bean.difficulty
                            , bean.commentNums
                            , bean.wrongCauseStr()
                            , tvKnowledgeName, isSelectedAll && isEdit, data.securityOrgProblemId, bean.problemType)
                    newData.add(topicListSplitSubjectBean)
                }

            }else{
                mAdapter?.setEnableLoadMore(hasNextPage)
                mAdapter?.setOnLoadMoreListener(if(hasNextPage) onRequestLoadMoreListener else null
                    , requireView().findViewById<RecyclerView>(R.id.arrangeRecycler))
            }

            // An empty first page shows a single NO_DATE placeholder row and hides the delete bar.
            // An empty later page is handled by the other branch.
            if(pageNow == 1 && newData.size == 0){
                requireView().findViewById<RelativeLayout>(R.id.btnDeleteLayout).visibility = View.GONE
                newData.add(TopicListSplitSubjectBean(null, null, null, 0, TopicLisSplitSubjectAdapter.NO_DATE, "", 0, 0, 0, "", "", false,""))
                mAdapter?.setNewData(newData)
            }else{
                requireView().findViewById<RelativeLayout>(R.id.btnDeleteLayout).visibility = View.VISIBLE

                if(!hasNextPage){
                    // The NO_MORE_DATE footer ends the list once the server has no further rows.
                    newData.add(TopicListSplitSubjectBean(null, null, null, 0, TopicLisSplitSubjectAdapter.NO_MORE_DATE, "", 0, 0, 0, "", "", false, ""))
                }

                // Page 1 (a first load, refresh or widened reload) replaces the list; later pages
                // are appended and end the adapter's load-more state.
                if(pageNow == 1){
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
                    mAdapter?.setNewData(newData)
                }else{
                    mAdapter?.addData(newData)
                    mAdapter?.loadMoreComplete()
                }

                // Recounts the data rows now in the adapter, so the select-all label covers every
                // loaded page and not just this reply.
                val data = mAdapter?.data
                val newData = ArrayList<TopicListSplitSubjectBean>()
                if(data != null){
                    for (i in data.indices){
                        val item = data[i]
                        if(item.itemTypes == TopicLisSplitSubjectAdapter.ITEM_DATA){
                            newData.add(item)
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.tvSelectedLabel).text = "已选中${if(isSelectedAll) newData.size else 0}张"
                requireView().findViewById<ImageView>(R.id.iconSelectedAll).setImageResource(if(isSelectedAll) R.drawable.icon_selected_all_selected else R.drawable.icon_selected_all_noraml)

            }

            isGetMore = false
            isLoadding = false
            // Puts pageNow at the number of 10-row pages shown. After a 30-row reload requested as
            // page 1, it becomes 3, so the next getMoreData asks for page 4.
            pageNow = loadedPages
        }

        // Posts the tag that onEventBus handles by calling refreshTvSelectedLabel.
        EventBus.getDefault().post(EventBusBean("refreshTvSelectedLabel", "", null, null, null))

    }

    /**
     * After a delete, the list is reloaded with every page shown so far. With pageNow 3, pageSize
     * becomes 30, startRefresh asks for page 1 of 30, and the reply restores pageSize 10 and
     * pageNow 3.
     */
    override fun deleteProByIdListener(response: Boolean?) {
        super.deleteProByIdListener(response)
        showToast("已删除")

        requireView().findViewById<View>(R.id.centerLine).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btnCancel).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btnProblemDelete).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btnSwitch).visibility = View.VISIBLE
        // Cleared here so startRefresh does not take its "already loading" early return.
        isLoadding = false
        pageSize *= pageNow
        startRefresh()
    }

    override fun onEventBus(eventBusTag: String?, eventBusValue: String?, bundle: String?, callback: String?, status: String?) {
        super.onEventBus(eventBusTag, eventBusValue, bundle, callback, status)
        // Events with a null tag or value are ignored entirely, including the tags that do not
        // read the value.
        eventBusValue ?: return
        eventBusTag ?: return
        when(eventBusTag){
            "TopicListSplitSubjectFragmentCountSelected" -> {
                Logger.i("TopicListSplitSubjectFragmentCountSelected.....................")
                refreshTvSelectedLabel()
            }
            "modifyProblemFilterRemarkParam" -> {
                remarkParam = eventBusValue
                pageNow = 1
                getProblemFilterData()
            }
            "modifyProblemFilterStartDateParam" -> {
                // The start date is only stored, with no reload. The next tag that refetches sends
                // it along.
                beginDateParam = eventBusValue
            }
            "modifyProblemFilterEndDateParam" -> {
                endDateParam = eventBusValue
                pageNow = 1
                getProblemFilterData()
            }

            "modifyProblemFilterWrongCauseParam" -> {
                wrongCauseParam = eventBusValue
                pageNow = 1
                getProblemFilterData()
            }
            "modifyProblemFilterClearAllParam" -> {
                beginDateParam = ""
                endDateParam = ""
                masteryListParam = ""
                difficultyListParam = ""
                wrongCauseParam = ""
                remarkParam = ""
                knowledgeIdListParam = ""
                pageNow = 1
                getProblemFilterData()
            }
            "refreshTvSelectedLabel" -> {
                refreshTvSelectedLabel()
            }
            "modifyProblemFilterKnowledgeParam" -> {
                knowledgeIdListParam = eventBusValue
                pageNow = 1
                getProblemFilterData()
            }
            "modifyProblemFilterDifficultyParam" -> {
                difficultyListParam = eventBusValue
                pageNow = 1
                getProblemFilterData()
            }
            "modifyProblemFilterMasteryListParam" -> {
                masteryListParam = eventBusValue
                pageNow = 1
                getProblemFilterData()
            }
            "saveProblemSubjectId" -> {
                // The no-filter value "-1" is saved as "102" instead. Any other subject id is
                // saved as is.
                UserUtil.saveProblemSubjectId(if(subjectId == "-1") "102" else subjectId)
            }
            "deleteTopicListSplitSubjectItem" -> {
                val securityId = UserUtil.getSecurityId()
                if(securityId != null){
                    // Starts the delete, then immediately widens pageSize and refreshes, without
                    // waiting for deleteProByIdListener.
                    mPresenter?.deleteProById(securityId, eventBusValue)

                    pageSize *= pageNow
                    isLoadding = false
                    startRefresh()
                }
            }
            "problemDetailDelete" -> {
                // Reloads every shown row after a delete made elsewhere. pageSize widens before
                // pageNow is reset, so the product uses the old page count.
                pageSize *= pageNow
                pageNow = 1
                isLoadding = false
                startRefresh()
            }
        }
    }

    /**
     * Subjects "99" and "0" are left out, matching the ids setParam maps to "-1". The entry whose
     * name equals the current subject name is marked selected before the list goes to the popup.
     */
    override fun searchSubjectDTOByParentIdListener(response: MutableList<SubjectBean>?) {
        super.searchSubjectDTOByParentIdListener(response)
        response?.let{ data ->
            val subjectList: ArrayList<SubjectBean> = ArrayList()
            for (i in data.indices){
                val item = data[i]
                if(item.subjectId == "99" || item.subjectId == "0"){

                }else{
                    item.selected = item.subjectName == subjectNameParam
                    subjectList.add(item)
                }
            }
            choiceSubjectPopupView?.searchSubjectDTOByParentIdListener(subjectList, subjectNameParam)
        }

    }

    /**
     * Attached to the adapter only while hasNextPage is true. It goes through getMoreData, so its
     * loading guards apply.
     */
    private val onRequestLoadMoreListener = object:BaseQuickAdapter.RequestLoadMoreListener{
        override fun onLoadMoreRequested() {
            getMoreData()
        }

    }


    /**
     * Re-reads parentId on each call. A null parentId or subjectId is sent as the string "null"
     * through toString, and subjectId "-1" is sent when no subject is chosen.
     */
    fun getProblemFilterData(){
        parentId = UserUtil.getSecurityId()
        mPresenter?.getProblemHomePageFilter(parentId.toString(), subjectId.toString(), pageNow, pageSize, gradeParam, beginDateParam, endDateParam, masteryListParam, difficultyListParam, wrongCauseParam, remarkParam, knowledgeIdListParam)

    }

    private fun refreshBottomView() {

        // A subject counts as a filter unless subjectId is null, empty, "-1" or "0". When it is a
        // filter, delete and export buttons show and the subject name is displayed; otherwise
        // btnSwitch22 shows and the name reads "不限".
        val isFilter = subjectId != null && subjectId!!.isNotEmpty() && subjectId!!.length > 0 && "-1" != subjectId && "" != subjectId && "0" != subjectId

        requireView().findViewById<TextView>(R.id.btnSwitch22).visibility = if(isFilter) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.btnSwitch).visibility = if(isFilter) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.bottomLine).visibility = if(isFilter) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.btnExportAll).visibility = if(isFilter) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.btnChoiceExport).visibility = if(isFilter) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.tvChoiceSubjectName).text = if(isFilter) subjectNameParam else "不限"

    }


    /**
     * Clears the shared filter fields because they live in the companion object and would
     * otherwise carry over to the next instance.
     */
    override fun onDestroy() {
        super.onDestroy()

        knowledges = null
        gradeParam = ""
        wrongCauseParam = ""
        beginDateParam = ""
        endDateParam = ""
        masteryListParam = ""
        difficultyListParam = ""
        remarkParam = ""
        knowledgeIdListParam = ""
    }

}
