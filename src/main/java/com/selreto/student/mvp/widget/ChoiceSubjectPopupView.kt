/*
 * A drop-down subject picker whose list is filled from outside: onCreate builds nothing, so the
 * grid stays empty until searchSubjectDTOByParentIdListener supplies subjects. That call filters
 * the subjects, appends a 不限 entry and installs them in a fresh adapter. A click marks the entry,
 * reports its id, code and name to the listener and dismisses the popup. Show and dismiss events
 * are also passed on to the listener.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.ui.adapter.ChoiceSubjectAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.lxj.xpopup.impl.PartShadowPopupView

class ChoiceSubjectPopupView(context: Context) : PartShadowPopupView(context) {
    /**
     * Replaced by each non-null searchSubjectDTOByParentIdListener call and null until the first
     * one, which relies on that null to know it is the first.
     */
    private var mAdapter: ChoiceSubjectAdapter? = null
    private var listener: ChoicePopupViewListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.item_choice_subject_popup
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onShow() {
        super.onShow()
        listener?.onShow()

    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.onDismiss()
    }

    /**
     * 条目选中时监听
     */
    interface ChoicePopupViewListener {
        /**
         * 条目选中时
         */
        fun onItemClickListener(subjectId: String?, subjectCode: String?, subjectName: String?)

        fun onShow()

        fun onDismiss()
    }

    /**
     * 设置监听回调
     */
    fun setPopupListener(listener: ChoicePopupViewListener?) {
        this.listener = listener
    }

    /**
     * 根据科目列表初始化选择列表
     */
    fun searchSubjectDTOByParentIdListener(subjectDTOs: List<SubjectBean>?, subjectNameParam: String?) {
        // A null list leaves the popup untouched. Each non-null call builds a new adapter; the
        // decoration and the touch listener, which reads the adapter of the moment, are added
        // only by the first.
        subjectDTOs?.let {
            // The list is looked up by id among the popup's own views, so the popup's layout must
            // already be inflated when this runs.
            val recyclerView = findViewById<RecyclerView>(R.id.choiceSubjectList)
            val firstList = mAdapter == null
            // A new layout manager is made on every call. With no span lookup set, each entry, the
            // 不限 one included, takes one of the three columns.
            val manager = GridLayoutManager(SampleApplicationLike.context, 3, GridLayoutManager.VERTICAL, false)

            mAdapter = ChoiceSubjectAdapter(recyclerView.context, ArrayList())
            recyclerView.adapter = mAdapter
            mAdapter?.openLoadAnimation()

            recyclerView.layoutManager = manager

            if (firstList) recyclerView.addItemDecoration(RecyclerViewGridItemDecoration(12, Color.WHITE, 1))
            //设置动画效果
            recyclerView.itemAnimator = DefaultItemAnimator()

            if (firstList) recyclerView.addOnItemTouchListener(RecyclerViewClickListener2(
                    recyclerView.context, recyclerView.findViewById(R.id.choiceSubjectList),
                    object : RecyclerViewClickListener2.OnItemClickListener {

                        override fun onItemClick(view: View, position: Int) {
                            // Each entry with the clicked subjectId is marked and reported, and
                            // any other entry still selected is cleared.
                            val subjectDTO = mAdapter?.getItem(position)
                            if (subjectDTO != null) {
                                val subjectId = subjectDTO.subjectId
                                val data = mAdapter?.data
                                if (data != null) {
                                    val size = data.size
                                    for (x in 0 until size) {
                                        val itemSubjectDTO = data[x]
                                        if (itemSubjectDTO.subjectId == subjectId) {
                                            data[x].selected = true
                                            mAdapter?.notifyItemChanged(x)
                                            listener?.onItemClickListener(data[x].subjectId, data[x].subjectCode, data[x].subjectName)
                                            //隐藏弹出框
                                            dismiss()
                                        } else if (itemSubjectDTO.selected) {
                                            data[x].selected = false
                                            mAdapter?.notifyItemChanged(x)
                                        }
                                    }
                                }
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }
                    }
            ))

            val list = mutableListOf<SubjectBean>()
            for (it1 in it) {
                // Apart from entries with code WFL, entries keep their incoming order.
                if (it1.subjectCode != "WFL") {
                    //排除文综
                    list.add(it1)
                }
            }

            // Always appended last. Its final argument is true only when subjectNameParam is null
            // or empty.
            list.add(SubjectBean("不限", "-1", "",
                    "",0,subjectNameParam.isNullOrEmpty()))

            // The list goes to the fresh adapter, so earlier lists and their selection marks stay
            // behind with the old adapter.
            mAdapter?.setNewData(list)
        }
    }
}
