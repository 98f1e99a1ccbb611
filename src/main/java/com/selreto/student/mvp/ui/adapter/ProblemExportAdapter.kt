/*
 * Lists export images below a header row using two view types, 1 for image rows and 2 for the
 * header, and binds only type 1. Each image is sized from imageWidth, loaded through a resize
 * query on its URL, and can be removed by tapping it.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.mvp.module.ProblemExportBean
import com.galnelin.base.ext.showToast
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProblemExportAdapter(
        var context: Context,
        var imageWidth: Int,
        var datas: List<ProblemExportBean>
) : BaseMultiItemQuickAdapter<ProblemExportBean, BaseViewHolder>(datas) {

    init {
        addItemType(1, R.layout.item_problem_export)
        addItemType(2, R.layout.item_problem_export_header_view)
    }

    override fun convert(helper: BaseViewHolder, item: ProblemExportBean?) {
        if (item != null && item.itemType == 1) {
            helper.getView<ImageView>(R.id.image).apply {
                // A tap removes this image unless only one entry with type 1 remains; in that case
                // a toast is shown instead, so the list never drops to zero images.
                setOnClickListener {
                    val problems = data.filter {
                        it.type == 1
                    }.toList()

                    if (problems.size > 1) {
                        remove(helper.layoutPosition - 1)// layoutPosition正好少一个headerView, 所以这里要减1
                    } else {
                        this@ProblemExportAdapter.context.showToast("至少需要一张图片")
                    }
                }

                layoutParams.width = imageWidth
                // The height is imageWidth less dp_20 in pixels; for example, if dp_20 resolves to
                // 40 px, a width of 300 gives a height of 260.
                layoutParams.height =
                        imageWidth - this@ProblemExportAdapter.context.resources.getDimensionPixelSize(R.dimen.dp_20)

                // The query asks the image server to fit the picture into an imageWidth square and
                // return it as webp, so the download matches the displayed size.
                ImageLoader.load(
                        this@ProblemExportAdapter.context,
                        "${item.getImageUrl()}?x-oss-process=image/resize,h_${imageWidth},w_${imageWidth},m_lfit,image/format,webp",
                        this,
                        imageWidth,
                        imageWidth,
                        R.drawable.default_problem_pic
                )
            }
        }
    }
}
