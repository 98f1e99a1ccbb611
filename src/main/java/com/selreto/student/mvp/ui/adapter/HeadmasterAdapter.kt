/*
 * Renders one mixed list of BindHeadmasterBean rows, choosing among seven layouts by each item's
 * itemTypes. The rows are a status header, expandable patrol-person cards, a filter title bar,
 * teacher rows, and static title or empty rows. The adapter's fields hold the teacher filter:
 * sexParam, subjectParam, subjectNameParam and subjectBeans. The filter popups read these fields
 * when they open and write them when a choice is made, then post a "reloadDataChamberlaine"
 * EventBus message. setSubjectData must run before the subject popup opens, or the popup receives
 * a null list.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selreto.student.R
import com.selreto.student.api.BindHeadmasterBean
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.ui.activity.TeacherDetailActivity
import com.selreto.student.mvp.widget.ChoiceSubjectPopupView
import com.selreto.student.mvp.widget.SexPopupView
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.internal.FlowLayout
import com.lxj.xpopup.XPopup
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

/**
 * Multi-layout adapter; datas is handed to the base adapter as its backing list, and convert binds
 * each row from the bean's own fields.
 */
class HeadmasterAdapter(context:Context, datas: MutableList<BindHeadmasterBean>):BaseMultiItemQuickAdapter<BindHeadmasterBean,
        BaseViewHolder>(datas){
    /**
     * Shared by every row for inflating tag views, loading images and drawables, building popups
     * and starting the detail screen.
     */
    var context:Context = context
    /**
     * 性别popuView
     */
    var sexPopupView:SexPopupView?=null
    /**
     * 老师的类型popupView
     */
    var choiceSubjectPopupView:ChoiceSubjectPopupView?=null
    /**
     * 老师筛选的类型
     */
    var subjectParam: String? = null
    /**
     * 老师筛选的性别
     */
    var sexParam:String?=null
    /**
     * Registers the layout for each type number; convert switches on item.itemTypes using the same
     * numbers 1 to 7.
     */
    init {
        addItemType(1,R.layout.item_headmaster_title_1)
        addItemType(2,R.layout.item_headmaster)
        addItemType(3,R.layout.item_headmaster_title_2)
        addItemType(4,R.layout.item_headmaster_teacher)
        addItemType(5,R.layout.item_headmaster_empty_1)
        addItemType(6,R.layout.item_headmaster_title_3)
        addItemType(7,R.layout.item_headmaster_empty_2)
    }

    override fun convert(helper: BaseViewHolder, item: BindHeadmasterBean?) {
        if(item == null) return
        // Types 5, 6 and 7 have no branch here, so those rows show only what their layout XML
        // contains.
        when(item.itemTypes){
            1->{//巡护员的状态
                helper.setText(R.id.hmType,item.typeStr)
                // setGone hides the view when the flag is false, so an empty typeStr removes both
                // the label and line12.
                helper.setGone(R.id.hmType,item.typeStr.isNotEmpty())
                helper.setGone(R.id.line12,item.typeStr.isNotEmpty())
                // typeImageResource must be a valid drawable id, or the resource lookup throws.
                val drawable = context.resources.getDrawable(item.typeImageResource)
                helper.getView<TextView>(R.id.hmType).setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null)
                helper.getView<View>(R.id.rootItem1).setOnClickListener {

                }
            }
            2->{//巡护员
                helper.getView<View>(R.id.headmasterLayout).setOnClickListener {

                }
                //标签
                helper.setGone(R.id.line3,
                    !item.keywords.isNullOrEmpty() && item.btnOpen)
                helper.setGone(R.id.tagList,
                    !item.keywords.isNullOrEmpty() && item.btnOpen)

                helper.setText(R.id.hmName,item.hmName)
                // Expansion state lives on the bean, so a recycled holder is redrawn in the right
                // open or closed state.
                helper.setImageResource(R.id.btnOpen,if(item.btnOpen)R.drawable.icon_download_top else R.drawable.icon_download_down)
                helper.setGone(R.id.line1,item.btnOpen)
                helper.setGone(R.id.tvBottomLayout,item.btnOpen)
                helper.setImageResource(R.id.sex,item.sexResource)
                helper.setText(R.id.villageName,item.villageName)
                ImageLoader.loadNoResize(context,item.imageKeyUrl,helper.getView(R.id.imageKey))
                helper.setText(R.id.tvBottomLayout,item.distanceLabelStr)
                helper.setText(R.id.tvPhone,item.phone)

                //创建标签
                val flowlayout = helper.getView<FlowLayout>(R.id.tagList)
                if(!item.keywords.isNullOrEmpty()){
                    // Old children are cleared before adding, so a recycled holder does not pile
                    // up tags from earlier items. When keywords is empty, stale tags may remain,
                    // but tagList is hidden by the rule above.
                    flowlayout.removeAllViews()
                    // Each comma-separated piece becomes one tag. For example, "math,art" gives
                    // two tags, and "math,,art" gives three tags, one of them blank. map is used
                    // only for its side effect.
                    item.keywords?.split(",")?.map {word ->
                        //标签的位置
                        val itemTagView = View.inflate(context, R.layout.item_tag,null)
                        val tag = itemTagView.findViewById<TextView>(R.id.tag)
                        tag.text = word
                        flowlayout.addView(itemTagView)
                    }
                }
                //三角形
                helper.getView<View>(R.id.btnOpenLayout).setOnClickListener {
                    // Flips the stored state and updates the views in place instead of rebinding.
                    // These visibility rules must stay identical to the ones in the bind code
                    // above.
                    item.btnOpen = !item.btnOpen
                    helper.setImageResource(R.id.btnOpen,if(item.btnOpen)R.drawable.icon_download_top else R.drawable.icon_download_down)
                    helper.setGone(R.id.line1,item.btnOpen)
                    helper.setGone(R.id.tvBottomLayout,item.btnOpen)
                    helper.setGone(R.id.line3,!item.keywords.isNullOrEmpty() && item.btnOpen)
                    helper.setGone(R.id.tagList,!item.keywords.isNullOrEmpty() && item.btnOpen)
                }
            }
            3->{//名师推荐的title
                helper.getView<View>(R.id.topCard).setOnClickListener {
                    // Every filter control first asks the host to scroll, then waits 200 ms on the
                    // main thread before acting, so the action happens after the scroll.
                    EventBus.getDefault().post(EventBusBean("MyChamberlaineActivityScroll", null, null, null, null))
                    Observable.timer(200,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe{
                        EventBus.getDefault().post(EventBusBean("gotoTeacherFilter", null, null, null, null))
                    }
                }
                helper.getView<View>(R.id.layoutSex).setOnClickListener {
                    EventBus.getDefault().post(EventBusBean("MyChamberlaineActivityScroll", null, null, null, null))
                    Observable.timer(200,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        // A new popup anchored under layoutSex is built on each click and given
                        // the current sexParam, so it opens with the current choice.
                        sexPopupView = XPopup.Builder(context)
                            .atView(helper.getView<View>(R.id.layoutSex))
                            .asCustom(SexPopupView(context, sexParam)) as SexPopupView
                        sexPopupView?.setListener(object : SexPopupView.SexPopupViewListener {
                            override fun onDismiss() {
                                // On dismiss, the label and arrow return to their idle look;
                                // onShow highlights them while the popup is open.
                                helper.getView<TextView>(R.id.tvSex).textColor = Color.parseColor("#323232")
                                helper.getView<ImageView>(R.id.iconSex).setImageResource(R.drawable.icon_drop_down)
                            }

                            override fun onShow() {
                                helper.getView<TextView>(R.id.tvSex).textColor = Color.parseColor("#66CCFF")
                                helper.getView<ImageView>(R.id.iconSex).setImageResource(R.drawable.icon_drop_up_green)
                            }

                            override fun onItem(sexCode: String?, sexName: String?) {
                                helper.getView<TextView>(R.id.tvSex).setText(sexName)
                                // The chosen code is stored before the reload event is posted, so
                                // any reload triggered by it sees the new value.
                                sexParam = sexCode
                                //通知老师数据进行刷新
                                EventBus.getDefault().post(EventBusBean("reloadDataChamberlaine","fdsf", null, null, null))
                            }
                        })
                        sexPopupView?.show()
                    }
                }
                helper.getView<View>(R.id.layoutSubject).setOnClickListener {
                    EventBus.getDefault().post(EventBusBean("MyChamberlaineActivityScroll", null, null, null, null))
                    Observable.timer(200,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        // Built fresh on each click and anchored under layoutSubject, like the sex
                        // popup.
                        choiceSubjectPopupView = XPopup.Builder(context)
                            .atView(helper.getView<View>(R.id.layoutSubject))
                            .asCustom(ChoiceSubjectPopupView(context)) as ChoiceSubjectPopupView
                        choiceSubjectPopupView?.setPopupListener(object : ChoiceSubjectPopupView.ChoicePopupViewListener{
                            override fun onDismiss() {
                                helper.getView<TextView>(R.id.tvChoiceSubjectName).textColor = Color.parseColor("#323232")
                                helper.getView<ImageView>(R.id.iconSubject).setImageResource(R.drawable.icon_drop_down)
                            }

                            override fun onShow() {
                                helper.getView<TextView>(R.id.tvChoiceSubjectName).textColor = Color.parseColor("#66CCFF")
                                helper.getView<ImageView>(R.id.iconSubject).setImageResource(R.drawable.icon_drop_up_green)
                            }

                            override fun onItemClickListener(
                                subjectId: String?,
                                subjectCode: String?,
                                subjectName: String?
                            ) {
                                subjectNameParam = subjectName
                                // The filter keeps subjectCode, not subjectId. The name is kept
                                // so the next popup opens with this choice marked.
                                subjectParam = subjectCode
                                helper.getView<TextView>(R.id.tvChoiceSubjectName).setText(subjectName)
                                //通知老师数据进行刷新
                                EventBus.getDefault().post(EventBusBean("reloadDataChamberlaine","fdsf", null, null, null))
                            }

                        })
                        // Hands over the list from setSubjectData and the last chosen name before
                        // showing. subjectBeans is null if setSubjectData was never called.
                        choiceSubjectPopupView?.searchSubjectDTOByParentIdListener(subjectBeans,subjectNameParam)
                        choiceSubjectPopupView?.show()
                    }
                }
            }
            4->{//老师列表
                // Teacher rows reuse the bean's name, sex icon, village and image fields shared
                // with the patrol-person card.
                ImageLoader.loadNoResize(context,item.imageKeyUrl,helper.getView(R.id.teacherImageKey))
                helper.setText(R.id.teacherName,item.hmName)
                helper.setImageResource(R.id.teacherSex,item.sexResource)
                helper.setText(R.id.villageName,item.villageName)

                helper.setText(R.id.teacherType,item.teacherTypeStr)
                // teacherTypeResource must be a valid drawable id; it becomes the left icon of the
                // type label.
                val drawable = context.resources.getDrawable(item.teacherTypeResource)
                helper.getView<TextView>(R.id.teacherType).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

                helper.setText(R.id.tvBottomLayout,item.teacherBottomLabel)

                val clickLayout = helper.getView<View>(R.id.headmasterLayout2)
                clickLayout.setOnClickListener {
                    // Opens the detail screen for this teacher, passing the row's securityHmId and
                    // distance.
                    TeacherDetailActivity.startPage(context,item.securityHmId,item.distance)
                }
            }
        }
    }
    /**
     * Set only by setSubjectData, and read only when the subject popup opens.
     */
    internal var subjectBeans: List<SubjectBean>? = null
    /**
     * Written by setSubjectData and by each subject choice; whichever runs last decides what the
     * next popup marks.
     */
    internal var subjectNameParam: String?=null
    /**
     * Replaces both values outright, so passing a null name clears the marked choice.
     */
    fun setSubjectData(beans: MutableList<SubjectBean>,subjectNameParam:String?) {
        this.subjectBeans = beans
        this.subjectNameParam = subjectNameParam
    }
}
