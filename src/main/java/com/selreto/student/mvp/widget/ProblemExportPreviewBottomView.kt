/*
 * Shows a bottom sheet that lists ProblemExportBean items in a vertical RecyclerView through
 * ProblemExportPreviewAdapter, with a 10-unit light grey divider between rows. The caller hands
 * over the list with setData, and onCreate later pushes it into the adapter, so the list must be
 * set before the popup is first built.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.graphics.Color

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.mvp.module.ProblemExportBean
import com.selreto.student.mvp.ui.adapter.ProblemExportPreviewAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration.RecyclerViewItemDecorationType
import com.lxj.xpopup.core.BottomPopupView

class ProblemExportPreviewBottomView(context: Context) : BottomPopupView(context) {

    private var mAdapter: ProblemExportPreviewAdapter? = null
    private var items:List<ProblemExportBean>? = null

    override fun onCreate() {
        super.onCreate()
        mAdapter = ProblemExportPreviewAdapter(context)

        findViewById<RecyclerView>(R.id.imageRecycler)?.apply {
            this.layoutManager = LinearLayoutManager(this.context)
            mAdapter =  ProblemExportPreviewAdapter(context)
            this.adapter = mAdapter
            this.addItemDecoration(RecyclerViewItemDecoration(this.context, RecyclerViewItemDecorationType.VERTICAL, 10, Color.parseColor("#EBEBEB"))
            )
        }
        // The stored list reaches the adapter only here, so a setData call made after onCreate
        // does not change the rows shown; a null list leaves the adapter empty.
        items?.let {
            mAdapter?.setNewData(it)
        }
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    /**
     * 填充数据
     */
    fun setData(datas: List<ProblemExportBean>?) {
        // This only keeps the reference and does not refresh any view.
        items = datas
    }

    override fun getImplLayoutId(): Int {
       return  R.layout.item_problem_export_preview_bottom
    }
}
