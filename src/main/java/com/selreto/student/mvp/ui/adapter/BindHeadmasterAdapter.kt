/*
 * Binds headmaster entries of three kinds: section titles (type 1) that name a bind state,
 * headmaster cards (type 2), and a static no-teacher row (type 8) that convert leaves untouched.
 * Each card shows the headmaster's details and keyword tags. It also has a button that posts an
 * EventBus event to apply for or cancel binding, with securityHmId as the payload.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.api.BindHeadmasterBean
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.internal.FlowLayout

import org.greenrobot.eventbus.EventBus

class BindHeadmasterAdapter(var context: Context, datas: MutableList<BindHeadmasterBean>) : BaseMultiItemQuickAdapter<BindHeadmasterBean, BaseViewHolder>(datas){

    init {
        addItemType(1, R.layout.item_bind_headmaster_title)
        addItemType(2, R.layout.item_bind_headmaster)
        addItemType(8, R.layout.item_bind_no_teacher)
    }

    override fun convert(helper: BaseViewHolder, item: BindHeadmasterBean?) {
        if (item == null) {
            return
        }
        when (item.itemTypes) {
            1 -> {
                val bindType = item.bindType
                // bindType 1, 2 and 3 give the bound, pending and nearby headings; any other value
                // leaves the title empty.
                helper.setText(R.id.tvTitle, when {
                    bindType == 1 -> "已绑定的校长"
                    bindType == 2 -> "申请绑定中的校长"
                    bindType == 3 -> "附近校长"
                    else -> ""
                })
            }
            2 -> {
                // The separator line and the tag list are visible only when keywords is non-empty.
                helper.setGone(R.id.line3, !(item.keywords.isNullOrEmpty()))
                helper.setGone(R.id.tagList, !(item.keywords.isNullOrEmpty()))
                helper.setText(R.id.hmName, item.hmName)
                helper.setImageResource(R.id.sex, item.sexResource)
                helper.setText(R.id.villageName, item.villageName)
                helper.setText(R.id.hmType, item.typeStr)
                ImageLoader.loadNoResize(context, item.imageKeyUrl, helper.getView<ImageView>(R.id.imageKey))
                helper.setText(R.id.tvBottomLayout, item.distanceLabelStr)
                helper.setImageResource(R.id.userHmType, item.typeImageResource)
                // With bindType 2 (pending), the button offers cancelling and posts the cancel
                // event; otherwise it offers applying and posts the bind event. It is hidden for
                // bindType 1 and 4.
                helper.setText(R.id.gotoBind, if (item.bindType == 2) "取消申请" else "申请绑定")
                helper.setGone(R.id.gotoBind, !(item.bindType == 4 || item.bindType == 1))
                helper.getView<View>(R.id.gotoBind).setOnClickListener {
                    EventBus.getDefault().post(EventBusBean(if (item.bindType == 2) "BindHeadmasterAdapterParentCancelBind" else "BindHeadmasterAdapterParentBind",
                        item.securityHmId))
                }
                val tagList = helper.getView<FlowLayout>(R.id.tagList)
                // Returning here leaves old tags in the layout, but that list was already hidden
                // above.
                if (item.keywords.isNullOrEmpty()) {
                    return
                }

                // Rows are recycled, so tags from an earlier item are cleared first; without this
                // they would pile up.
                tagList.removeAllViews()

                // Each comma-separated keyword becomes one tag view, so "a,b" gives two tags.
                item.keywords?.split(",")?.forEach {
                    val view = View.inflate(context, R.layout.item_tag, null)
                    val tag = view.findViewById<TextView>(R.id.tag)
                    tag.text = it
                    tagList.addView(view)
                }

            }
        }

    }

}
