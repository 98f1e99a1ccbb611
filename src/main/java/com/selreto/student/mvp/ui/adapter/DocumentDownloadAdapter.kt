/*
 * Binds the rows of a document export list, with a layout chosen by each bean's type, and fills in
 * only the document row. A document row shows the title, status, creation date and the filter
 * conditions read from the bean's params JSON. When activity.isHandler is true, the right icon is
 * a single-choice delete selector that reports its choice over EventBus. Otherwise, the right icon
 * and the top area open DocumentDownloadProblemListActivity for a finished export (expStatus 3).
 * Tapping the static generate icon rebuilds the request from params and passes it to
 * activity.problemExp, and the shared isCreating flag allows one start at a time.
 */
package com.selreto.student.mvp.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView

import com.selreto.student.R
import com.selreto.student.api.DocumentDownloadBean
import com.selreto.student.api.DownloadFileDetail
import com.selreto.student.mvp.ui.activity.DocumentDownloadActivity
import com.selreto.student.mvp.ui.activity.DocumentDownloadProblemListActivity
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cunoraz.gifview.library.GifView

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * activity may be null. Page-opening clicks and export requests all use safe calls on it, so with
 * a null activity they send nothing.
 */
class DocumentDownloadAdapter(
        var activity: DocumentDownloadActivity?,
        datas: MutableList<DocumentDownloadBean>)
    : BaseMultiItemQuickAdapter<DocumentDownloadBean, BaseViewHolder>(datas) {
    /**
     * A counter-clockwise full turn about the view centre (360° down to 0°), lasting 2000 ms per
     * turn, repeating without end, with an accelerating interpolator and fillAfter set.
     */
    var anim: RotateAnimation? = null
    /**
     * Shared by the adapter, not kept per row. Once any row starts an export, every later tap on
     * any row's generate icon only shows the wait toast. This file only ever sets it to true.
     */
    var isCreating = false

    init {
        anim = RotateAnimation(360.0f, 0.0f, //设置开始角度360  结束角度为0
                Animation.RELATIVE_TO_SELF, //定义中心点参照系（相对于自身）
                0.5f, //相对于x轴位置为50%
                Animation.RELATIVE_TO_SELF, //定义中心点参照系（相对于自身）
                0.5f)//相对于y轴位置为50%
        anim?.setFillAfter(true)
        anim?.setDuration(2000)
        anim?.setRepeatCount(Animation.INFINITE)
        anim?.setInterpolator(AccelerateInterpolator())
        // The type value comes from each bean. Type 1 is the document row bound in convert, while
        // types 2 and 3 only inflate their layouts and get no binding.
        addItemType(1, R.layout.item_document_download)
        addItemType(2, R.layout.item_document_download_empty)
        addItemType(3, R.layout.item_feedback_no_more_data)
    }

    override fun convert(helper: BaseViewHolder, item: DocumentDownloadBean?) {
        item?.also {
            when (it.type) {
                1 -> {
                    helper?.setText(R.id.title, "[${item.subjectValue}] ${item.name}")
                    helper?.setText(R.id.picNum, "图片数：${item.num}")
                    helper?.setText(R.id.item_state_source, "来自：${item.getUserTypeStr()}")
                    // createTime is taken as epoch milliseconds and formatted in the device's
                    // default time zone, so 0 gives 1970-01-01 in a UTC zone.
                    val dateTime = SimpleDateFormat("yyyy-MM-dd").format(Date(item.createTime))
                    // Visible when the export is finished (expStatus 3) or when isHandler is true.
                    // Outside isHandler mode, the right icon can therefore only be tapped on a
                    // finished export.
                    helper?.setGone(R.id.downloadRightLayout,(item.expStatus==3)||activity?.isHandler==true)
                    val downloadRight = helper?.getView<ImageView>(R.id.downloadRight)
                    //右侧删除图标
                    helper?.getView<View>(R.id.downloadRightLayout)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // This is true when isHandler is true and also when activity is null,
                            // since null != false. Only an activity whose isHandler is false takes
                            // the page-opening branch.
                            if(activity?.isHandler != false){
                                //单选：取消其他项，选中当前项
                                this@DocumentDownloadAdapter.data?.apply {
                                    // Clears the flag on every bean in data, not just on visible
                                    // rows. getViewByPosition gives null for rows without an
                                    // attached view, and those rows get the normal icon from the
                                    // selected check when they are next bound.
                                    for (i in indices){
                                        if(this[i].selected){
                                            this[i].selected = false
                                            ((getViewByPosition(i, R.id.downloadRight)) as ImageView?)?.setImageResource(R.drawable.icon_delete_normal)
                                        }
                                    }
                                    // Selection is stored on the bean so it survives view
                                    // recycling. The event carrying securityId is posted only when
                                    // the clicked row's view is found, and it tells the listener
                                    // which document a delete would target.
                                    item.selected = true
                                    ((getViewByPosition(helper.layoutPosition, R.id.downloadRight)) as ImageView?)?.apply {
                                        setImageResource(R.drawable.icon_delete_selected)
                                        //选中为true 发送通知 删除按钮 指向文件的key可删除
                                        EventBus.getDefault().post(EventBusBean("DocumentDownloadAdapterBtnEnable",item.securityId))
                                    }
                                }
                            }else{
                                activity?.apply {
                                    // This is reached only for finished exports, because in this
                                    // mode the layout is hidden unless expStatus is 3.
                                    DocumentDownloadProblemListActivity.startPage(this, item.securityId,item.pdfKey,item.docKey,item.name)
                                }
                            }

                        }
                    })

                    helper?.getView<View>(R.id.topLayout)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // With a null activity, null == false is false, so nothing happens. In
                            // isHandler mode the top area ignores taps, and otherwise it opens the
                            // list only when expStatus is 3.
                            if(activity?.isHandler == false){
                                if(item?.expStatus==3){
                                    activity?.apply {
                                        DocumentDownloadProblemListActivity.startPage(this, item.securityId,item.pdfKey,item.docKey,item.name)
                                    }
                                }
                            }
                        }
                    })

                    if(item.expStatus==3){
                        //有文档
                        downloadRight?.visibility?.let {
                        }
                    }

                    // With a null activity, the icon keeps whatever image the recycled view
                    // already had.
                    activity?.apply {
                        //区分学生老师
                        if(isHandler){
                            //老师
                            downloadRight?.setImageResource(if(item.selected)R.drawable.icon_delete_selected else R.drawable.icon_delete_normal)
                        }else{
                            downloadRight?.setImageResource(R.drawable.btn_more_icon)
                        }
                    }
                    helper?.setText(R.id.tvCreateTime, dateTime)
                    // isOpen lives on the bean, so the arrow direction follows the row's own state
                    // when a view is rebound.
                    helper?.setImageResource(R.id.iconDownloadStatus,if (item.isOpen) R.drawable.icon_download_top else R.drawable.icon_download_down)
                    helper?.setText(R.id.tvExpStatus,"${item.expStatusStr()}")
                    // expStatusColorStr must return a string that Color.parseColor accepts, such
                    // as "#RRGGBB". Anything else, including a null rendered as "null", throws
                    // IllegalArgumentException during binding.
                    helper?.setTextColor(R.id.tvExpStatus,Color.parseColor("${item.expStatusColorStr()}"))

                    helper?.getView<View>(R.id.tvFilter)?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Flips the bean's flag and updates only this holder's arrow and
                            // filter panel, without notifying the adapter.
                            item.isOpen =!item.isOpen
                            helper.setImageResource(R.id.iconDownloadStatus,if (item.isOpen) R.drawable.icon_download_top else R.drawable.icon_download_down)
                            helper.setGone(R.id.filterLayout,item.isOpen)
                        }
                    })
                    // Without params every condition shows "未选择", so a recycled view keeps none
                    // of another row's conditions.
                    val content = item.downloadFilterContent() ?: DownloadFileDetail(null, null, null, null, null, null)
                    content?.apply {
                        //时间
                        helper?.setText(R.id.tvTimeLabel,"${beginDateStr()}  至  ${endDateStr()}")
                        helper?.setText(R.id.tvMasteryList,"${getMasteryStr()}")
                        helper?.setText(R.id.tvDifficultyList,"${getDifficultyListStr()}")
                        helper?.setText(R.id.tvFiledCause,"归错因：${getWrongCaseStr()}")

                    }
                    // params must be a JSON object string, because invalid JSON throws
                    // JSONException during binding. When params is null, no knowledge point is
                    // shown as chosen.
                    val itemStr = item.params
                    if (itemStr != null) {
                        val itemObj = JSONObject(itemStr)
                        //如果有的话
                        if (itemObj.has("knowledgeNameList")) {
                            val knowledgeNameList = itemObj.getJSONArray("knowledgeNameList")
                            val sb = StringBuffer()
                            // Every knowledge name is followed by a newline, including the last,
                            // so ["A","B"] displays as "A\nB\n".
                            for (j in 0 until knowledgeNameList.length()) {
                                sb.append(knowledgeNameList.getString(j) + "\n")
                            }
                            helper?.setText(R.id.tvKnowledgeIdList, sb.toString())
                        } else helper?.setText(R.id.tvKnowledgeIdList, "未选择")
                    } else helper?.setText(R.id.tvKnowledgeIdList, "未选择")
                    //动画gifView
                    val downloadGif = helper?.getView<GifView>(R.id.downloadGif)
                    // The GIF is set on every bind, and item.isAnim decides which of the two views
                    // is shown. A row that has started generating therefore keeps showing the
                    // animation after its view is recycled.
                    downloadGif?.setGifResource(R.drawable.icon_reload)
                    val downloadGifNormal = helper?.getView<ImageView>(R.id.downloadGifNormal)

                    //生成中显示动图，否则显示静态图标
                    downloadGifNormal?.visibility = if(item.isAnim) View.GONE else View.VISIBLE
                    downloadGif?.visibility = if(!item.isAnim) View.GONE else View.VISIBLE
                    downloadGifNormal?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //创建状态标记位，创建过程中，不允许启动多个创建过程若有多个创建过程，则取消按钮出可提示请等待
                            EventBus.getDefault().post(EventBusBean("DocumentDownloadAdapterCreate", ""))
                            if(isCreating){
                                activity?.apply {
                                    showToast(this,"有文档正在生成中，请稍后重试")
                                }
                            }else{
                                // The flags change and the views swap before the request is built.
                                // A tap on any row after this point takes the toast branch.
                                item.isAnim = true
                                isCreating = true
                                helper.setGone(R.id.downloadGif,true)
                                helper.setGone(R.id.downloadGifNormal,false)
                                //问题导出
                                item?.apply {
                                    // Keys that are absent, or a null params, become "" or
                                    // empty lists.
                                    val param = JSONObject(params ?: "{}")
                                    // Builds the arguments for activity.problemExp. It receives
                                    // them in this order: name, subjectId, subjectValue, the fixed
                                    // "1", problemPicIds, beginDate, difficultyList, endDate,
                                    // grade, knowledgeIdList, masteryList, remark, wrongCauseList,
                                    // problemIdList.
                                    val difficultyList = ArrayList<String>()
                                    val knowledgeIdList = ArrayList<String>()
                                    val masteryList = ArrayList<String>()
                                    val problemPicIds = ArrayList<String>()
                                    val problemIdList = ArrayList<String>()
                                    // getString turns non-string values into text, so "grade": 7
                                    // becomes "7". getJSONArray throws JSONException when a
                                    // present key holds something other than an array.
                                    val subjectId = if (param.has("subjectId")) param.getString("subjectId") else ""
                                    if (param.has("problemPicIds")) {
                                        val josnArray = param.getJSONArray("problemPicIds")
                                        for (i in 0 until josnArray.length()) {
                                            problemPicIds.add(josnArray.getString(i))
                                        }
                                    }
                                    if (param.has("problemIdList")) {
                                        val josnArray = param.getJSONArray("problemIdList")
                                        for (i in 0 until josnArray.length()) {
                                            problemIdList.add(josnArray.getString(i))
                                        }
                                    }
                                    val beginDate = if (param.has("beginDate")) param.getString("beginDate") else ""
                                    if (param.has("difficultyList")) {
                                        val josnArray = param.getJSONArray("difficultyList")
                                        for (i in 0 until josnArray.length()) {
                                            difficultyList.add(josnArray.getString(i))
                                        }
                                    }
                                    val endDate = if (param.has("endDate")) param.getString("endDate") else ""
                                    val grade = if (param.has("grade")) param.getString("grade") else ""
                                    if (param.has("knowledgeIdList")) {
                                        val josnArray = param.getJSONArray("knowledgeIdList")
                                        for (i in 0 until josnArray.length()) {
                                            knowledgeIdList.add(josnArray.getString(i))
                                        }
                                    }
                                    if (param.has("masteryList")) {
                                        val josnArray = param.getJSONArray("masteryList")
                                        for (i in 0 until josnArray.length()) {
                                            masteryList.add(josnArray.getString(i))
                                        }
                                    }
                                    val remark = if (param.has("remark")) param.getString("remark") else ""
                                    val wrongCauseList = ArrayList<String>()
                                    // This JSON key is wrongCause, not a "List" name like the
                                    // other array keys, and its values are collected into
                                    // wrongCauseList.
                                    if (param.has("wrongCause")) {
                                        val josnArray = param.getJSONArray("wrongCause")
                                        for (i in 0 until josnArray.length()) {
                                            wrongCauseList.add(josnArray.getString(i))
                                        }
                                    }
                                    //生成PDF接口
                                    activity?.problemExp(name,subjectId,subjectValue, "1", problemPicIds, beginDate, difficultyList,endDate, grade, knowledgeIdList, masteryList, remark, wrongCauseList, problemIdList)
                                }
                            }
                        }
                    })
                }
            }
        }
    }
}
