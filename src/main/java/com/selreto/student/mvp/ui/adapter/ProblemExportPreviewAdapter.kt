/*
 * Shows a preview list of export images, each loaded at full size but converted to webp by a query
 * on its URL, with a default picture as placeholder; null items are skipped.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.mvp.module.ProblemExportBean
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProblemExportPreviewAdapter(var context: Context) :
        BaseQuickAdapter<ProblemExportBean, BaseViewHolder>(R.layout.item_problem_export_preview) {

    override fun convert(helper: BaseViewHolder, item: ProblemExportBean?) {
        helper.run {
            val imageView = getView<ImageView>(R.id.image)
            if (item != null) {
                ImageLoader.load(context, "${item.getImageUrl()}?x-oss-process=image/format,webp", imageView, R.drawable.default_problem_pic)
            }
        }
    }
}
