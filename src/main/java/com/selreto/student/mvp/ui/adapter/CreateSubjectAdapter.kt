/*
 * Binds each SubjectIcon to an item_create_subject row, shows either a bundled drawable or a
 * downloaded image, and marks the selected item by its background. Values containing "icon-custom"
 * go to the local image view subjectIcon. Any other value becomes a URL that is loaded into
 * subject_Icon2. Each branch uses BaseViewHolder.setGone to show one of the two views and hide the
 * other.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.api.SubjectIcon
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CreateSubjectAdapter(var context: Context,
                           var items: List<SubjectIcon>) : BaseQuickAdapter<SubjectIcon, BaseViewHolder>(R.layout.item_create_subject, items) {

    /**
     * When subjectIcon is null, neither image view is touched and only the selection background
     * below is set.
     */
    override fun convert(helper: BaseViewHolder, item: SubjectIcon?) {
        if (item != null) {
            var iconUrl = item.subjectIcon
            if (iconUrl != null) {
                when {
                    iconUrl.contains("icon-custom") -> {
                        helper.setGone(R.id.subjectIcon, true)
                        helper.setGone(R.id.subject_Icon2, false)
                        val id: Int
                        // This exact match is narrower than the substring test above. For example,
                        // "icon-custom-3" maps to icon_custom_3, but "icon-custom-12" or
                        // "my-icon-custom-1" also pass the substring test and land on
                        // icon_custm_create.
                        id = when (iconUrl) {
                            "icon-custom-" -> {
                                R.drawable.icon_custom
                            }

                            "icon-custom-1" -> {
                                R.drawable.icon_custom_1
                            }
                            "icon-custom-2" -> {
                                R.drawable.icon_custom_2
                            }
                            "icon-custom-3" -> {
                                R.drawable.icon_custom_3

                            }
                            "icon-custom-4" -> {
                                R.drawable.icon_custom_4

                            }
                            "icon-custom-5" -> {
                                R.drawable.icon_custom_5

                            }
                            "icon-custom-6" -> {
                                R.drawable.icon_custom_6
                            }

                            "icon-custom-7" -> {
                                R.drawable.icon_custom_7
                            }

                            else -> {
                                R.drawable.icon_custm_create

                            }

                        }
                        helper.setImageResource(R.id.subjectIcon, id)
                    }
                    else -> {
                        // The stored value is a path appended to Constant.BASE_IMAGE_URL, followed
                        // by a fixed query asking for a 100 by 100 filled resize. For example,
                        // "a/b.png" becomes BASE_IMAGE_URL +
                        // "a/b.png?x-oss-process=image/resize,m_fill,w_100,h_100".
                        iconUrl = Constant.BASE_IMAGE_URL + iconUrl + "?x-oss-process=image/resize,m_fill,w_100,h_100"
                        ImageLoader.loadNoResize(context, iconUrl, helper.getView<ImageView>(R.id.subject_Icon2))
                        helper.setGone(R.id.subjectIcon, false)
                        helper.setGone(R.id.subject_Icon2, true)
                    }
                }
            }

            // This runs for every non-null item whichever icon branch was taken, so selection
            // still shows when subjectIcon is null.
            helper.setBackgroundRes(R.id.subjectItem, if (item.selected) R.drawable.item_create_subject_selected else R.drawable.item_create_subject_normal)
        }
    }
}
