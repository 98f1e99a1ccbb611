/*
 * Lets the user pick teacher filters (teacher type, years of experience, free audition and a first
 * time) and broadcasts them on EventBus under the tag "teacherFilterReload". startPage passes the
 * current four values as extras. initView reads them back, builds two three-column single-choice
 * grids whose items start selected when their code matches the incoming value, and wires the time
 * picker and free toggle. The four properties are the state shared by all click handlers and are
 * what the reset and OK buttons post; reset clears them and posts at once, while OK posts them and
 * closes the screen.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.ui.adapter.ChoiceSubjectAdapter
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration

import java.text.SimpleDateFormat
import java.util.Date

import com.peidian.pickerlib.TimePickerUtil
import com.peidian.pickerlib.TimePickerView

import kotlinx.android.synthetic.main.activity_teacher_filter.*

import org.greenrobot.eventbus.EventBus

class TeacherFilterActivity : ParentBaseMvpActivity() {

    companion object {
        /**
         * Does nothing when context is null; each value goes into a string extra under its own
         * name, and initView reads the same keys back.
         */
        fun startPage(context: Context?, teacherTypeParam: String?, teacherYearParam: String?, auditionParam: String?, firstTimeParam: String?) {
            if (context != null) {
                val intent = Intent(context, TeacherFilterActivity::class.java)
                intent.putExtra("teacherTypeParam", teacherTypeParam)
                intent.putExtra("teacherYearParam", teacherYearParam)
                intent.putExtra("auditionParam", auditionParam)
                intent.putExtra("firstTimeParam", firstTimeParam)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Current filter values, seeded from the intent extras and overwritten by the grid clicks,
     * time picker, free toggle and reset.
     */
    var teacherTypeParam: String? = null
    var teacherYearParam: String? = null
    var auditionParam: String? = null
    var firstTimeParam: String? = null

    /**
     * Held as fields so the click listeners and the reset button can reach the item lists after
     * setup.
     */
    private var typeAdapter: ChoiceSubjectAdapter? = null
    private var yearAdapter: ChoiceSubjectAdapter? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_teacher_filter
    }

    override fun initView() {
        super.initView()
        showDivider()
        setTitleText("筛选")
        mode = MODE_LEFT_CENTER
        // These must be read before the grids are filled, because each item's initial selected
        // flag is computed from them.
        teacherTypeParam = intent.getStringExtra("teacherTypeParam")
        teacherYearParam = intent.getStringExtra("teacherYearParam")
        auditionParam = intent.getStringExtra("auditionParam")
        firstTimeParam = intent.getStringExtra("firstTimeParam")

        // 选择老师类型
        teacherLevel.apply {
            val gridLayoutManager = GridLayoutManager(SampleApplicationLike.context, 3, RecyclerView.VERTICAL, false)
            typeAdapter = ChoiceSubjectAdapter(context, ArrayList())
            adapter = typeAdapter
            typeAdapter?.openLoadAnimation()
            layoutManager = gridLayoutManager
            addItemDecoration(RecyclerViewGridItemDecoration(12, Color.WHITE, 1))
            itemAnimator = DefaultItemAnimator()
            addOnItemTouchListener(RecyclerViewClickListener2(context, teacherLevel, object : RecyclerViewClickListener2.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    //选中点击的老师类型，取消其他已经选中的老师类型
                    val item = typeAdapter?.getItem(position)
                    // The clicked item's code becomes the filter value; tapping the second item
                    // sets teacherTypeParam to "CERT".
                    teacherTypeParam = item?.subjectCode
                    if (item != null) {
                        val items = typeAdapter?.data
                        if (items != null) {
                            // Keeps exactly one item selected: rows with the clicked code are set
                            // and refreshed, and any other selected row is cleared and refreshed.
                            // Tapping the already selected item keeps it selected, so a choice can
                            // only be cleared by reset.
                            for (i in items.indices) {
                                if (items[i].subjectCode == item.subjectCode) {
                                    items[i].selected=true
                                    typeAdapter?.notifyItemChanged(i)
                                } else if (items[i].selected) {
                                    items[i].selected=false
                                    typeAdapter?.notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {
                }
            }))

            // The last argument is the initial selected flag; with teacherTypeParam "STAR" only
            // the third item starts selected, and a null or unmatched value leaves none selected.
            typeAdapter?.setNewData(mutableListOf(
                    SubjectBean("注册 老师", "", "REG", "", 0, teacherTypeParam=="REG"),
                    SubjectBean("认证 老师", "", "CERT", "", 0, teacherTypeParam=="CERT"),
                    SubjectBean("明星 老师", "", "STAR", "", 0, teacherTypeParam=="STAR"),
                    SubjectBean("带教 导师", "", "DJ", "", 0, teacherTypeParam=="DJ"))
            )
        }

        // 从业年限
        teacherYear.apply {
            val gridLayoutManager = GridLayoutManager(SampleApplicationLike.context, 3, RecyclerView.VERTICAL, false)
            yearAdapter = ChoiceSubjectAdapter(context, ArrayList())
            adapter = yearAdapter
            yearAdapter?.openLoadAnimation()
            layoutManager = gridLayoutManager
            addItemDecoration(RecyclerViewGridItemDecoration(12, Color.WHITE, 1))
            itemAnimator = DefaultItemAnimator()
            addOnItemTouchListener(RecyclerViewClickListener2(context, teacherYear, object : RecyclerViewClickListener2.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    //选中点击的从业年限，取消其他已经选中的从业年限
                    val item = yearAdapter?.getItem(position)
                    // Same single-choice handling as the type grid, applied to the year list.
                    teacherYearParam = item?.subjectCode
                    if (item != null) {
                        val items = yearAdapter?.data
                        if (items != null) {
                            for (i in items.indices) {
                                if (items[i].subjectCode == item.subjectCode) {
                                    items[i].selected=true
                                    yearAdapter?.notifyItemChanged(i)
                                } else if (items[i].selected) {
                                    items[i].selected=false
                                    yearAdapter?.notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {
                }
            }))

            // Preselection works the same way; teacherYearParam "5" marks only the middle item.
            yearAdapter?.setNewData(mutableListOf(
                    SubjectBean("5年以下", "", "0", "", 0, teacherYearParam=="0"),
                    SubjectBean("5〜10年", "", "5", "", 0, teacherYearParam=="5"),
                    SubjectBean("10年以上", "", "10", "", 0, teacherYearParam=="10"))
            )
        }

        firstTimeLayout.setOnClickListener {
            // A new picker is built on each tap of the time row.
            val pvTime = TimePickerUtil(this, TimePickerView.Type.ALL)
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // The posted value keeps seconds while the label drops them; a pick of 14:30
                    // yields "...14:30:00" in firstTimeParam and "...14:30" on screen. A null date
                    // changes neither.
                    val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val sf2 = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    if (date != null) {
                        tvTime.text = sf2.format(date)
                        firstTimeParam = sf.format(date)
                    }
                }
            })
            pvTime.show()

        }

        // 免费试听
        freeListener.setOnClickListener {
            isFree = !isFree
            freeIcon.setImageResource(if (isFree) R.drawable.icon_teacher_filter_selected else R.drawable.icon_teacher_filter_normal)
            // On maps to "1" and off to null, matching the "1" check at the end of initView that
            // restores the toggle.
            auditionParam = if (isFree) "1" else null
        }

        // 重置
        btnReset.setOnClickListener {

            // Fresh item lists replace the current ones, so the selected flags set by earlier
            // clicks are dropped from both grids.
            yearAdapter?.setNewData(mutableListOf(
                    SubjectBean("5年以下", "", "0", "", 0),
                    SubjectBean("5〜10年", "", "5", "", 0),
                    SubjectBean("10年以上", "", "10", "", 0)))
            typeAdapter?.setNewData(mutableListOf(
                    SubjectBean("注册 老师", "", "REG", "", 0),
                    SubjectBean("认证 老师", "", "CERT", "", 0),
                    SubjectBean("明星 老师", "", "STAR", "", 0),
                    SubjectBean("带教 导师", "", "DJ", "", 0)))
            isFree = false
            freeIcon.setImageResource(if (isFree) R.drawable.icon_teacher_filter_selected else R.drawable.icon_teacher_filter_normal)
            tvTime.setText("")
            teacherTypeParam = null
            teacherYearParam = null
            auditionParam = null
            firstTimeParam = null
            // Reset posts the cleared filters immediately without closing the screen, so the
            // listener can reload with no filters while this page stays open.
            EventBus.getDefault().post(EventBusBean("teacherFilterReload", teacherTypeParam, teacherYearParam, auditionParam.toString(), firstTimeParam))
        }

        // 确定
        btnOk.setOnClickListener {
            // Posts the current values in the same order as reset, then closes the screen.
            EventBus.getDefault().post(EventBusBean("teacherFilterReload", teacherTypeParam, teacherYearParam, auditionParam.toString(), firstTimeParam))
            finish()
        }

        // Restores the free toggle and time label from the incoming extras; only the exact value
        // "1" turns the toggle on.
        isFree = auditionParam == "1"
        freeIcon.setImageResource(if (isFree) R.drawable.icon_teacher_filter_selected else R.drawable.icon_teacher_filter_normal)
        tvTime.setText(firstTimeParam)
    }

    /**
     * Whether free audition is on; kept in step with auditionParam by the toggle, the reset button
     * and the end of initView.
     */
    private var isFree = false
}
