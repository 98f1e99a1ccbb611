/*
 * Shows a student's bound headmaster and that headmaster's teachers in one RecyclerView, where
 * each BindHeadmasterBean's leading integer picks the row kind. initView either fills two fixed
 * placeholder rows when no headmaster id is stored, or asks the presenter for subjects and
 * headmaster info. The headmaster callback builds four header rows in initList, stores hmId and
 * requests teachers. The teacher callback shows those headers followed by teacher rows. Event bus
 * messages re-run the teacher search with the stored hmId and filter fields, scroll the list, or
 * open the filter screen.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.BindHeadmasterBean
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.SearchTeachersByHmId
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.contract.CommonContract
import com.selreto.student.mvp.ui.adapter.HeadmasterAdapter
import com.selreto.student.util.SmoothScrollLayoutManager
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil

class MyChamberlaineActivity : ParentBaseMvpActivity() {

    companion object {

        /**
         * A null context makes this a no-op, since the safe call skips startActivity.
         */
        fun startPage(context: Context?) {
            context?.startActivity(
                Intent(
                    context,
                    MyChamberlaineActivity::class.java
                )
            )
        }
    }

    /**
     * Null until getHeadmasterInfoListener runs, so a reload or filter event before then sends a
     * null id to the teacher search.
     */
    private var hmId:String?=null

    private var mAdapter: HeadmasterAdapter? = null

    private var defaultItemDecoration: RecyclerViewItemDecoration? = null
    /**
     * 设置滑动
     */
    private var recyclerManager: SmoothScrollLayoutManager? = null
    /**
     * 科目名称参数
     */
    private var subjectNameParam:String?=null
    /**
     * 初始化一些数据
     */
    private var initList: MutableList<BindHeadmasterBean> = mutableListOf<BindHeadmasterBean>()

    val items: MutableList<BindHeadmasterBean> = mutableListOf<BindHeadmasterBean>()

    /**
     * These four filter values change only on the teacherFilterReload event; they go into every
     * teacher search and are handed back to the filter screen.
     */
    var teacherTypeParam:String?=null
    var teacherYearParam:String?=null
    var auditionParam:String?=null
    var firstTimeParam:String?=null

    override fun initView() {
        super.initView()
        setTitleText("学习管家")
        setMode(MODE_LEFT_CENTER)
        showDivider()
        defaultItemDecoration = RecyclerViewItemDecoration(this,
            RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,0, Color.parseColor("#EBEBEB"))

        findViewById<RecyclerView>(R.id.recyclerCh)?.run {
            setItemViewCacheSize(15)
            layoutManager = SmoothScrollLayoutManager(
               context
            )
            // defaultItemDecoration is assigned a few lines above, so the non-null assertion holds
            // here.
            addItemDecoration(this@MyChamberlaineActivity.defaultItemDecoration!!)
            // The adapter starts empty; every later row set arrives through setNewData.
            mAdapter = HeadmasterAdapter(activity,mutableListOf<BindHeadmasterBean>())
            adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
        }

        var securityHmId=UserUtil.getSecurityHmId()

        // A null or empty id gives two placeholder rows of kinds 1 and 7, and no requests are
        // made.
        if (securityHmId.isNullOrEmpty()){
            //学生没有绑定
            initList = mutableListOf<BindHeadmasterBean>()
            initList.add(BindHeadmasterBean(1, 0.0, null, null, null, 0, 0, null, null, null, 0, 0.0f, 0.0f, null, 0, null))
            initList.add(BindHeadmasterBean(7, 0.0, null, null, null, 0, 0, null, null, null, 0, 0.0f, 0.0f, null, 0, null))
            mAdapter?.setNewData(initList)
        }else{

            // Subjects and headmaster info are requested together; the teacher search waits for
            // the headmaster response because it needs that response's securityId.
            mPresenter?.searchSubjectDTOByParentId(UserUtil.getSecurityId().toString())
            //学生绑定了学习管家
            mPresenter?.getHeadmasterInfo(UserUtil.getSecurityHmId())
        }
    }

    override fun getHeadmasterInfoListener(bean: CommonParseBean?) {
        super.getHeadmasterInfoListener(bean)
        bean?.run {
            items.clear()
            // initList is replaced, not appended to, so a repeated headmaster response never
            // doubles the header rows.
            initList = mutableListOf<BindHeadmasterBean>()
            hmId=bean.securityId
            // The four headers carry the same headmaster data in the order 1, 2, 6, 3, so the
            // kind-3 row sits at index 3 and teacher rows start at index 4.
            initList.add(BindHeadmasterBean(1, distance, imageKey, nickName, villageName, teacherNum, parentNum, sex, type,securityId,0,latitude,longitude,keywords,parentNum,phone))
            initList.add(BindHeadmasterBean(2, distance, imageKey, nickName, villageName, teacherNum, parentNum, sex, type,securityId,0,latitude,longitude,keywords,parentNum,phone))
            initList.add(BindHeadmasterBean(6, distance, imageKey, nickName, villageName, teacherNum, parentNum, sex, type,securityId,0,latitude,longitude,keywords,parentNum,phone))
            initList.add(BindHeadmasterBean(3, distance, imageKey, nickName, villageName, teacherNum, parentNum, sex, type,securityId,0,latitude,longitude,keywords,parentNum,phone))
            // 没有经纬度时以 null 请求
            mPresenter?.searchTeachersByHmId(
                UserUtil.getLatitude()?.toFloat()?.let { lat ->
                    UserUtil.getLongitude()?.toFloat()?.let { lng ->
                        SearchTeachersByHmId(securityId,
                            lat,
                            lng,true,1,20,mAdapter?.subjectParam, mAdapter?.sexParam, teacherTypeParam, teacherYearParam, auditionParam, firstTimeParam)
                    }
                }
            )
        }

    }

    override fun searchTeachersByHmIdListListener(bean: CommonParseBean?) {
        super.searchTeachersByHmIdListListener(bean)
        // This local list hides the field of the same name, and it starts as a copy of initList so
        // the header rows stay above the results.
        val items: MutableList<BindHeadmasterBean> = mutableListOf<BindHeadmasterBean>()
        items.addAll(initList)
        bean?.run {
            // A null or empty dataList adds one kind-5 row; a null bean leaves only the header
            // rows.
            if (dataList.isNullOrEmpty()){
                items.add(BindHeadmasterBean(5, 0.0, null, null, null, 0, 0, null, null, null, 0, 0.0f, 0.0f, null, 0))
            }else{
                dataList?.run {
                    forEach {
                        // Each teacher becomes a kind-4 row whose trailing arguments add a false
                        // flag, teaching year, name, teacher type and subject.
                        var bean=BindHeadmasterBean(4,it.distance, it.imageKey, it.teacherName, it.villageName, it.teacherNum, it.parentNum, it.sex, it.type,it.securityId,0,it.latitude,it.longitude,it.keywords,it.parentNum,it.phone,false,it.teachYear,it.teacherName,it.teacherType,it.subject)
                        items.add(bean)
                    }
                }
            }
        }
        // The whole row set is replaced, so results from earlier searches never pile up.
        mAdapter?.setNewData(items)
    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        super.onEventBus(type, source, source2, source3, source4)
        if (type == "MyChamberlaineActivityScroll"){
            // Index 3 is the fourth row, which is the kind-3 header once headmaster info has
            // loaded.
            findViewById<RecyclerView>(R.id.recyclerCh).smoothScrollToPosition(3)
        }else if (type == "reloadDataChamberlaine"){
            // A reload keeps the current filters and reads subject and sex straight from the
            // adapter.
            mPresenter?.searchTeachersByHmId(
                UserUtil.getLatitude()?.toFloat()?.let { lat ->
                    UserUtil.getLongitude()?.toFloat()?.let { lng ->
                        SearchTeachersByHmId(hmId,
                            lat,
                            lng,true,1,20,mAdapter?.subjectParam, mAdapter?.sexParam, teacherTypeParam, teacherYearParam, auditionParam, firstTimeParam)
                    }
                }
            )
        }else if (type == "teacherFilterReload"){
            this.teacherTypeParam=source
            this.teacherYearParam=source2
            // Audition is sent only when the value is exactly "1"; any other value, null included,
            // clears it.
            this.auditionParam=if (source3=="1") "1" else null
            this.firstTimeParam=source4
            mPresenter?.searchTeachersByHmId(
                UserUtil.getLatitude()?.toFloat()?.let { lat ->
                    UserUtil.getLongitude()?.toFloat()?.let { lng ->
                        SearchTeachersByHmId(hmId,
                            lat,
                            lng,true,1,20,mAdapter?.subjectParam, mAdapter?.sexParam, teacherTypeParam, teacherYearParam, auditionParam, firstTimeParam)
                    }
                }
            )
        }else if ("gotoTeacherFilter" == type){
            // The current filters are passed along so the filter screen opens with them.
            TeacherFilterActivity.startPage(this,teacherTypeParam,teacherYearParam,auditionParam,firstTimeParam)
        }
    }

    override fun searchSubjectDTOByParentIdListener(beans: MutableList<SubjectBean>?) {
        super.searchSubjectDTOByParentIdListener(beans)
        // A null list leaves the adapter's subject data as it was.
        if (beans != null) {
            mutableListOf<SubjectBean>().run {
                beans.forEach {
                    // Only these ten subject codes are kept, and every other subject is dropped
                    // from the list.
                    if (it.subjectCode == "YW" || it.subjectCode == "SX" || it.subjectCode == "YY" ||
                        it.subjectCode == "WL" || it.subjectCode == "HX" || it.subjectCode == "LS" ||
                        it.subjectCode == "SW" || it.subjectCode == "DL" || it.subjectCode == "ZZ" || it.subjectCode == "AS")
                    {
                        // Subjects whose name equals subjectNameParam are flagged selected, and
                        // every other kept subject is set to unselected.
                        if (it.subjectName==subjectNameParam){
                            it.selected=true
                        }else{
                            it.selected=false

                        }
                        add(it)
                    }
                }
                // The filtered list and the current subject name go to the adapter together.
                mAdapter?.setSubjectData(this,subjectNameParam)
            }
        }
    }


    override fun attachLayoutRes(): Int {
        return R.layout.activity_my_chamberlaine
    }

}
