/*
 * Binds DynamicListBean entries for a RecyclerView. Three view types are registered, and only type
 * 1 rows are filled in by convert. Each type 1 row shows HTML content, a date, a sender picture
 * and name, and a second picture chosen by dynamicType. Placeholder rows display their layouts
 * unchanged.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.text.Html
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.mvp.module.DynamicListBean
import com.galnelin.base.utils.DateFormatUtil
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

class DynamicListAdapter(context: Context, datas: MutableList<DynamicListBean>) : BaseMultiItemQuickAdapter<DynamicListBean, BaseViewHolder>(datas) {

    init {
        addItemType(1, R.layout.item_dynamic_list)
        addItemType(2, R.layout.item_feedback_list_empty)
        addItemType(3, R.layout.item_feedback_no_more_data)
    }

    /**
     * convert passes this context to ImageLoader for the remote avatar and picture loads.
     */
    var context: Context = context
    override fun convert(helper: BaseViewHolder, item: DynamicListBean?) {
        item?.apply {
            if (item.itemType == 1) {
                // The HTML markup is rendered as styled text; null content shows as the literal
                // "null".
                helper.setText(R.id.dynamicContent, Html.fromHtml(item.dynamicContent.toString()))
                helper.setText(R.id.createDate, DateFormatUtil(Date(item.createTime)).formatFeedbackDate())
                val studentPic = helper.getView<ImageView>(R.id.studentPic)
                // The checks run in order: producer type "S" gets the shell icon, then the AI flag
                // "1" gets the AI icon, and any other row loads userAvatar from the server.
                if (item.producerUserType == "S") {
                    studentPic.setImageResource(R.drawable.icon_shell)
                } else if (item.producerUserIsAi == "1") {
                    studentPic.setImageResource(R.drawable.icon_ai)
                } else {
                    ImageLoader.loadNoResize(context, Constant.BASE_IMAGE_URL + item.userAvatar, studentPic)
                }
                helper.setText(R.id.studentName, if (item.dynamicType == "10") "晓方块" else item.nikeName.toString())
                // The flag is true only when dynamicType is 10, 30 or 40 with a non-empty picture
                // URL, or when it is 50. For example, type "20" gives false, and type "30" with an
                // empty URL also gives false.
                helper.setGone(R.id.btnRightIcon, !(item.problemPicUrl.isNullOrEmpty() || (item.dynamicType != "10" && item.dynamicType != "30" && item.dynamicType != "40")) || item.dynamicType == "50")
                val problemPicUrl = helper.getView<ImageView>(R.id.problemPicUrl)
                // Types 10, 30 and 40 load the full picture, and types 20, 50 and 60 get fixed
                // icons. Every other type asks the image server, through the x-oss-process query,
                // for a 200×200 WebP version.
                if (item.dynamicType == "10" || item.dynamicType == "30" || item.dynamicType == "40") {
                    ImageLoader.loadNoResize(context, Constant.BASE_IMAGE_URL + item.problemPicUrl, problemPicUrl, R.drawable.icon_delete_)
                } else if (item.dynamicType == "20") {
                    problemPicUrl.setImageResource(R.drawable.icon_unbind)
                } else if (item.dynamicType == "50") {
                    problemPicUrl.setImageResource(R.drawable.icon_export_file)
                } else if (item.dynamicType == "60") {
                    problemPicUrl.setImageResource(R.drawable.icon_auth)
                } else {
                    ImageLoader.loadNoResize(context, "${Constant.BASE_IMAGE_URL + item.problemPicUrl}?x-oss-process=image/resize,h_200,w_200,image/format,webp", problemPicUrl, R.drawable.icon_delete_)
                }
            }
        }
    }

}
