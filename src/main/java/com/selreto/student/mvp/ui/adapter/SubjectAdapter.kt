/*
 * Pages a nested list of subjects through a ViewPager, one page per inner list, each page showing
 * its subjects in a three-column grid. instantiateItem inflates the page, builds a
 * SubjectItemAdapter over that page's list and attaches a tap listener that reads the bind state
 * stored by setBindState. A tap acts only when that state is "1": a subject with code "XinZeng"
 * opens CreateSubjectActivity, and any other opens TopicListActivity with its id, name and code.
 * Otherwise a "toastNoBind" event is posted on the default EventBus. setNewItems swaps the whole
 * list, and every page is rebuilt.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.ui.activity.CreateSubjectActivity
import com.selreto.student.mvp.ui.activity.TopicListActivity
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2

import org.greenrobot.eventbus.EventBus

class SubjectAdapter(var context: Context, var datas: List<List<SubjectBean>>) : PagerAdapter() {

    /**
     * Read when a tap happens, not when a page is built, so changing it takes effect on pages
     * already shown without rebuilding them.
     */
    private var bindState: String? = null

    fun setBindState(bindState: String?) {
        this.bindState = bindState
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity with the view is the
     * whole check.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun getCount(): Int {
        return datas.size
    }

    // Every page is built anew after notifyDataSetChanged, so changed subjects show on it.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    fun setNewItems(newItems: List<List<SubjectBean>>) {
        datas = newItems
        notifyDataSetChanged()
    }

    /**
     * The key is the view added in instantiateItem, so the cast holds and that view is detached
     * from the pager.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view = LayoutInflater.from(context).inflate(R.layout.item_subject, null)

        val subjectRecycler = view.findViewById<RecyclerView>(R.id.subjectRecycler)

        // Three columns per row, so a page with 7 subjects shows rows of 3, 3 and 1.
        val manager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        subjectRecycler.layoutManager = manager

        val itemAdapter = SubjectItemAdapter(context, datas[position])

        subjectRecycler.addOnItemTouchListener(
                RecyclerViewClickListener2(
                        context,
                        subjectRecycler,
                        object :
                                RecyclerViewClickListener2.OnItemClickListener {
                            // This position indexes the page's own grid, so getItem reads from
                            // this page's list, not from the pager's.
                            override fun onItemClick(view: View, position: Int) {
                                // Any value other than "1", null included, counts as unbound.
                                if (this@SubjectAdapter.bindState != "1") {
                                    //未绑定 提示前往绑定
                                    EventBus.getDefault().post(EventBusBean("toastNoBind", "fd", null, null, null))
                                } else {
                                    //已绑定
                                    val itemBean = itemAdapter.getItem(position)
                                    if (itemBean != null) {

                                        if ("XinZeng" == itemBean.subjectCode) {
                                            context.startActivity(Intent(context, CreateSubjectActivity::class.java))
                                        } else {
                                            TopicListActivity.startPage(context, itemBean.subjectId, itemBean.subjectName, itemBean.subjectCode)
                                        }
                                    }
                                }
                            }

                            override fun onItemLongClick(view: View, position: Int) {

                            }
                        }))
        subjectRecycler.adapter = itemAdapter

        container.addView(view)

        return view
    }
}
