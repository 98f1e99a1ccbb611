/*
 * Shows each subject in a grid cell whose text color and background follow the item's selected
 * flag, so setting selected and rebinding the cell is enough to repaint it.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ChoiceSubjectAdapter(context : Context,itemDatas : List<SubjectBean>)
    : BaseQuickAdapter<SubjectBean, BaseViewHolder>(R.layout.item_choice_subject_grid){
    override fun convert(helper: BaseViewHolder, item: SubjectBean?) {
        item?.let {
            helper.setText(R.id.subjectName,it.subjectName)
            // Both the color and the background are chosen on every bind, so a recycled cell never
            // keeps the look of the subject it showed before.
            val subColor = if (it.selected) "#66CCFF" else "#8B8B8B"
            helper.setTextColor(R.id.subjectName,Color.parseColor(subColor))
            val subjectBg =
                if ( it.selected ) R.drawable.shape_fill_user_selected_bg else R.drawable.shape_fill_user_normal_bg
            helper.setBackgroundRes(R.id.subjectName,subjectBg)
        }
    }
}
