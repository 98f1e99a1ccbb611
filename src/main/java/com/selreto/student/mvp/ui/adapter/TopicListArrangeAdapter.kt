/*
 * Binds a list of topic rows with three view types. Only data rows get content and listeners; the
 * no-more-data and no-data rows just show their layouts. Each data row shows a formatted time and
 * an image loaded from the base image URL plus the row's file key. Clicks do not act directly: a
 * delete or an open-split request is posted on the default EventBus for a subscriber to handle.
 * setEdit switches every row between selection mode and normal mode by rebinding the whole list.
 */
package com.selreto.student.mvp.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.mvp.module.TopicListArrangeBean
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.DateFormatUtil
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup

import java.util.Date

import org.greenrobot.eventbus.EventBus

class TopicListArrangeAdapter(
    var context: Activity?,
    var datas: List<TopicListArrangeBean>
) : BaseMultiItemQuickAdapter<TopicListArrangeBean, BaseViewHolder>(datas) {

    /**
     * Shared by all rows and read both at bind time and at click time; only setEdit writes it, and
     * setEdit rebinds the list.
     */
    private var isEdit: Boolean = false

    init {
        addItemType(ITEM_DATA, R.layout.item_topic_list_arrange)
        addItemType(NO_MORE_DATE, R.layout.item_no_more_data)
        addItemType(NO_DATE, R.layout.item_no_data)

    }

    /**
     * Rows whose item is null or whose type is not ITEM_DATA are left as inflated. Listeners are
     * set again on each bind, replacing those left on the recycled view by its previous row.
     */
    override fun convert(helper: BaseViewHolder, item: TopicListArrangeBean?) {
        if (item != null && item.itemTypes == ITEM_DATA) {
            val securityId = item.securityId

            // The event is posted only after the user confirms in the dialog; the id is sent as a
            // string under the deleteTopicListArrangeItem tag.
            helper.getView<View>(R.id.deleteIcon).setOnClickListener {
                XPopup.Builder(context)
                    .asConfirm("温馨提示", "该错难题图片删除后将无法恢复哦！", "取消", "确定",
                        {
                            // 确定按键
                            EventBus.getDefault().post(
                                EventBusBean(
                                    "deleteTopicListArrangeItem",
                                    securityId.toString(),
                                    null,
                                    null,
                                    null
                                )
                            )
                        }, null, false
                    )
                    .show()
            }

            helper.setVisible(R.id.iconDelete, isEdit)
            helper.setImageResource(
                R.id.iconDelete, if (item.selected)
                    R.drawable.icon_delete_selected
                else
                    R.drawable.icon_delete_normal
            )

            helper.getView<View>(R.id.deleteIconLayout).setOnClickListener {
                if (isEdit) {
                    // Looks up the row by its adapter position at click time and toggles selected
                    // in the backing list, then sets the icon directly instead of rebinding.
                    data[helper.adapterPosition].selected =
                        !data[helper.adapterPosition].selected
                    helper.setImageResource(
                        R.id.iconDelete, if (data[helper.adapterPosition].selected)
                            R.drawable.icon_delete_selected
                        else
                            R.drawable.icon_delete_normal
                    )
                } else {
                    // Outside edit mode, a row with a null or empty file key cannot be split, so a
                    // toast is shown and no event is posted.
                    if (item.fileKey.isNullOrEmpty()) {
                        context?.showToast("错难题图片不存在无法拆分")

                    } else {
                        EventBus.getDefault().post(
                            EventBusBean(
                                "topicListArrangeAdapterGoToProblemSplit",
                                securityId,
                                item.fileKey,
                                null,
                                null
                            )
                        )
                    }
                }
            }

            // Date takes createTime as epoch milliseconds.
            helper.setText(
                R.id.tvTime,
                DateFormatUtil(Date(item.createTime)).formatFeedbackDate()
            )

            // With a null context no image is loaded, and the view keeps whatever it showed
            // before.
            context?.let {
                ImageLoader.load(
                    it,
                    Constant.BASE_IMAGE_URL + item.fileKey,
                    helper.getView<ImageView>(R.id.fileImg)
                )
            }

        }

    }

    /**
     * A full rebind updates the icon visibility and click behaviour of every visible row.
     */
    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
        notifyDataSetChanged()
    }

    /**
     * These are the item type keys registered in init; each bean's itemTypes must be one of them
     * to pick its layout.
     */
    companion object {
        const val NO_MORE_DATE = 1
        const val NO_DATE = 2
        const val ITEM_DATA = 3
    }


}
