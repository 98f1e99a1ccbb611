/*
 * Binds one grid cell per SubjectBean: a label of name and problem count, and an icon picked from
 * subjectIcon. Counts above 99 are capped to "99+". The subject named "未整理" gets its count in
 * colour #D10505, and the one named "新增" shows no count. An icon code containing "customizeIcon"
 * is loaded as a remote image into subject_Icon2. Any other code is matched exactly against a
 * fixed list of drawables shown in subject_Icon, and only one of the two views is visible per
 * cell.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.api.SubjectBean
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SubjectItemAdapter(var context: Context,
                         datas: List<SubjectBean>) :
        BaseQuickAdapter<SubjectBean, BaseViewHolder>(R.layout.item_subject_recycler_item, datas) {


    override fun convert(helper: BaseViewHolder, item: SubjectBean?) {
        if (item != null) {
            val questionNum = item.problemCount!!

            // Caps the shown count: 150 becomes "99+", while 99 stays "99" and 42 stays "42".
            var newQuestionNum: String = if (questionNum > 99)
                99.toString() + "+"
            else
                questionNum.toString()

            // Only this name gets a coloured count, done with a span over the text after the
            // slash.
            if ("未整理" == item.subjectName) {
                val label = "${item.subjectName}/$newQuestionNum"
                val builder = SpannableString(label)
                // The span starts at the prefix length: for "未整理/99+" the prefix "未整理/" is 4
                // characters, so characters 4 to 7, "99+", are coloured.
                val prefix = item.subjectName.toString() + "/"
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#D10505")), prefix.length, label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                helper.setText(R.id.subjectName, builder)
            } else if ("新增" == item.subjectName) {
                // Shows the name alone, with no count.
                helper.setText(R.id.subjectName, "${item.subjectName}")
            } else {
                helper.setText(R.id.subjectName, "${item.subjectName}" + "/" + newQuestionNum)
            }

            // Stays 0 when subjectIcon matches none of the codes below.
            var iconRes = 0

            var icon: String? = item.subjectIcon

            // A remote icon path is recognised by containing "customizeIcon" anywhere in it; a
            // null code falls to the drawable branch.
            if (icon != null && icon.contains("customizeIcon")) { //自定义图标

                // The stored path is appended to Constant.BASE_IMAGE_URL, with a query asking for
                // an 80 by 80 fill-resized image.
                val url: String = Constant.BASE_IMAGE_URL + icon + "?x-oss-process=image/resize,m_fill,w_80,h_80"
                ImageLoader.loadNoResize(context, url, helper.getView(R.id.subject_Icon2))

                // setGone(id, true) makes a view visible and false hides it, so this shows the
                // remote-image view and hides the drawable one; the else branch does the reverse.
                helper.setGone(R.id.subject_Icon, false)
                helper.setGone(R.id.subject_Icon2, true)
            } else {
                helper.setGone(R.id.subject_Icon, true)
                helper.setGone(R.id.subject_Icon2, false)
                // Codes are compared exactly, so "icon-custom-" and "icon-custom-1" are separate
                // entries, and a code with extra characters matches nothing.
                when (item.subjectIcon) {

                    "icon-custom-" -> {
                        iconRes = R.drawable.icon_custom
                    }
                    "icon-not-" -> {
                        iconRes = R.drawable.fang_icon_not
                    }
                    "createSubject" -> { //新增科目
                        iconRes = R.drawable.fang_add
                    }
                    "icon-custom-1" -> {
                        iconRes = R.drawable.icon_custom_1
                    }
                    "icon-custom-2" -> {
                        iconRes = R.drawable.icon_custom_2
                    }
                    "icon-custom-3" -> {
                        iconRes = R.drawable.icon_custom_3
                    }
                    "icon-custom-4" -> {
                        iconRes = R.drawable.icon_custom_4
                    }
                    "icon-custom-5" -> {
                        iconRes = R.drawable.icon_custom_5
                    }
                    "icon-custom-6" -> {
                        iconRes = R.drawable.icon_custom_6
                    }
                    "icon-custom-7" -> {
                        iconRes = R.drawable.icon_custom_7
                    }
                    "icon-language-" -> { //语文颜色
                        iconRes = R.drawable.fang_yuwen
                    }
                    "icon-mathematics-" -> {    //数学颜色
                        iconRes = R.drawable.fang_shuxue
                    }
                    "icon-en-" -> {   //英语
                        iconRes = R.drawable.fang_english
                    }
                    "icon-physics-" -> {  //物理
                        iconRes = R.drawable.fang_wuli
                    }
                    "icon-chemistry-" -> { //化学
                        iconRes = R.drawable.fang_huaxue
                    }
                    "icon-biology-" -> { //生物
                        iconRes = R.drawable.fang_shengwu
                    }
                    "icon-geography-" -> { //地理
                        iconRes = R.drawable.fang_dili
                    }
                    "icon-history-" -> { //历史
                        iconRes = R.drawable.fang_history
                    }
                    "icon-politics-" -> { //政治
                        iconRes = R.drawable.fang_zhengzhi
                    }
                    "icon-xiangce" -> { //相册
                        iconRes = R.drawable.fang_xiangce
                    }
                    "icon-aihao" -> { //爱好
                        iconRes = R.drawable.fang_aihao
                    }
                    "icon-bianzu1" -> { //拆题
                        iconRes = R.drawable.icon_chaiti
                    }
                    "icon-zhifeiji" -> { //智囊团
                        iconRes = R.drawable.icon_zhitiao
                    }
                    "icon-mathematical-" -> { //奥数
                        iconRes = R.drawable.fang_aoshu
                    }
                }

                // Runs for every cell in this branch, so a recycled view's icon is replaced each
                // time it is bound.
                helper.setImageResource(R.id.subject_Icon, iconRes)
            }
        }
    }
}
