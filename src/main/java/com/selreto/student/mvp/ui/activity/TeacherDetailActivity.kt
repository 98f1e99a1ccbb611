/*
 * Shows a teacher's profile as one RecyclerView list, driven by a fixed chain of presenter calls
 * in which each listener starts the next request. The order is teacherCourse, teacherDetail,
 * dictionarys, getCoursePrice, then teachersOtherInfo. Each step leaves state for the last step:
 * the course list, the city code turned into a city name, and the organisation type text. The
 * final callback turns that state and the returned profile into typed rows and hands them to
 * TeacherDetailAdapter. The detail and price steps also push data into the adapter along the way.
 */
package com.selreto.student.mvp.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.TeacherDetailBean
import com.selreto.student.mvp.ui.adapter.TeacherDetailAdapter
import com.selreto.student.util.SmoothScrollLayoutManager
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration

/**
 * 老师的简介详情
 */
class TeacherDetailActivity: ParentBaseMvpActivity() {


    private var teacherId: String? = null
    /**
     * Filled from the detail response and appended after the city name in the "TA的单位" row.
     */
    private var bLocalTypeName: String? = null
    /**
     * Set from the detail response and matched against dictionary keys to find cityName.
     */
    private var cityCode: String? = null
    private var cityName: String? = null

    private var defaultItemDecoration: RecyclerViewItemDecoration? = null
    private var mAdapter: TeacherDetailAdapter? = null
    /**
     * Kept from the first response until the final list is built; only its first element is ever
     * shown.
     */
    private var teacherCourseBean: List<CommonParseBean>? = null
    private var distance: Double = 0.0
    private var detailBean: CommonParseBean? = null

    companion object
    {
        // Does nothing when context is null; the extra keys "id" and "distance" must match what
        // initView reads.
        fun startPage(context: Context?,id:String?, distance: Double)
        {
            context?.also {
                val intent = Intent(it, TeacherDetailActivity::class.java)
                intent.putExtra("distance", distance)
                intent.putExtra("id",id)
                it.startActivity(intent)
            }

        }
    }


    @SuppressLint("WrongConstant")
    override fun initView() {
        super.initView()
        setTitleText("老师详情")
        setMode(MODE_LEFT_CENTER)
        teacherId = intent.getStringExtra("id")
        distance = intent.getDoubleExtra("distance", 0.0)
        // Vertical divider with a light grey colour shared by every row of the list.
        defaultItemDecoration = RecyclerViewItemDecoration(this, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 0, Color.parseColor("#EBEBEB"))
        // If the layout has no otherInfo view, mAdapter stays null and every later adapter call is
        // skipped through the safe calls.
        findViewById<RecyclerView>(R.id.otherInfo)?.let {
            it.setItemViewCacheSize(15)
            it.layoutManager = SmoothScrollLayoutManager(it.context)
            // The decoration is assigned just above, so the non-null assertion holds here.
            it.addItemDecoration(defaultItemDecoration!!)
            // Starts empty; rows arrive later through setDetailData, setCourseStr and setNewData.
            mAdapter = TeacherDetailAdapter(getActivity(), arrayListOf())
            it.adapter = mAdapter
            mAdapter?.notifyDataSetChanged()

        }
        // First request of the chain; each listener below starts the next one.
        getMPresenter()?.teacherCourse(teacherId)


    }

    /**
     * Stores the list even when it is null and still moves on, so a failed course lookup does not
     * stop the chain.
     */
    override fun teacherCourseListener(bean: List<CommonParseBean>?) {
        teacherCourseBean = bean
        getMPresenter()?.teacherDetail(teacherId)
    }

    /**
     * Scans every entry and keeps the value of the last one whose key equals cityCode; with no
     * match cityName stays null and the unit row later shows its hint instead.
     */
    override fun dictionarysListener(bean: List<CommonParseBean>?) {
        super.dictionarysListener(bean)
        bean?.also {
            it.forEach {
                if(cityCode == it.dictKey)
                {
                    cityName = it.dictValue
                }
            }
        }
        // Called whether or not the dictionary came back, so the price step always follows.
        getMPresenter()?.getCoursePrice(teacherId)
    }

    /**
     * Only a non-null profile continues the chain; with null, no dictionary, price or other-info
     * request is made and the list stays empty.
     */
    override fun teacherDetailListener(bean: CommonParseBean?) {
        super.teacherDetailListener(bean)
        bean?.also {bean->
            bLocalTypeName = bean.getXbBindOrgTypeStr()
            this.cityCode = bean.cityCode
            mAdapter?.setDetailData(bean)
            getMPresenter()?.dictionarys()
        }
    }

    override fun getCoursePriceListener(bean: Double?) {
        bean?.also {
            // Rounds to two decimals, so 120.5 becomes "120.50"; a null price leaves the adapter's
            // price text untouched.
            mAdapter?.setCourseStr(String.format("%.2f", it))
        }
        // Requested even without a price, since this response is what fills the list.
        getMPresenter()?.teachersOtherInfo(teacherId)
    }

