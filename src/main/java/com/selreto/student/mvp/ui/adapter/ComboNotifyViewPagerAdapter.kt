/*
 * Binds each combo notification into a pager card holding the notice text, an action button whose
 * label follows notifyType, and its click targets. The button area acts on types 1 to 4 much as
 * the notification list does, though type 3 posts a different event name; the notice text and the
 * right icon both open the full notification page.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.View

import com.selreto.student.R
import com.selreto.student.api.ComboNotifyBean
import com.selreto.student.mvp.ui.activity.BindHeadmasterActivity
import com.selreto.student.mvp.ui.activity.ComboExpansionActivity
import com.selreto.student.mvp.ui.activity.ComboNotifyActivity
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.EventBus

class ComboNotifyViewPagerAdapter(var context: Context) :
        BaseQuickAdapter<ComboNotifyBean,BaseViewHolder>(R.layout.item_combo_notify_view_pager){
    override fun convert(helper: BaseViewHolder, item: ComboNotifyBean?) {
        // Set outside the null check, so the text view and the two page-opening listeners below
        // are bound even for a null item.
        helper.setText(R.id.autoNotifyText,item?.notifyContent)
        item?.let {
            // showBtn is false only for types 5 and 8 and is passed straight to setGone as its
            // flag.
            var showBtn = it.notifyType != 5 && it.notifyType != 8
            helper.setGone(R.id.btnAction,showBtn)
            var btnText = when(it.notifyType){
                1,7->{
                    "去扩容"
                }
                2,6->{
                    "去扩印"
                }
                3,4->{
                    "去绑定"
                }
                5,8->{
                    "去续费"
                }
                else->{
                    "去扩容"
                }
            }
            helper.setText(R.id.btnAction,btnText)
            // The listener sits on btnActionLayout, not on btnAction itself; types 5, 8 and any
            // unlisted type match no branch, so a tap does nothing.
            helper.getView<View>(R.id.btnActionLayout)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    when(it.notifyType){
                        1,7->{
                            ComboExpansionActivity.startPage(context,0)
                        }
                        2,6->{
                            ComboExpansionActivity.startPage(context,1)
                        }
                        3->{
                            // This event name differs from the one ComboNotifyAdapter posts for
                            // type 3, so subscribers can tell which view the tap came from.
                            EventBus.getDefault().post(EventBusBean("comboNotifyBindDriver","","","",""))
                        }
                        4->{
                            BindHeadmasterActivity.startPage(context)
                        }
                    }
                }
            })
        }

        helper.getView<View>(R.id.autoNotifyText)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ComboNotifyActivity.startPage(context)
            }
        })
        helper.getView<View>(R.id.rightIcon)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ComboNotifyActivity.startPage(context)
            }
        })
    }
}
