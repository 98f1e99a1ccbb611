/*
 * Binds a teacher detail list made of rows of seven kinds, each registered to its own layout, and
 * convert chooses what to fill by the row's dataType. Rows 1 to 4 take their text and images from
 * the row itself, and rows 5 and 6 get no data. The header row 7 draws on the teacher data and
 * price string held by the adapter. Those two values are read only when the header binds, so
 * setDetailData and setCourseStr must run before it is bound or be followed by a refresh.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.TeacherDetailBean
import com.galnelin.base.mvp.ui.widget.FeedbackGridImage
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import de.hdodenhof.circleimageview.CircleImageView

class TeacherDetailAdapter(var context: Context, datas: MutableList<TeacherDetailBean>)
    : BaseMultiItemQuickAdapter<TeacherDetailBean, BaseViewHolder>(datas) {

    init {
        addItemType(1, R.layout.item_teacher_title)
        addItemType(2, R.layout.item_teacher_empty)
        addItemType(3, R.layout.item_teacher_content)
        addItemType(4, R.layout.item_teacher_honor)
        addItemType(5, R.layout.item_teacher_dot_line)
        addItemType(6, R.layout.item_teacher_line)
        addItemType(7, R.layout.item_teacher_header)
    }

    private var detailBean: CommonParseBean? = null

    fun setDetailData(detailBean: CommonParseBean?) {
        this.detailBean = detailBean
    }

    private var coursePriceStr: String? = null

    fun setCourseStr(coursePriceStr: String?) {
        this.coursePriceStr = coursePriceStr
    }

    override fun convert(helper: BaseViewHolder, item: TeacherDetailBean?) {
        item?.apply {
            when (dataType) {
                1 -> {
                    helper.setText(R.id.headTitle, title)
                }
                2 -> {
                    helper.setText(R.id.hintMsg, hintMsg)
                }
                3 -> {
                    helper.setText(R.id.time, start + "~" + end)
                    // The time view shows only when start is non-empty, since setGone(id, true)
                    // makes a view visible.
                    helper.setGone(R.id.time, !(start.isNullOrEmpty()))

                    helper.setText(R.id.title, title)
                    helper.setGone(R.id.title, !(title.isNullOrEmpty()))

                    helper.setText(R.id.content, content)
                }
                4 -> {
                    helper.setText(R.id.title, title)
                    if (imgs.isNullOrEmpty()) {
                    } else {
                        val gridImage: FeedbackGridImage = helper.getView(R.id.honorImages)
                        gridImage.setData(imgs)
                    }
                }
                7 -> {
                    // With no detail data set, the header's views are left as they are.
                    detailBean?.apply {

                        val imageKey: CircleImageView? = helper.getView(R.id.teacherImageKey)
                        ImageLoader.loadNoResize(context, getImageKeyUrl(), imageKey)

                        helper.setText(R.id.name, "$nickName(${getTeacherTypeStr()})")

                        helper.setText(R.id.coursePrice, coursePriceStr)

                        helper.setText(R.id.address, "$villageName" + "         距离老师" + getDistanceStr())

                        // Templates turn the values into text, so setText takes them as strings
                        // rather than as resource ids; a null shows as "null".
                        helper.setText(R.id.teachYear, "$teachYear")
                        helper.setText(R.id.studentsNum, "$studentsNum")
                        helper.setText(R.id.classesNum, "$classesNum")
                    }
                }
            }
        }
    }
}
