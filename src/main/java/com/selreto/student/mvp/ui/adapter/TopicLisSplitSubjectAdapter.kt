/*
 * Binds each problem entry of a list into a card showing subject and grade, creation time, a
 * remote image, star rows for mastery and difficulty, wrong cause, knowledge points and comment
 * count. The two other item types get only their fixed layouts. One shared isEdit flag, switched
 * through setEdit, decides whether a card shows its selection icon or its delete button, and
 * whether tapping the image toggles selection or opens ProblemDetailActivity. The adapter never
 * removes rows or counts selections itself: delete requests and selection changes go out as
 * EventBus events tagged by strings, so some subscriber must act on them. Navigation extras come
 * from TopicListSplitSubjectFragment's class-level filter fields, read at tap time rather than
 * bind time.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.mvp.module.TopicListSplitSubjectBean
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.selreto.student.mvp.ui.fragment.TopicListSplitSubjectFragment
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.DateFormatUtil
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import org.greenrobot.eventbus.EventBus
import java.util.Date

// 按学科拆分的错难题列表Adapter
class TopicLisSplitSubjectAdapter(
    var context: Context,
    var datas: List<TopicListSplitSubjectBean>
) :
    BaseMultiItemQuickAdapter<TopicListSplitSubjectBean, BaseViewHolder>(datas) {


    /**
     * Edit mode for the whole list, not per row. convert reads it to pick which controls are
     * visible, and the image click listener reads it again at tap time, so a mode change affects
     * taps at once but affects visibility only after a rebind.
     */
    private var isEdit = false;

    /**
     * Values compared against each bean's itemTypes. They must stay distinct and match what the
     * beans report, because both layout choice and the binding guard in convert depend on them.
     */
    companion object {
        const val NO_MORE_DATE = 0x01
        const val NO_DATE = 0x02
        const val ITEM_DATA = 0x03
    }

    /**
     * Registers one layout per item type, so the base adapter inflates
     * item_topic_list_split_subject for ITEM_DATA rows and the two placeholder layouts for the
     * other types.
     */
    init {
        addItemType(ITEM_DATA, R.layout.item_topic_list_split_subject)
        addItemType(NO_MORE_DATE, R.layout.item_no_more_data)
        addItemType(NO_DATE, R.layout.item_no_data)
    }

    /**
     * Fills views only for ITEM_DATA rows. A null item or either placeholder type falls through
     * untouched, so those layouts show whatever they declare statically.
     */
    override fun convert(helper: BaseViewHolder, item: TopicListSplitSubjectBean?) {
        if (item != null && item.itemTypes == ITEM_DATA) {
            // Captured once at bind time. The delete dialog and both navigation listeners close
            // over this value, so each keeps the id of the row it was bound for.
            val securityId = item.securityId
            val subjectName = item.subjectName
            val subjectGrade = item.grade
            helper.setText(R.id.subjectName, "$subjectName  $subjectGrade")

            // 删除前弹窗确认
            helper.getView<View>(R.id.btnDelete)!!.setOnClickListener {
                // The confirm dialog only posts an event. Cancelling or dismissing does nothing,
                // and even on confirm the row stays in datas until a subscriber of the delete tag
                // updates the list.
                XPopup.Builder(context).asConfirm(
                    "温馨提示", "该错难题图片删除后将无法恢复哦！",
                    "取消", "确定",
                    object : OnConfirmListener {
                        override fun onConfirm() {
                            // The id is sent as a string under the tag
                            // "deleteTopicListSplitSubjectItem". Any handler must match this exact
                            // tag text.
                            EventBus.getDefault().post(
                                EventBusBean(
                                    "deleteTopicListSplitSubjectItem",
                                    securityId.toString(),
                                    null, null, null
                                )
                            )
                        }
                    }, null, false
                ).show()
            }

            // In this BaseViewHolder, setGone shows the view when the flag is true and uses GONE
            // otherwise, so the selection icon exists only in edit mode.
            helper.setGone(R.id.ivDelete, isEdit)
            // Reapplied on every bind because views are recycled. Without it, a reused card could
            // show the previous row's selected state.
            helper.setImageResource(
                R.id.ivDelete,
                if (item.selected) R.drawable.icon_delete_selected
                else R.drawable.icon_delete_normal
            )

            // Tapping the icon area flips the row's selected flag in place, and the icon is
            // redrawn immediately rather than through a rebind.
            helper.getView<View>(R.id.deleteIconLayout)!!.setOnClickListener {
                // Looks the bean up by the holder's current adapter position at click time, not by
                // the captured item. It toggles the same flag that the image listener toggles
                // through its captured item.
                data[helper.adapterPosition].selected =
                    !data[helper.adapterPosition].selected
                helper.setImageResource(
                    R.id.ivDelete,
                    if (data[helper.adapterPosition].selected) R.drawable.icon_delete_selected
                    else R.drawable.icon_delete_normal
                )
                // Carries no payload. It only tells subscribers that some selection changed, so
                // they must recompute anything derived from the selected flags themselves.
                EventBus.getDefault().post(EventBusBean("refreshTvSelectedLabel", "", null, null, null))
            }

            // Opens the detail screen from the comment-count area with the same id and filter
            // extras as the image tap, plus a scrollTo extra.
            helper.getView<View>(R.id.CommentNumsLayout)!!.setOnClickListener {
                val intent = Intent(context, ProblemDetailActivity::class.java)
                intent.putExtra("id", securityId.toString())
                // The filter values are read when the tap happens. Changes made in the fragment
                // after this row was bound still reach the detail screen.
                intent.putExtra("gradeParam", TopicListSplitSubjectFragment.gradeParam)
                intent.putExtra(
                    "wrongCauseParam",
                    TopicListSplitSubjectFragment.wrongCauseParam
                )
                intent.putExtra(
                    "beginDateParam",
                    TopicListSplitSubjectFragment.beginDateParam
                )
                intent.putExtra(
                    "endDateParam",
                    TopicListSplitSubjectFragment.endDateParam
                )
                intent.putExtra(
                    "masteryListParam",
                    TopicListSplitSubjectFragment.masteryListParam
                )
                intent.putExtra(
                    "difficultyListParam",
                    TopicListSplitSubjectFragment.difficultyListParam
                )
                intent.putExtra(
                    "remarkParam",
                    TopicListSplitSubjectFragment.remarkParam
                )
                intent.putExtra(
                    "knowledgeIdListParam",
                    TopicListSplitSubjectFragment.knowledgeIdListParam
                )
                // The scrollTo extra with 199 is the only extra that separates this path from the
                // image-tap path.
                intent.putExtra(
                    "scrollTo",
                    199
                )
                // Uses the constructor's context directly to start the activity.
                context!!.startActivity(intent)
            }

            // problemType 为 "0" 时隐藏标签
            helper.setGone(R.id.iconTag, item.problemType != "0")

            // Builds a Date from createTime and lets DateFormatUtil.formatFeedbackDate produce the
            // display text.
            val date = Date(item.createTime)
            val dateFormatUtil = DateFormatUtil(date)
            helper.setText(R.id.createTime, dateFormatUtil.formatFeedbackDate())
            val fileImg = helper.getView<ImageView>(R.id.fileImg)
            // The image URL is plain concatenation of the base address and the row's fileKey, with
            // no separator added here, so fileKey must already fit after BASE_IMAGE_URL.
            val resourcePath = Constant.BASE_IMAGE_URL + item.fileKey
            ImageLoader.load(context!!, resourcePath, fileImg)
            // INVISIBLE rather than GONE keeps the button's space in the layout while it is
            // hidden. The card's geometry then does not shift when edit mode toggles, even though
            // ivDelete appears and disappears at the same time.
            helper.getView<View>(R.id.btnDelete)!!.visibility =
                if (isEdit) View.INVISIBLE else View.VISIBLE
            // 图片的点击事件
            helper.getView<View>(R.id.fileImg)!!.setOnClickListener {
                // The inner type check repeats the guard from convert. It uses the captured item,
                // which refers to the same bean object as data[position] for this binding.
                if (item.itemTypes == ITEM_DATA) {
                    if (isEdit) {
                        // In edit mode the image acts as a second selection toggle. Selection
                        // flips, the icon updates, and the same refresh event is posted as from
                        // the icon area.
                        if (item?.selected!!) {
                            item.selected = false
                        } else {
                            item.selected = true
                        }
                        helper.setImageResource(
                            R.id.ivDelete,
                            if (item.selected) R.drawable.icon_delete_selected
                            else R.drawable.icon_delete_normal
                        )
                        EventBus.getDefault().post(
                            EventBusBean(
                                "refreshTvSelectedLabel",
                                "",
                                null, null, null
                            )
                        )
                    } else {
                        // In normal mode an event with a fixed literal payload is posted first,
                        // then the detail screen opens. Subscribers receive it before the activity
                        // starts.
                        EventBus.getDefault().post(
                            EventBusBean(
                                "saveProblemSubjectId",
                                "hhhhh",
                                null, null, null
                            )
                        )
                        // Same extras as the comment-count path, except scrollTo. Any new filter
                        // added there must be added here as well to keep both entry points in
                        // step.
                        val intent = Intent(context, ProblemDetailActivity::class.java)
                        intent.putExtra("id", securityId.toString())
                        intent.putExtra("gradeParam", TopicListSplitSubjectFragment.gradeParam)
                        intent.putExtra(
                            "wrongCauseParam",
                            TopicListSplitSubjectFragment.wrongCauseParam
                        )
                        intent.putExtra(
                            "beginDateParam",
                            TopicListSplitSubjectFragment.beginDateParam
                        )
                        intent.putExtra(
                            "endDateParam",
                            TopicListSplitSubjectFragment.endDateParam
                        )
                        intent.putExtra(
                            "masteryListParam",
                            TopicListSplitSubjectFragment.masteryListParam
                        )
                        intent.putExtra(
                            "difficultyListParam",
                            TopicListSplitSubjectFragment.difficultyListParam
                        )
                        intent.putExtra(
                            "remarkParam",
                            TopicListSplitSubjectFragment.remarkParam
                        )
                        intent.putExtra(
                            "knowledgeIdListParam",
                            TopicListSplitSubjectFragment.knowledgeIdListParam
                        )
                        context!!.startActivity(intent)
                    }
                }
            }
            // 熟悉度
            when (item.mastery) {
                // A mastery of n from 1 to 5 lights the first n stars and greys the rest. For
                // example, 3 sets stars 1, 2 and 3 to icon_mastery and stars 4 and 5 to
                // icon_mastery_gray. Every branch sets all five stars, so a recycled card never
                // keeps stars from another row.
                1 -> {
                    helper.setImageResource(
                        R.id.masteryStar1,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar2,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar3,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar4,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar5,
                        R.drawable.icon_mastery_gray
                    )
                }
                2 -> {
                    helper.setImageResource(
                        R.id.masteryStar1,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar2,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar3,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar4,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar5,
                        R.drawable.icon_mastery_gray
                    )
                }
                3 -> {
                    helper.setImageResource(
                        R.id.masteryStar1,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar2,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar3,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar4,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar5,
                        R.drawable.icon_mastery_gray
                    )
                }
                4 -> {
                    helper.setImageResource(
                        R.id.masteryStar1,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar2,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar3,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar4,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar5,
                        R.drawable.icon_mastery_gray
                    )
                }
                5 -> {
                    helper.setImageResource(
                        R.id.masteryStar1,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar2,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar3,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar4,
                        R.drawable.icon_mastery
                    )
                    helper.setImageResource(
                        R.id.masteryStar5,
                        R.drawable.icon_mastery
                    )
                }
                else -> {
                    // Any value outside 1 to 5, such as 0, a negative or 6, greys all five mastery
                    // stars.
                    helper.setImageResource(
                        R.id.masteryStar1,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar2,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar3,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar4,
                        R.drawable.icon_mastery_gray
                    )
                    helper.setImageResource(
                        R.id.masteryStar5,
                        R.drawable.icon_mastery_gray
                    )
                }
            }
            // 难度
            when (item.difficulty) {
                // Difficulty follows the same n-of-five rule as mastery, using the difficulty
                // drawables. For example, 2 lights stars 1 and 2 and greys stars 3, 4 and 5.
                1 -> {
                    helper.setImageResource(
                        R.id.difficultyStar1,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar2,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar3,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar4,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar5,
                        R.drawable.icon_difficulty_gray
                    )
                }
                2 -> {
                    helper.setImageResource(
                        R.id.difficultyStar1,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar2,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar3,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar4,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar5,
                        R.drawable.icon_difficulty_gray
                    )
                }
                3 -> {
                    helper.setImageResource(
                        R.id.difficultyStar1,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar2,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar3,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar4,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar5,
                        R.drawable.icon_difficulty_gray
                    )
                }
                4 -> {
                    helper.setImageResource(
                        R.id.difficultyStar1,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar2,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar3,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar4,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar5,
                        R.drawable.icon_difficulty_gray
                    )
                }
                5 -> {
                    helper.setImageResource(
                        R.id.difficultyStar1,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar2,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar3,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar4,
                        R.drawable.icon_difficulty
                    )
                    helper.setImageResource(
                        R.id.difficultyStar5,
                        R.drawable.icon_difficulty
                    )
                }
                else -> {
                    // Values outside 1 to 5 grey all five difficulty stars.
                    helper.setImageResource(
                        R.id.difficultyStar1,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar2,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar3,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar4,
                        R.drawable.icon_difficulty_gray
                    )
                    helper.setImageResource(
                        R.id.difficultyStar5,
                        R.drawable.icon_difficulty_gray
                    )
                }
            }
            // 错因
            helper.setText(
                R.id.tvWrongReasonList,
                "归错因：${item.wrongCause}"
            )
            // 知识点
            helper.setText(
                R.id.tvKnowledgeList,
                "知识点：${item.knowledgeStr}"
            )
            // 评论数
            helper.setText(
                R.id.tvCommentNums,
                item.commentNums.toString()
            )
        }
    }

    // 设置编辑状态
    fun setEdit(flag: Boolean) {
        // The only place the flag changes. Callers switch modes here rather than touching isEdit.
        isEdit = flag
        // A full rebind is needed because visibility of ivDelete and btnDelete is applied only
        // inside convert. Without it, already-bound cards would keep the old mode's controls while
        // taps already follow the new mode.
        notifyDataSetChanged()
    }

    // 获取状态
    fun getEditState(): Boolean {
        // Lets callers read the current mode, for example to toggle it by passing the negation
        // back to setEdit.
        return isEdit
    }

}
