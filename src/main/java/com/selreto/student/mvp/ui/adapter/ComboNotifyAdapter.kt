/*
 * Lists combo notifications as multi-type rows, though only item type 1 has a layout registered
 * here. Each row gets an icon and a button label picked from notifyType, and the button's click
 * handler, chosen from the same type, either opens the expansion page in one of two modes, opens
 * headmaster binding, or posts an EventBus event for another screen to act on.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.View

import com.selreto.student.R
import com.selreto.student.api.ComboNotifyBean
import com.selreto.student.mvp.ui.activity.BindHeadmasterActivity
import com.selreto.student.mvp.ui.activity.ComboExpansionActivity
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.EventBus

class ComboNotifyAdapter(var datas: List<ComboNotifyBean>,var context: Context):
        BaseMultiItemQuickAdapter<ComboNotifyBean,BaseViewHolder>(datas){
    init {
        //绑定布局类型
        addItemType(1, R.layout.item_combo_notify)
    }

    override fun convert(helper: BaseViewHolder, item: ComboNotifyBean?) {
        item?.let {

            // Types outside 1 to 5, including 6 to 8, fall back to the first icon.
            val iconRes = when(it.notifyType){
                1->R.drawable.icon_notify_1
                2->R.drawable.icon_notify_2
                3->R.drawable.icon_notify_3
                4->R.drawable.icon_notify_4
                5->R.drawable.icon_notify_5
                else->R.drawable.icon_notify_1
            }
            helper.setImageResource(R.id.leftIcon,iconRes)
            helper.setText(R.id.notifyContent,it.notifyContent)
            val btnText = when(it.notifyType){
                1->"去扩容"
                2->"去扩印"
                3->"去绑定"
                4->"去绑定"
                5->"去续费"
                6->"去扩印"
                7->"去扩容"
                8->"去续费"
                else->"去扩容"
            }
            helper.setText(R.id.btnLabel,btnText)
            // A new listener is set on each bind and captures this item, so a recycled row never
            // acts on the item it showed before; types without a branch below do nothing when
            // tapped.
            helper.getView<View>(R.id.btnLabel)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    when(it.notifyType){
                        1,7->{
                            ComboExpansionActivity.startPage(context,0)
                        }
                        2,6->{
                            ComboExpansionActivity.startPage(context,1)
                        }
                        3->{
                            // Binding the driver is left to whichever subscriber listens for this
                            // event name; only the first field of EventBusBean carries data.
                            EventBus.getDefault().post(EventBusBean("comboNotifyBindDriverNotify","","","",""))
                        }
                        4->{
                            BindHeadmasterActivity.startPage(context)
                        }
                        5,8->{
                            EventBus.getDefault().post(EventBusBean("comboNotifyActivityFinish",null,null,null,null))
                        }
                    }
                }
            })
        }
    }
}
