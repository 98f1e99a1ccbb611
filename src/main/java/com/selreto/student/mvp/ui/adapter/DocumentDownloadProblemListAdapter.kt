/*
 * Binds a mixed list of TopicListSplitSubjectBean rows for a RecyclerView using the
 * BaseMultiItemQuickAdapter base class. In init, each view type code is registered with a layout,
 * and the base class inflates the layout that matches each item's type before it calls convert.
 * Only rows whose itemTypes equals ITEM_DATA are filled in; rows of the other two types keep their
 * layouts as inflated. A data row shows subject and grade, a formatted creation date and a remote
 * image. It also shows two five-icon rating rows, one for mastery and one for difficulty, plus
 * text lines for wrong cause, knowledge points and comment count.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.mvp.module.TopicListSplitSubjectBean
import com.galnelin.base.utils.DateFormatUtil
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.Date

class DocumentDownloadProblemListAdapter(context: Context, datas: MutableList<TopicListSplitSubjectBean>) : BaseMultiItemQuickAdapter<TopicListSplitSubjectBean, BaseViewHolder>(datas) {

    /**
     * These are the view type codes handed to addItemType in init, so the type value on a row
     * decides which layout is inflated for it.
     */
    companion object {
        const val NO_MORE_DATE = 1
        const val NO_DATE = 2
        const val ITEM_DATA = 3
    }

    /**
     * Both fields are copied from the constructor arguments; convert uses context to load the row
     * image.
     */
    var context: Context
    var datas: MutableList<TopicListSplitSubjectBean>

    init {
        this.context = context
        this.datas = datas
        addItemType(ITEM_DATA, R.layout.item_document_download_problem_list)
        addItemType(NO_MORE_DATE, R.layout.item_no_more_data)
        addItemType(NO_DATE, R.layout.item_no_data)
    }

    override fun convert(helper: BaseViewHolder, item: TopicListSplitSubjectBean?) {
        // Null items and rows of either placeholder type skip every binding step below, so their
        // layouts show only their static content.
        if (item != null && item.itemTypes == ITEM_DATA) {
            // Subject and grade are joined with two spaces; if either field is null, toString()
            // renders it as the text "null".
            helper.setText(R.id.subjectName, "${item.subjectName.toString()}  ${item.grade.toString()}")
            // Date(Long) reads createTime as milliseconds since the epoch before the shared
            // formatter turns it into display text.
            helper.setText(R.id.createDate, DateFormatUtil(Date(item.createTime)).formatFeedbackDate())
            // The URL is built by plain concatenation, so fileKey must be a path relative to
            // BASE_IMAGE_URL; a null key ends the URL with "null".
            val uri = Constant.BASE_IMAGE_URL + item.fileKey
            ImageLoader.load(context, uri, helper.getView<ImageView>(R.id.fileImg))
            // Mastery is drawn as five icons: a value n from 1 to 5 lights the first n and greys
            // the rest, so 3 gives icons 1–3 lit and 4–5 gray. Any other value, such as 0, a
            // negative number or 6, greys all five. Every branch sets all five icons because row
            // views are recycled, and an icon left unset would keep the state of whatever row used
            // the view before.
            when (item.mastery) {
                1 -> {
                    helper.setImageResource(R.id.mastery1, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery2, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery3, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery4, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery5, R.drawable.icon_mastery_gray)
                }
                2 -> {
                    helper.setImageResource(R.id.mastery1, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery2, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery3, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery4, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery5, R.drawable.icon_mastery_gray)
                }
                3 -> {
                    helper.setImageResource(R.id.mastery1, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery2, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery3, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery4, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery5, R.drawable.icon_mastery_gray)
                }
                4 -> {
                    helper.setImageResource(R.id.mastery1, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery2, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery3, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery4, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery5, R.drawable.icon_mastery_gray)
                }
                5 -> {
                    helper.setImageResource(R.id.mastery1, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery2, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery3, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery4, R.drawable.icon_mastery)
                    helper.setImageResource(R.id.mastery5, R.drawable.icon_mastery)
                }
                else -> {
                    helper.setImageResource(R.id.mastery1, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery2, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery3, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery4, R.drawable.icon_mastery_gray)
                    helper.setImageResource(R.id.mastery5, R.drawable.icon_mastery_gray)
                }
            }
            // Difficulty uses the same scheme with its own drawables; for example, 5 lights all
            // five icons, while 0 or 7 falls to else and shows all five gray.
            when (item.difficulty) {
                1 -> {
                    helper.setImageResource(R.id.difficulty1, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty2, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty3, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty4, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty5, R.drawable.icon_difficulty_gray)
                }
                2 -> {
                    helper.setImageResource(R.id.difficulty1, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty2, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty3, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty4, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty5, R.drawable.icon_difficulty_gray)
                }
                3 -> {
                    helper.setImageResource(R.id.difficulty1, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty2, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty3, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty4, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty5, R.drawable.icon_difficulty_gray)
                }
                4 -> {
                    helper.setImageResource(R.id.difficulty1, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty2, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty3, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty4, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty5, R.drawable.icon_difficulty_gray)
                }
                5 -> {
                    helper.setImageResource(R.id.difficulty1, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty2, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty3, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty4, R.drawable.icon_difficulty)
                    helper.setImageResource(R.id.difficulty5, R.drawable.icon_difficulty)
                }
                else -> {
                    helper.setImageResource(R.id.difficulty1, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty2, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty3, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty4, R.drawable.icon_difficulty_gray)
                    helper.setImageResource(R.id.difficulty5, R.drawable.icon_difficulty_gray)
                }
            }
            // A fixed label comes first, then the raw field text; a null field shows as "null"
            // after the label.
            helper.setText(R.id.tvWrongCauseList, "归错因：${item.wrongCause.toString()}")
            helper.setText(R.id.tvKnowledgeList, "知识点：${item.knowledgeStr.toString()}")
            // The count goes through a string template because passing an Int to setText would
            // select the overload that treats it as a string resource id.
            helper.setText(R.id.tvCommentNums, "${item.commentNums}")
        }
    }
}
