/*
 * Binds the subject list on the settings screen and handles taps according to an edit mode. Each
 * row shows either an icon fetched from the image server or a bundled drawable chosen by its icon
 * key. changeEditState sets isEdit and rebinds every row, which swaps the button image and changes
 * what a tap does. In edit mode a user-defined subject asks for confirmation and then posts delete
 * events on EventBus; otherwise a tap on a user-defined subject or on "新增" opens
 * CreateSubjectActivity. A tap on a built-in subject does nothing.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.content.Intent
import android.view.View

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.ui.activity.CreateSubjectActivity
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener

import org.greenrobot.eventbus.EventBus

class SettingSubjectAdapter(var context: Context) :
    BaseQuickAdapter<SubjectBean, BaseViewHolder>(R.layout.item_subject_setting_recycler_item) {
    /**
     * This flag is read on every bind and in click listeners; change it through changeEditState so
     * that visible rows are rebound.
     */
    var isEdit = false
    override fun convert(helper: BaseViewHolder, item: SubjectBean?) {
        if (item != null) {
            helper.setText(R.id.subjectName, item.subjectName)
            val subjectIcon = item.subjectIcon
            val subjectName = item.subjectName
            val subjectId = item.subjectId
            // Keys containing "customizeIcon" are appended to BASE_IMAGE_URL with an 80 by 80
            // fill-resize query. setGone(id, false) hides subject_Icon entirely, so only one of
            // the two image views takes space.
            if (subjectIcon != null && subjectIcon.contains("customizeIcon")) {
                ImageLoader.loadNoResize(
                    context,
                    Constant.BASE_IMAGE_URL + subjectIcon + "?x-oss-process=image/resize,m_fill,w_80,h_80",
                    helper.getView(R.id.subject_Icon2)
                )
                helper.setGone(R.id.subject_Icon, false)
                helper.setGone(R.id.subject_Icon2, true)
            } else {
                val id: Int
                // Keys must match exactly, so "icon-custom-" and "icon-custom-1" map to different
                // drawables; a null or unknown key yields 0, which leaves subject_Icon with no
                // image.
                id = when (item.subjectIcon) {
                    "icon-en-" -> R.drawable.fang_english
                    "icon-bianzu1" -> R.drawable.icon_chaiti
                    "icon-aihao" -> R.drawable.fang_aihao
                    "icon-mathematics-" -> R.drawable.fang_shuxue
                    "icon-mathematical-" -> R.drawable.fang_aoshu
                    "icon-language-" -> R.drawable.fang_yuwen
                    "icon-not-" -> R.drawable.fang_icon_not
                    "icon-custom-" -> R.drawable.icon_custom
                    "createSubject" -> R.drawable.fang_add
                    "icon-physics-" -> R.drawable.fang_wuli
                    "icon-chemistry-" ->  R.drawable.fang_huaxue
                    "icon-biology-" ->  R.drawable.fang_shengwu
                    "icon-history-" -> R.drawable.fang_history
                    "icon-politics-" ->  R.drawable.fang_zhengzhi
                    "icon-geography-" ->  R.drawable.fang_dili
                    "icon-zhifeiji" -> R.drawable.icon_zhitiao
                    "icon-xiangce" -> R.drawable.fang_xiangce
                    "icon-custom-1" -> R.drawable.icon_custom_1
                    "icon-custom-2" -> R.drawable.icon_custom_2
                    "icon-custom-3" -> R.drawable.icon_custom_3
                    "icon-custom-4" -> R.drawable.icon_custom_4
                    "icon-custom-5" -> R.drawable.icon_custom_5
                    "icon-custom-6" -> R.drawable.icon_custom_6
                    "icon-custom-7" -> R.drawable.icon_custom_7
                    else -> 0
                }
                helper.setImageResource(R.id.subject_Icon, id)
                helper.setGone(R.id.subject_Icon, true)
                helper.setGone(R.id.subject_Icon2, false)
            }

            // setVisible hides the button as INVISIBLE rather than GONE, so built-in rows keep the
            // same layout.
            helper.setVisible(R.id.btnEditIcon, isDefineSubject(subjectName))
            helper.getView<View>(R.id.subjectItemLayout)
                .setOnClickListener {
                    // "新增" is in the built-in list, so it is let through explicitly; for it the
                    // edit mode is ignored and a tap always opens the create screen.
                    if (isDefineSubject(subjectName) || "新增" == subjectName) {
                        if (isEdit && "新增" != subjectName) {
                            XPopup.Builder(context)
                                .asConfirm("温馨提示", "删除(${item.subjectName})分类将导致关联的错难题和导出文档均失效，确定要删除该分类吗？",
                                    object : OnConfirmListener {
                                        override fun onConfirm() {
                                            // The position is read when the user confirms, not at
                                            // bind time, so it reflects where the row is at that
                                            // moment.
                                            val adapterPosition = helper.adapterPosition
                                            // Two events are posted in order, first the row
                                            // position and then the subject id, both passed as
                                            // strings; this adapter removes nothing itself.
                                            EventBus.getDefault()
                                                .post(
                                                    EventBusBean(
                                                        "deleteSubjectRequestPosition",
                                                        adapterPosition.toString(),
                                                        null,
                                                        null,
                                                        null
                                                    )
                                                )
                                            EventBus.getDefault()
                                                .post(
                                                    EventBusBean(
                                                        "deleteSubjectRequest",
                                                        item.subjectId.toString(),
                                                        null,
                                                        null,
                                                        null
                                                    )
                                                )
                                        }

                                    }).show()
                        } else {
                            val intent = Intent(context, CreateSubjectActivity::class.java)
                            // The "新增" entry passes a null name, while an existing user-defined
                            // subject passes its own name, icon key and id.
                            intent.putExtra("subjectName", if ("新增" == subjectName) null else subjectName)
                            intent.putExtra("subjectIcon", subjectIcon)
                            intent.putExtra("subjectId", subjectId)
                            context.startActivity(intent)
                        }
                    }
                }
            // The button shows a delete icon in edit mode and an edit icon otherwise; the action
            // itself runs from the subjectItemLayout click.
            helper.setImageResource(
                R.id.btnEditIcon,
                if (isEdit) R.drawable.icon_subject_delete else R.drawable.icon_edit_subject
            )
        }
    }

    /**
     * Returns true only for a non-null name that is none of the 17 built-in names; for example,
     * "数学" gives false and "数学2" gives true.
     */
    private fun isDefineSubject(subjectName: String?): Boolean {
        return if (null != subjectName) {
            // Matching is by whole name, so names such as "数" or "A计" are user-defined.
            !"未整理,已拆题,A计划,兴趣,相册,语文,数学,英语,物理,化学,历史,生物,地理,政治,奥数,新增,小纸条".split(",").contains(
                subjectName
            )
        } else {
            false
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, so their icons and click behavior follow the new mode
     * at once.
     */
    fun changeEditState(edit: Boolean) {
        isEdit = edit
        notifyDataSetChanged()
    }
}
