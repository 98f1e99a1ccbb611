/*
 * A drop-down grade picker showing a three-column grid of fixed grade entries plus a full-width 不限
 * entry, all built once in onCreate. A click marks the matching entry selected, clears any other
 * selected entry, and reports the choice's code and name to the listener. Show and dismiss events
 * are passed on to the same listener, and the popup stays open after a pick.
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

class ChoiceGradePopupView(context: Context) : PartShadowPopupView(context) {
    /**
     * Created in onCreate and null before then, so the click handler and SpanSizeLoop do nothing
     * until the popup is built.
     */
    private var mAdapter: ChoiceSubjectAdapter? = null
    private var listener: ChoicePopupViewListener? = null

    override fun getImplLayoutId(): Int {
        return R.layout.item_choice_subject_popup
    }

    override fun onCreate() {
        super.onCreate()
        val recyclerView = findViewById<RecyclerView>(R.id.choiceSubjectList)
        // Each row has three spans, and SpanSizeLoop decides how many of them each item takes.
        val manager = GridLayoutManager(SampleApplicationLike.context, 3, GridLayoutManager.VERTICAL, false)

        mAdapter = ChoiceSubjectAdapter(recyclerView.context, ArrayList())
        recyclerView.adapter = mAdapter

        // The lookup holds the adapter made above, so this line must run after mAdapter is
        // assigned. If it ran earlier it would get null and give every item one span.
        manager.spanSizeLookup = SpanSizeLoop(mAdapter)
        recyclerView.layoutManager = manager

        recyclerView.addItemDecoration(RecyclerViewGridItemDecoration(12, Color.WHITE, 1))
        //设置动画效果
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.addOnItemTouchListener(RecyclerViewClickListener2(
            recyclerView.context, recyclerView.findViewById(R.id.choiceSubjectList),
            object : RecyclerViewClickListener2.OnItemClickListener {

                override fun onItemClick(view: View, position: Int) {
                    // Matching is by subjectId, not by position. Every entry with the clicked
                    // entry's subjectId is marked and reported, and any other entry still selected
                    // is cleared. Clicking the entry that is already selected reports it again.
                    val subjectDTO = mAdapter?.getItem(position)
                    if (subjectDTO != null) {
                        val subjectId = subjectDTO.subjectId
                        val data =
                            mAdapter?.data
                        if (data != null) {
                            val size = data.size
                            for (x in 0 until size) {
                                val itemSubjectDTO = data[x]
                                if (itemSubjectDTO.subjectId == subjectId) {
                                    data[x].selected = true
                                    mAdapter?.notifyItemChanged(x)
                                    // Reports subjectCode as the grade parameter and subjectName
                                    // as the label; nothing here dismisses the popup.
                                    listener?.onItemClickListener(data[x].subjectCode, data[x].subjectName)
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

        list.add(SubjectBean("小学一年级", "1","1", "", 0))
        list.add(SubjectBean("小学二年级", "2","2", "", 0))
        list.add(SubjectBean("小学三年级", "3","3", "", 0))
        list.add(SubjectBean("小学四年级", "4","4", "", 0))
        list.add(SubjectBean("小学五年级", "5","5", "", 0))
        list.add(SubjectBean("小学六年级", "6","6", "", 0))
        list.add(SubjectBean("初中一年级", "7","7", "", 0))
        list.add(SubjectBean("初中二年级", "8","8", "", 0))
        list.add(SubjectBean("初中三年级", "9","9", "", 0))
        list.add(SubjectBean("高中一年级", "10","10", "", 0))
        list.add(SubjectBean("高中二年级", "11", "11", "", 0))
        list.add(SubjectBean("高中三年级", "12", "12", "", 0))
        // Unlike the grades, this last entry has its sixth argument set to true. Since the list is
        // fixed here, the grid always shows these thirteen entries in this order.
        list.add(SubjectBean("不限", "", "", "", 0, true))

        mAdapter?.setNewData(list)

    }

    override fun onShow() {
        super.onShow()
        listener?.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.onDismiss()
    }

    class SpanSizeLoop(var gradeAdapter: ChoiceSubjectAdapter?) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // An entry whose subjectCode is empty takes all three columns, a full row. Any other
            // entry, or a position with no item, takes one.
            return when (gradeAdapter?.getItem(position)?.subjectCode) {
                "" -> 3
                else -> 1
            }
        }
    }

    /**
     * 条目选中时监听
     */
    interface ChoicePopupViewListener {
        /**
         * 条目选中时
         */
        fun onItemClickListener(gradeParam: String?, gradeStr: String?)

        fun onShow()

        fun onDismiss()
    }

    /**
     * 设置监听回调
     */
    fun setPopupListener(listener: ChoicePopupViewListener?) {
        this.listener = listener
    }
}
