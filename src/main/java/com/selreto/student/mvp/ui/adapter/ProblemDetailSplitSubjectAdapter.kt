/*
 * Binds each subject to one text view whose color and background show its state: a selected
 * subject gets blue text and the selected background, an unselected one with subjectCode "JIAHAO"
 * gets green text, and any other unselected one gets grey text.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProblemDetailSplitSubjectAdapter :
    BaseQuickAdapter<SubjectBean, BaseViewHolder>(R.layout.item_problem_detail_split_subject) {
    override fun convert(helper: BaseViewHolder, item: SubjectBean?) {
        if (item != null) {
            helper.setText(R.id.subjectName, item.subjectName)
            helper.setTextColor(
                R.id.subjectName,
                if (item.selected)
                    Color.parseColor("#66CCFF")
                else
                    if ("JIAHAO" == item.subjectCode)
                        Color.parseColor("#87D978")
                    else
                        Color.parseColor("#595959")
            )

            // The background depends only on selected, so an unselected "JIAHAO" item keeps the
            // normal background.
            helper.setBackgroundRes(
                R.id.subjectName,
                if (item.selected)
                    R.drawable.shape_fill_user_selected_bg
                else
                    R.drawable.shape_fill_user_normal_bg
            )
        }
    }
}
