/*
 * Shows a preview screen whose title, subject name and list of ProblemExportBean rows come from a
 * sticky ProblemExportPreviewIntent event, not from Intent extras. The subscriber only stores the
 * event in bean. initView then calls initAdapter, which copies bean into the header views and the
 * adapter. onDestroy removes the sticky event again.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.ProblemExportPreviewIntent
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.module.ProblemExportBean
import com.selreto.student.mvp.ui.adapter.ProblemExportPreviewAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProblemExportPreviewActivity : ParentBaseMvpActivity() {

    private var bean: ProblemExportPreviewIntent?=null

    private var mAdapter: ProblemExportPreviewAdapter? = null
    private var items: List<ProblemExportBean>? = null

    companion object{
        /**
         * Starts the screen with no extras, so the shown data can only arrive through the sticky
         * event; with a null context nothing happens.
         */
        fun startPage(context: Context?){
            val intent = Intent(context, ProblemExportPreviewActivity::class.java)
            context?.startActivity(intent)
        }
    }
    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_export_preview
    }

    override fun initView() {
        super.initView()
        setMode(MODE_LEFT_CENTER)
        setTitleText("预览")
        showDivider()
        initAdapter()
    }

    /**
     * Because the subscription is sticky, this receives the last posted event even if it was
     * posted earlier. It only stores it, so the views show it only if it arrives before
     * initAdapter runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onProblemExportPreviewIntent(itemBean: ProblemExportPreviewIntent){
        bean = itemBean

    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the sticky event stops a later instance of this screen from receiving the same
        // preview data.
        EventBus.getDefault().getStickyEvent(ProblemExportPreviewIntent::class.java)?.let { EventBus.getDefault().removeStickyEvent(it)  }
    }

    private fun initAdapter() {
        mAdapter = ProblemExportPreviewAdapter(SampleApplicationLike.context)
        val recyclerView : RecyclerView? = findViewById(R.id.imageRecycler)
        recyclerView?.apply {
            // Keeps up to 40 off-screen item views cached, so scrolling back within that range
            // reuses them without rebinding.
            setItemViewCacheSize(40)
            layoutManager = LinearLayoutManager(context)
            mAdapter = ProblemExportPreviewAdapter(context)
            adapter = mAdapter
            // Draws a 10-unit divider between rows in the fixed light grey colour.
            addItemDecoration(RecyclerViewItemDecoration(context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 10, Color.parseColor("#EBEBEB")))
        }
        bean?.let {  item->
            val tvTitle: TextView = findViewById(R.id.tvTitle)
            tvTitle.setText(item.title)

            val tvSubject: TextView = findViewById(R.id.tvSubjectName)
            tvSubject.setText(item.subjectName)

            // A null datas list leaves the adapter empty, while the title and subject are still
            // set.
            item.datas?.let { mAdapter?.setNewData(it) }

        }
    }
}
