/*
 * Binds parent and sub topic rows, plus no-more-data, no-data and separator rows; content and a
 * click listener are set only on data rows. A data row shows a parent or sub tag icon, a split
 * count for parents, an optional time header, and the image at the base image URL plus its file
 * key. setEdit holds two flags shared by every row: whether selection mode is on, and whether sub
 * rows or parent rows are the selectable ones. Outside selection mode, a click posts an EventBus
 * event for a further split instead of acting here.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.mvp.module.TopicListSplitBean
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.DateFormatUtil
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

import org.greenrobot.eventbus.EventBus

class TopicListSplitAdapter(
    var context: Context,
    var datas: List<TopicListSplitBean>
) : BaseMultiItemQuickAdapter<TopicListSplitBean, BaseViewHolder>(datas) {

    init {
        addItemType(ITEM_DATA, R.layout.item_topic_list_split)
        addItemType(NO_MORE_DATE, R.layout.item_no_more_data)
        addItemType(NO_DATE, R.layout.item_no_data)
        addItemType(ITEM_SPLIT_LINE, R.layout.item_topic_list_split_line)
    }

    private var isEdit: Boolean = false
    /**
     * Chooses which kind of row is selectable in edit mode: true for sub rows, false for parent
     * rows.
     */
    private var isSubEdit: Boolean = false

    override fun convert(helper: BaseViewHolder, item: TopicListSplitBean?) {
        if (item != null && item.itemTypes == ITEM_DATA) {
            helper.setGone(R.id.iconDelete, isEdit)

            // Only a positive resource id is applied; 0 or less leaves the current background in
            // place.
            if(item.backgroundResourceId>0) {
                helper.setBackgroundRes(R.id.itemLayout, item.backgroundResourceId)
            }

            helper.setImageResource(R.id.iconTag, if(item.isSub){
                R.drawable.ico_problem_sub
            }else{
                R.drawable.ico_problem_parent
            })

            // The second argument of setGone is the visible flag, so the split count shows only on
            // parent rows, built from splitCount such as 2.
            helper.setGone(R.id.tvSplitCount, !item.isSub)
            helper.setText(R.id.tvSplitCount, "已拆"+item.splitCount+"次")
            // The delete icon shows only in edit mode, and only on rows whose isSub equals
            // isSubEdit.
            helper.setGone(R.id.iconDelete, isEdit&&(isSubEdit==item.isSub))

            // Example: with isEdit true and isSubEdit true, a parent row is dimmed to 0.4 while a
            // sub row stays at 1.0; outside edit mode every row is fully opaque.
            if(isEdit){
                helper.setAlpha(R.id.fileImg, if(isEdit&&(isSubEdit==item.isSub)) 1.0f else 0.4f)
            }else{
                helper.setAlpha(R.id.fileImg, 1.0f)
            }

            helper.setImageResource(
                R.id.iconDelete, if (item.selected)
                    R.drawable.icon_delete_selected
                else
                    R.drawable.icon_delete_normal
            )

            helper.getView<View>(R.id.deleteIconLayout).setOnClickListener {
                if (isEdit) {
                    // Toggles selected on the row at the current adapter position and updates its
                    // icon without rebinding.
                    data[helper.adapterPosition].selected =
                        !data[helper.adapterPosition].selected
                    helper.setImageResource(
                        R.id.iconDelete, if (data[helper.adapterPosition].selected)
                            R.drawable.icon_delete_selected
                        else
                            R.drawable.icon_delete_normal
                    )
                } else {
                    //进入二次拆分页面
                    var event = EventBusBean(
                        "TopicListSplitGotoProblemSplitActivity22",
                        item.securityId,
                        item.fileKey,
                        if(item.isSub){"1"}else{"0"},
                        null
                    )

                    // Alongside the row's id and file key, the fourth field carries "1" for a sub
                    // row and "0" for a parent row.
                    EventBus.getDefault().post(event)
                }
            }

            helper.setText(
                R.id.tvTime,
                DateFormatUtil(Date(item.createTime)).formatFeedbackDate()
            )

            // The time header shows only when showHeader is true.
            helper.setGone(R.id.tvTime, item.showHeader)

            // context is non-null here, so the image loads for every data row.
            ImageLoader.load(
                context,
                Constant.BASE_IMAGE_URL + item.fileKey,
                helper.getView<ImageView>(R.id.fileImg)
            )

        }

    }

    /**
     * Both flags change together, and the full rebind reapplies icon visibility, dimming and click
     * behaviour on every row.
     */
    fun setEdit(isEdit: Boolean, isSubEdit:Boolean) {
        this.isEdit = isEdit
        this.isSubEdit = isSubEdit
        notifyDataSetChanged()
    }

    companion object {
        const val NO_MORE_DATE = 1
        const val NO_DATE = 2
        const val ITEM_DATA = 3
        const val ITEM_SPLIT_LINE = 4
    }


}
