/*
 * Shows a numbered list of knowledge names taken from a feedback detail.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context

import com.selreto.student.R
import com.selreto.student.api.FeedbackDetailBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class KnowledgeAdapter(
    var context: Context,
    var datas: MutableList<FeedbackDetailBean.KnowledgeBean>
) : BaseQuickAdapter<FeedbackDetailBean.KnowledgeBean, BaseViewHolder>(R.layout.item_knowlege, datas) {
    override fun convert(helper: BaseViewHolder, item: FeedbackDetailBean.KnowledgeBean?) {
        item?.let {
            // Numbers are one-based from the holder's adapter position, so position 0 reads
            // "1.<name>" and position 4 reads "5.<name>".
            helper.setText(R.id.text, "${helper.adapterPosition + 1}.${it.knowledgeName}")
        }
    }
}
