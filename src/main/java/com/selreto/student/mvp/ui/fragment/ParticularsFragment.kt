/*
 * Shows a paged list of point records in a RecyclerView. initView sets up the adapter and requests
 * page one, and the presenter's reply arrives in pointDetailsListener. That method either replaces
 * the list (page one) or appends to it (later pages). The load-more listener increments pageNow
 * and requests the next page, while isLoading blocks a second request until a reply has been
 * handled. Paging continues only while dataCount exceeds the rows requested so far.
 */
package com.selreto.student.mvp.ui.fragment

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.ParticularsBean
import com.selreto.student.mvp.ui.activity.ParentFragment
import com.selreto.student.mvp.ui.adapter.ParticularsAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * desc   : 积分明细
 */
class ParticularsFragment : ParentFragment() {
    private lateinit var mAdapter: ParticularsAdapter
    var pageSize = 10
    var pageNow = 1
    /**
     * Set when a load-more request starts and cleared only at the end of pointDetailsListener, so
     * scroll events during a request are ignored.
     */
    private var isLoading=false

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_particulars

    }
    companion object {
        fun getInstance()= ParticularsFragment()
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<RecyclerView>(R.id.particularsList)?.apply {
            layoutManager = LinearLayoutManager(this.context)
            mAdapter = ParticularsAdapter(java.util.ArrayList())
            adapter = mAdapter
           addItemDecoration(RecyclerViewItemDecoration(activity!!,RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,1,Color.parseColor("#EBEBEB")))
        }
        getData()
    }
    override fun pointDetailsListener(baseBean: CommonParseBean?) {
        super.pointDetailsListener(baseBean)
        baseBean?.apply {
            // Compares the rows requested so far with the server total. For example, with
            // dataCount 25 and pageSize 10, page 2 gives 25>20 so more remain, and page 3 gives
            // 25>30 so paging stops.
            val hasMore=(dataCount>(pageNow*pageSize))
            if (pageNow==1){
                mAdapter.setEnableLoadMore(false)
                mAdapter.setOnLoadMoreListener(null,requireView().findViewById<RecyclerView>(R.id.recycler))
                // An empty first page shows a single EMPTY_VIEW row instead of an empty list.
                if (dataList.isNullOrEmpty()||dataList.size<1){
                    mAdapter.setNewData(mutableListOf(ParticularsBean(0,"","1","",ParticularsAdapter.EMPTY_VIEW)))
                }else{
                    val list=arrayListOf<ParticularsBean>()
                    dataList.forEach {
                        list.add(ParticularsBean(it.createTime,it.description,it.pointType,it.point,ParticularsAdapter.ITEM_TYPE))
                    }
                    mAdapter.setNewData(list)
                }
            }else{
                val list=arrayListOf<ParticularsBean>()
                dataList.forEach {
                    val bean=ParticularsBean(it.createTime,it.description,it.pointType,it.point,ParticularsAdapter.ITEM_TYPE)
                    list.add(bean)
                }
                mAdapter.addData(list)
                mAdapter.loadMoreComplete()
                // The last page ends with a NO_MORE_DATA footer row.
                if (!hasMore){
                    mAdapter.addData(mutableListOf(ParticularsBean(0,"","1","",ParticularsAdapter.NO_MORE_DATA)))
                }
            }
            mAdapter.setEnableLoadMore(hasMore)
            // The listener is attached only while more pages remain, so the final page stops
            // further requests.
            mAdapter.setOnLoadMoreListener( if(hasMore)onRequestLoadMoreListener else null,requireView().findViewById<RecyclerView>(R.id.particularsList))
            mAdapter.notifyDataSetChanged()
            isLoading=false
        }}
    private fun getData(){
        // With no security id, nothing is requested.
        UserUtil.getSecurityId()?.apply {
            mPresenter?.pointDetails(pageSize,pageNow,this)
        }
    }
    private val onRequestLoadMoreListener = BaseQuickAdapter.RequestLoadMoreListener {
        if (!isLoading){
            isLoading=true
            pageNow++
            getData()
        }
    }
}
