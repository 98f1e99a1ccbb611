/*
 * Shows each wrong-cause option by name, with blue text and the selected background when selected
 * and grey text with the normal background otherwise.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color

import com.selreto.student.R
import com.selreto.student.api.WrongCauseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProblemDetailWrongCauseAdapter :
    BaseQuickAdapter<WrongCauseBean, BaseViewHolder>(R.layout.item_problem_detail_wrong_cause) {

    override fun convert(helper: BaseViewHolder, item: WrongCauseBean?) {
        if (item != null) {
            helper.setText(
                R.id.wrongCause,
                item.name
            )
            // Color and background are set on every bind so that a recycled row never keeps the
            // previous item's selected look.
            helper.setTextColor(
                R.id.wrongCause,
                Color.parseColor(if (item.selected) "#66CCFF" else "#8B8B8B")
            )

            helper.setBackgroundRes(
                R.id.wrongCause,
                if (item.selected) R.drawable.shape_fill_user_selected_bg else R.drawable.shape_fill_user_normal_bg
            )
        }
    }

}
