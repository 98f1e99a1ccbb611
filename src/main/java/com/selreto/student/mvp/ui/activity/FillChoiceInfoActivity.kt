/*
 * Presents a single-choice list for one profile field, chosen by the "tags" extra, and reports the
 * tapped entry over EventBus before closing. initData builds the adapter first, then wires the tap
 * listener that posts the event, and finally fills the adapter with the fixed options for that
 * tag.
 */
package com.selreto.student.mvp.ui.activity

import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.selreto.student.R
import com.selreto.student.mvp.module.FillChoiceBean
import com.selreto.student.mvp.ui.adapter.FillChoiceInfoAdapter
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import kotlinx.android.synthetic.main.activity_choice_fill_info.*
import org.greenrobot.eventbus.EventBus

class FillChoiceInfoActivity : ParentBaseMvpActivity() {

    private var mAdapter: FillChoiceInfoAdapter? = null
    /**
     * Selects which option set is shown and is also sent as the event's first field, so the
     * receiver can tell which field the choice belongs to.
     */
    var tags:String? = null
    var value:String? = null

    override fun initData() {
        titleText="基本信息"
        mode=MODE_LEFT_CENTER

        value=intent.getStringExtra("value")
        tags=intent.getStringExtra("tags")

        mAdapter= FillChoiceInfoAdapter(this@FillChoiceInfoActivity)

        choiceRecycler?.apply {
            layoutManager=LinearLayoutManager(context)
            addItemDecoration(RecyclerViewItemDecoration(context,RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,1,Color.parseColor("#EBEBEB")))
            addOnItemTouchListener(RecyclerViewClickListener2(context,
                    choiceRecycler, object : RecyclerViewClickListener2.OnItemClickListener {
                override fun onItemClick(view: View, pos: Int) {
                    // If getItem yields null, nothing is posted and the screen stays open.
                    // Otherwise the event carries the item's key and value joined by a comma, and
                    // finish runs only after the post.
                    mAdapter?.getItem(pos)?.let {
                        var eventBusBean= EventBusBean(tags,"${it.key},${it.value}",null,null,null)
                        EventBus.getDefault().post(eventBusBean)
                        finish()
                    }
                }
                override fun onItemLongClick(view: View, pos: Int) {
                }
            }))
            adapter=mAdapter
        }

        // "sex" gives two entries and "grade" gives twelve, with codes "1" to "12" in order. Any
        // other or missing tag leaves the list empty, so there is nothing to tap.
        var list: MutableList<FillChoiceBean> = ArrayList()
        if ("sex"==tags){
            list.add(FillChoiceBean("男","M"))
            list.add(FillChoiceBean("女","F"))
        }else if ("grade"==tags){
            list.add(FillChoiceBean("小学一年级","1"))
            list.add(FillChoiceBean("小学二年级","2"))
            list.add(FillChoiceBean("小学三年级","3"))
            list.add(FillChoiceBean("小学四年级","4"))
            list.add(FillChoiceBean("小学五年级","5"))
            list.add(FillChoiceBean("小学六年级","6"))
            list.add(FillChoiceBean("初中一年级","7"))
            list.add(FillChoiceBean("初中二年级","8"))
            list.add(FillChoiceBean("初中三年级","9"))
            list.add(FillChoiceBean("高中一年级","10"))
            list.add(FillChoiceBean("高中二年级","11"))
            list.add(FillChoiceBean("高中三年级","12"))
        }
        mAdapter?.setNewData(list)
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_choice_fill_info
    }
}