    /**
     * Builds every row in display order. Type 7 goes first. Each section has a type 1 title row,
     * its content rows or a type 2 hint row when empty, then a type 6 row to close it. A type 5
     * row goes between entries of the same section. A null response builds nothing.
     */
    override fun teachersOtherInfoListener(bean: CommonParseBean?) {
        bean?.also {

            val list = mutableListOf<TeacherDetailBean>()
            list.add(TeacherDetailBean(title = null, itemType = 7, tcs = null, begin = null, end = null, hint = null))
            list.add(TeacherDetailBean(title = null, itemType = 5, tcs = null, begin = null, end = null, hint = null))

            //教学特点
            val style = it.style
            list.add(TeacherDetailBean(title = "教学特点", itemType = 1, tcs = null, begin = null, end = null, hint = null))
            if(style.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = "", itemType = 2, tcs = null, begin = null, end = null, hint = "TA暂时未添加教学特点"))
            }else
            {
                list.add(TeacherDetailBean(title = null, itemType = 3, tcs = style, begin = null, end = null, hint = null))
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))
            //成功案例

            val cases = it.cases
            list.add(TeacherDetailBean(title = "成功案例", itemType = 1, tcs = null, begin = null, end = null, hint = null))

            if(cases.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = "", itemType = 2, tcs = null, begin = null, end = null, hint = "TA暂时未添加成功案例"))
            }else
            {
                // Numbers the cases from 1. With three cases the rows are 3, 5, 3, 5, 3, titled
                // "1. …", "2. …" and "3. …".
                var position = 0

                cases.forEach {
                    // The first case has no separator; every later case gets a type 5 row before
                    // it.
                    if(position > 0)
                    {
                        list.add(TeacherDetailBean(title = null, itemType = 5, tcs = null, begin = null, end = null, hint = null))
                    }
                    // The pre-increment makes the first title read "1." rather than "0.".
                    list.add(TeacherDetailBean(title = "${++position}. ${it.title}",itemType = 3, tcs = it.content, begin = null, end = null, hint = null))


                }
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))

            //教学经历
            list.add(TeacherDetailBean(title = "教学经历", itemType = 1, tcs = null, begin = null, end = null, hint = null))
            val experience = it.experience
            if(experience.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = "", itemType = 2, tcs = null, begin = null, end = null, hint = "TA暂时未添加教学经历"))
            }else{
                var position = 0
                experience?.forEach {
                    if(position>0)
                    {
                        list.add(TeacherDetailBean(title = null, itemType = 5, tcs = null, begin = null, end = null, hint = null))
                    }
                    // Begin and end dates are passed as fields, not folded into the text, so the
                    // adapter can lay them out.
                    list.add(TeacherDetailBean(title = it.schoolName.toString(), itemType = 3, tcs = it.content, begin = it.begin, end = it.end, hint = null))
                    position += 1
                }
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))

            //毕业院校
            list.add(TeacherDetailBean(title = "毕业院校", itemType = 1, tcs = null, begin = null, end = null, hint = null))
            val finishSchool = it.finishSchool
            if(finishSchool.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = "", itemType = 2, tcs = null, begin = null, end = null, hint = "TA暂时未添加毕业院校"))
            }else
            {
                var position = 0
                finishSchool.forEach {
                    if(position > 0)
                    {
                        list.add(TeacherDetailBean(title = null, itemType = 5, tcs = null, begin = null, end = null, hint = null))
                    }
                    // Content reads as "begin~end pro(edu)", for example "2010~2014
                    // Math(Bachelor)".
                    list.add(TeacherDetailBean(title = it.school.toString(), itemType = 3, tcs = "${it.begin}~${it.end} ${it.pro}(${it.edu})", begin = null, end = null, hint = null))
                    position += 1
                }
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))

            //奖励荣誉
            val honor = it.honor
            list.add(TeacherDetailBean(title = "奖励荣誉", itemType = 1, tcs = null, begin = null, end = null, hint = null))
            if(honor.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = "", itemType = 2, tcs = null, begin = null, end = null, hint = "TA暂时未添加奖励荣誉"))
            }else{
                // Honors have no separator rows; each becomes one type 4 row carrying its images.
                honor.forEach {
                    val images = mutableListOf<String>()
                    // Image paths are relative, so each is prefixed with the image base URL before
                    // display.
                    it.imgs?.forEach {string->
                        images.add(Constant.BASE_IMAGE_URL + string)
                    }
                    list.add(TeacherDetailBean(title = it.desc.toString(), itemType = 4, tcs = null, begin = null, end = null, hint = null, images = images))
                }
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))

            //授课信息
            list.add(TeacherDetailBean(title = "授课信息", itemType = 1, tcs = null, begin = null, end = null, hint = null))
            // Shows "未开课" when no course list was kept from the first request.
            if(teacherCourseBean.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = null, itemType = 3, tcs = "科目年级：未开课", begin = null, end = null, hint = null))
            }else
            {
                teacherCourseBean?.also {
                    // Only the first course is shown, as subject followed by grade in parentheses.
                    if( it.size > 0)
                    {
                        val course = it.get(0)
                        list.add(TeacherDetailBean(title = null, itemType = 3, tcs = "科目年级：${course.getSubjectSTR()}(${course.gradeStr()})", begin = null, end = null, hint = null))
                    }

                }
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))

            //TA的单位
            list.add(TeacherDetailBean(title = "TA的单位", itemType = 1, tcs = null, begin = null, end = null, hint = null))
            // Uses the city name resolved in dictionarysListener; it stays empty when the
            // dictionary had no matching key.
            if(this.cityName.isNullOrEmpty())
            {
                list.add(TeacherDetailBean(title = "", itemType = 2, tcs = null, begin = null, end = null, hint = "TA暂时未添加驻店"))
            }else
            {
                list.add(TeacherDetailBean(title = "", itemType = 3, tcs = "${this.cityName} $bLocalTypeName", begin = null, end = null, hint = "TA暂时未绑定单位"))
            }
            list.add(TeacherDetailBean(title = null, itemType = 6, tcs = null, begin = null, end = null, hint = null))


            // Replaces the adapter's rows with the whole built list, above whatever setDetailData
            // supplied.
            mAdapter?.setNewData(list)

        }
    }


    /**
     * This layout must contain the otherInfo RecyclerView that initView looks up.
     */
    override fun attachLayoutRes(): Int = R.layout.activity_teacher_detail


}
