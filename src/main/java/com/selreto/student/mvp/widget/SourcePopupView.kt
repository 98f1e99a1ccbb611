/*
 * Shows a drop-down under an anchor for picking one of four source options, listed as 自己, 校长, 老师
 * and 不限. The last one is selected at first. Tapping a row clears every selected flag, marks only
 * that row, reports its index to the listener, redraws the list and closes the popup. The listener
 * also hears show and dismiss events.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.SourcePopupViewBean
import com.selreto.student.mvp.ui.adapter.SourcePopupViewAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration.RecyclerViewItemDecorationType
import com.lxj.xpopup.impl.PartShadowPopupView

class SourcePopupView(context: Context) : PartShadowPopupView(context) {

    private var mAdapter: SourcePopupViewAdapter? = null
    private var listener: SourceItemListener? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<RecyclerView>(R.id.sourceList)?.apply {
            this.layoutManager = LinearLayoutManager(this.context)
            mAdapter = SourcePopupViewAdapter(mutableListOf())
            this.adapter = mAdapter
            this.addItemDecoration(
                RecyclerViewItemDecoration(
                    this.context,
                    RecyclerViewItemDecorationType.VERTICAL,
                    1,
                    Color.parseColor("#EBEBEB")
                )
            )
            // Taps are caught by a touch listener on the list, not by the adapter, and long
            // presses are ignored.
            this.addOnItemTouchListener(RecyclerViewClickListener2(
                this.context, findViewById(R.id.sourceList),
                @Suppress("RedundantSamConstructor") object : RecyclerViewClickListener2.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Clearing all flags before setting one keeps exactly one option selected.
                        // For example, a tap at position 1 leaves items 0, 2 and 3 false and item
                        // 1 true.
                        mAdapter?.data?.forEach {
                            it.selected = false
                        }
                        mAdapter?.getItem(position)?.selected = true
                        // The index follows the order of the list set below, so 3 always means the
                        // no-limit option. The selection is still updated when no listener is set.
                        listener?.onItemListener(position)
                        mAdapter?.notifyDataSetChanged()
                        dismiss()
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                })
            )
        }
        // The options are filled in after the adapter exists, so nothing is shown if the layout
        // has no sourceList view.
        mAdapter?.setNewData(mutableListOf(
            SourcePopupViewBean("自己", false),
            SourcePopupViewBean("校长", false),
            SourcePopupViewBean("老师", false),
            SourcePopupViewBean("不限", true)
        ))
    }

    override fun onShow() {
        super.onShow()
        listener?.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.onDismiss()
    }

    fun setSourceItemListener(l: SourceItemListener) {
        listener = l
    }

    override fun getImplLayoutId(): Int {
        return R.layout.item_source_popup
    }

    interface SourceItemListener {
        fun onShow()
        fun onDismiss()
        fun onItemListener(index: Int)
    }
}
