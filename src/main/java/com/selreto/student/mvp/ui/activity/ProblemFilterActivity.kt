/*
 * Holds the filter choices for the wrong and hard problem list: a start and end date, five mastery
 * levels, five difficulty levels, a wrong cause with an optional remark, and a set of knowledge
 * points. Each change is saved through UserUtil under its own key and posted on the default
 * EventBus as an EventBusBean whose type names the parameter, so subscribers can requery while the
 * screen is still open. initView first wires every listener, then restores the saved state into
 * the views, and shows the knowledge points kept in the static
 * TopicListSplitSubjectFragment.knowledges. The reset button wipes views, storage and that shared
 * list, then posts one clear-all event. Incoming events keep the problem count current and re-post
 * knowledge ids after a list item is deleted.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.mvp.module.EventBusChoiceKnowledgeBean
import com.selreto.student.mvp.ui.adapter.FilterKnowledgeAdapter
import com.selreto.student.mvp.ui.fragment.TopicListSplitSubjectFragment
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 错题过滤
 */
class ProblemFilterActivity : ParentBaseMvpActivity() {
    /**
     * Shows the chosen knowledge points; it stays null if the layout has no
     * knowledgeFilterRecycler, which is why every use goes through ?.
     */
    private var knowledgeAdapter: FilterKnowledgeAdapter? = null
    /**
     * Date the start picker opens on; set to the current moment in initView and replaced by a
     * parsed label or a picked date.
     */
    var sDate: Date? = null
    /**
     * Date the end picker opens on; null until the end label parses or a date is picked, so the
     * first picker may open with no date set.
     */
    var eDate: Date? = null
    /**
     * Assigned in initView before any listener can run; the same yyyy-MM-dd pattern is used for
     * the labels, the saved strings and the posted event values, so all three stay parseable by
     * each other.
     */
    lateinit var format: SimpleDateFormat
    /**
     * One flag per mastery toggle; each is saved as "1" or "0" under mastery_N and read back as
     * true only for "1".
     */
    private var mastery_1Selected: Boolean = false
    private var mastery_2Selected: Boolean = false
    private var mastery_3Selected: Boolean = false
    private var mastery_4Selected: Boolean = false
    private var mastery_5Selected: Boolean = false
    /**
     * One flag per difficulty toggle, saved and restored the same way as the mastery flags under
     * difficulty_N.
     */
    private var difficulty_1Selected: Boolean = false
    private var difficulty_2Selected: Boolean = false
    private var difficulty_3Selected: Boolean = false
    private var difficulty_4Selected: Boolean = false
    private var difficulty_5Selected: Boolean = false
    /**
     * The position in this list is what gets saved as wrongCauseIndex. Position 0 means no
     * restriction and is posted as an empty string; position 8, the last entry, is the only one
     * that shows the remark field.
     */
    var wrongCauseArray = arrayListOf(
        "不限",
        "概念模糊",
        "思路错误",
        "运算错误",
        "审题错误",
        "粗心大意",
        "不会答",
        "知识点未掌握",
        "自定义原因"
    )
    var wrongCauseParam = ""

    /**
     * Subject and grade from the launching intent; both must be non-empty before knowledge points
     * can be chosen.
     */
    private var subjectIdParam = ""
    private var gradeParam = ""
    /**
     * Problem count text, first from the intent and later from topicListSplitSubjectCount events.
     */
    private var dataCount: String? = ""

    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_filter
    }

    override fun initView() {
        super.initView()
        // Title bar with a centre title and a right button; the right button's clicks arrive in
        // clickRightListener, which performs the reset.
        mode = MODE_LEFT_CENTER_RIGHT
        showDivider()
        titleText = "错难题"
        rightBtnText = "重置"
        showRightBtn()

        format = SimpleDateFormat("yyyy-MM-dd")
        sDate = Date()
        subjectIdParam = intent.getStringExtra("subjectCode")
        gradeParam = intent.getStringExtra("grade")
        dataCount = intent.getStringExtra("dataCount")
        findViewById<TextView>(R.id.problemDataCount).text = "错难题数：$dataCount"
        // The filled button style is applied only when the count parses as an integer, for example
        // "12" but not "" or null; nothing here switches it back.
        if (dataCount != null && dataCount!!.toIntOrNull() != null) {
            findViewById<TextView>(R.id.btnFilter).setBackgroundResource(R.drawable.shape_login_btn_bg)
        }

        // Seeds the picker with whatever the label shows. A label that does not parse, such as an
        // empty one after reset, throws into the empty catch, so sDate keeps its earlier value,
        // which is the current moment at first.
        findViewById<RelativeLayout>(R.id.startDate).setOnClickListener {
            try {
                sDate = format.parse(findViewById<TextView>(R.id.tvStartDate).text.toString())
            } catch (e: Exception) {

            }

            val datePickerDialog = DatePickerDialog()
            datePickerDialog.setDate(sDate)
            datePickerDialog.setYearLimt(20)
            datePickerDialog.setOnDateSelectedListener(object : OnDateSelectedListener {
                // An empty or missing selection is ignored and leaves the date, label and stored
                // value unchanged.
                override fun onDateSelected(dates: java.util.ArrayList<Date>) {
                    if (dates != null && dates.size > 0) {
                        // The picked date is compared with the current instant; anything later is
                        // refused with a toast, and nothing is saved or posted.
                        if (dates[0].compareTo(Date()) > 0) {
                            ToastUtil.showToast("起始日期不能晚于今天")
                            return
                        }
                        sDate = dates[0]
                        findViewById<TextView>(R.id.tvStartDate).text = format.format(sDate)
                        // Saved so initView can put it back into the label on the next opening,
                        // then posted so the list can requery with the new start date.
                        UserUtil.saveString("tvStartDate", format.format(sDate))

                        EventBus.getDefault().post(
                            EventBusBean(
                                "modifyProblemFilterStartDateParam",
                                format.format(sDate)
                            )
                        )
                    }
                }
            })

            // The picker receives the activity's supportFragmentManager through Message.obj in the
            // message passed to sendResult.
            datePickerDialog.setLimitDateInterval(DateInterval(""))
            val msg = Message.obtain()
            msg.obj = supportFragmentManager
            datePickerDialog.sendResult(msg)
        }

        // Mirrors the start date flow for the end date, using the tvEndDate key and the end date
        // event type.
        findViewById<RelativeLayout>(R.id.endDate).setOnClickListener {
            try {
                eDate = format.parse(findViewById<TextView>(R.id.tvEndDate).text.toString())
            } catch (e: Exception) {

            }

            val datePickerDialog = DatePickerDialog()
            datePickerDialog.setDate(eDate)
            datePickerDialog.setYearLimt(20)
            datePickerDialog.setOnDateSelectedListener(object : OnDateSelectedListener {
                override fun onDateSelected(dates: java.util.ArrayList<Date>) {
                    if (dates != null && dates.size > 0) {
                        // Each date is checked only against today; the code does not compare the
                        // start and end dates with each other.
                        if (dates[0].compareTo(Date()) > 0) {
                            ToastUtil.showToast("终止日期不能晚于今天")
                            return
                        }
                        eDate = dates[0]
                        findViewById<TextView>(R.id.tvEndDate).text = format.format(eDate)
                        UserUtil.saveString("tvEndDate", format.format(eDate))

                        EventBus.getDefault().post(
                            EventBusBean(
                                "modifyProblemFilterEndDateParam",
                                format.format(eDate)
                            )
                        )
                    }
                }
            })

            datePickerDialog.setLimitDateInterval(DateInterval(""))
            val msg = Message.obtain()
            msg.obj = supportFragmentManager
            datePickerDialog.sendResult(msg)
        }

        // Every filter change is already saved and posted at the moment it is made, so this button
        // only needs to close the screen.
        findViewById<TextView>(R.id.btnFilter).setOnClickListener {
            finish()
        }

        // Every toggle handler follows the same order: flip the flag, save it, restyle the view,
        // then post. The posted value is rebuilt from all five flags, so it carries the full
        // current selection and not only the toggled level.
        findViewById<TextView>(R.id.mastery_1).setOnClickListener {
            mastery_1Selected = !mastery_1Selected

            UserUtil.saveString("mastery_1", if (mastery_1Selected) "1" else "0")

            findViewById<TextView>(R.id.mastery_1).setBackgroundResource(if (mastery_1Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.mastery_1).setTextColor(Color.parseColor(if (mastery_1Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterMasteryListParam",
                    getMasteryParam()
                )
            )
        }

        findViewById<TextView>(R.id.mastery_2).setOnClickListener {
            mastery_2Selected = !mastery_2Selected

            UserUtil.saveString("mastery_2", if (mastery_2Selected) "1" else "0")

            findViewById<TextView>(R.id.mastery_2).setBackgroundResource(if (mastery_2Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.mastery_2).setTextColor(Color.parseColor(if (mastery_2Selected) "#66CCFF" else "#666666"))

            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterMasteryListParam",
                    getMasteryParam()
                )
            )
        }

        findViewById<TextView>(R.id.mastery_3).setOnClickListener {
            mastery_3Selected = !mastery_3Selected
            UserUtil.saveString("mastery_3", if (mastery_3Selected) "1" else "0")

            findViewById<TextView>(R.id.mastery_3).setBackgroundResource(if (mastery_3Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.mastery_3).setTextColor(Color.parseColor(if (mastery_3Selected) "#66CCFF" else "#666666"))

            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterMasteryListParam",
                    getMasteryParam()
                )
            )
        }

        findViewById<TextView>(R.id.mastery_4).setOnClickListener {
            mastery_4Selected = !mastery_4Selected
            UserUtil.saveString("mastery_4", if (mastery_4Selected) "1" else "0")

            findViewById<TextView>(R.id.mastery_4).setBackgroundResource(if (mastery_4Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.mastery_4).setTextColor(Color.parseColor(if (mastery_4Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterMasteryListParam",
                    getMasteryParam()
                )
            )
        }

        findViewById<TextView>(R.id.mastery_5).setOnClickListener {
            mastery_5Selected = !mastery_5Selected
            UserUtil.saveString("mastery_5", if (mastery_5Selected) "1" else "0")

            findViewById<TextView>(R.id.mastery_5).setBackgroundResource(if (mastery_5Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.mastery_5).setTextColor(Color.parseColor(if (mastery_5Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterMasteryListParam",
                    getMasteryParam()
                )
            )
        }

        // Difficulty toggles follow the same pattern but post getDifficultyParam under the
        // difficulty event type.
        findViewById<TextView>(R.id.difficulty_1).setOnClickListener {
            difficulty_1Selected = !difficulty_1Selected
            UserUtil.saveString("difficulty_1", if (difficulty_1Selected) "1" else "0")
            findViewById<TextView>(R.id.difficulty_1).setBackgroundResource(if (difficulty_1Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.difficulty_1).setTextColor(Color.parseColor(if (difficulty_1Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterDifficultyParam",
                    getDifficultyParam()
                )
            )

        }

        findViewById<TextView>(R.id.difficulty_2).setOnClickListener {
            difficulty_2Selected = !difficulty_2Selected
            UserUtil.saveString("difficulty_2", if (difficulty_2Selected) "1" else "0")
            findViewById<TextView>(R.id.difficulty_2).setBackgroundResource(if (difficulty_2Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.difficulty_2).setTextColor(Color.parseColor(if (difficulty_2Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterDifficultyParam",
                    getDifficultyParam()
                )
            )
        }

        findViewById<TextView>(R.id.difficulty_3).setOnClickListener {
            difficulty_3Selected = !difficulty_3Selected
            UserUtil.saveString("difficulty_3", if (difficulty_3Selected) "1" else "0")
            findViewById<TextView>(R.id.difficulty_3).setBackgroundResource(if (difficulty_3Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.difficulty_3).setTextColor(Color.parseColor(if (difficulty_3Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterDifficultyParam",
                    getDifficultyParam()
                )
            )
        }

        findViewById<TextView>(R.id.difficulty_4).setOnClickListener {
            difficulty_4Selected = !difficulty_4Selected
            UserUtil.saveString("difficulty_4", if (difficulty_4Selected) "1" else "0")
            findViewById<TextView>(R.id.difficulty_4).setBackgroundResource(if (difficulty_4Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.difficulty_4).setTextColor(Color.parseColor(if (difficulty_4Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterDifficultyParam",
                    getDifficultyParam()
                )
            )
        }

        findViewById<TextView>(R.id.difficulty_5).setOnClickListener {
            difficulty_5Selected = !difficulty_5Selected
            UserUtil.saveString("difficulty_5", if (difficulty_5Selected) "1" else "0")
            findViewById<TextView>(R.id.difficulty_5).setBackgroundResource(if (difficulty_5Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
            findViewById<TextView>(R.id.difficulty_5).setTextColor(Color.parseColor(if (difficulty_5Selected) "#66CCFF" else "#666666"))
            EventBus.getDefault().post(
                EventBusBean(
                    "modifyProblemFilterDifficultyParam",
                    getDifficultyParam()
                )
            )
        }

        // Opens a list anchored below the wrong cause row. Any exception while building or showing
        // the popup is swallowed, so the tap then does nothing.
        findViewById<RelativeLayout>(R.id.wrongCauseLayout).setOnClickListener {
            try {
                val builder = XPopup.Builder(this)
                val attachPopupView = builder.atView(findViewById<RelativeLayout>(R.id.wrongCauseLayout))
                    .asAttachList(
                        wrongCauseArray.toArray(arrayOfNulls<String>(wrongCauseArray.size)), null
                    ) { position, text ->
                        findViewById<TextView>(R.id.tvWrongCause).text = text
                        // The position, not the text, is stored, and initView looks the label back
                        // up in wrongCauseArray.
                        UserUtil.saveInt("wrongCauseIndex", position)
                        // Only position 8 shows the remark field; choosing any other cause hides
                        // it, but the saved remark is kept.
                        findViewById<RelativeLayout>(R.id.remarkLayout).visibility = if (position == 8) View.VISIBLE else View.GONE
                        // Position 0 posts an empty string, so no wrong cause filter applies;
                        // every other position posts the cause text itself.
                        EventBus.getDefault().post(
                            EventBusBean(
                                "modifyProblemFilterWrongCauseParam", if (position == 0) "" else text
                            )
                        )
                    }
                attachPopupView.popupPosition = PopupPosition.Bottom
                attachPopupView.show()
            } catch (e: Exception) {

            }
        }

        findViewById<RelativeLayout>(R.id.knowledgeLayout).setOnClickListener {
            // Knowledge points can only be chosen for a fixed subject and grade
            if (subjectIdParam.isNotEmpty() && gradeParam.isNotEmpty()) {
                // Opens the knowledge picker for the current subject and grade. Chosen points come
                // back to this screen through onEventBusChoiceKnowledgeBean below.
                Intent(this, ChoiceKnowledgeActivity::class.java).run {
                    putExtra("subjectCode", subjectIdParam)
                    putExtra("grade", gradeParam)
                    startActivity(this)
                }
            } else {
                // Without both values, a confirmation dialog explains that knowledge points need a
                // fixed subject.
                XPopup.Builder(this)
                    .asConfirm("温馨提示", "只有固定科目才能选择知识点", "", "确定", null, null, true)
                    .show()
            }
        }

        findViewById<EditText>(R.id.etRemark).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit, including setText calls from this class, and both saves the
            // remark and posts it.
            override fun afterTextChanged(s: Editable?) {
                UserUtil.saveString("modifyProblemFilterRemarkParam", s.toString())
                EventBus.getDefault().post(
                    EventBusBean(
                        "modifyProblemFilterRemarkParam",
                        s.toString()
                    )
                )
            }
        })

        // Restoring starts here, after all listeners are attached. A never-saved key gives
        // whatever UserUtil.getString returns for a missing key.
        val tvStartDate = UserUtil.getString("tvStartDate")
        val tvEndDate = UserUtil.getString("tvEndDate")
        findViewById<TextView>(R.id.tvStartDate).text = tvStartDate
        findViewById<TextView>(R.id.tvEndDate).text = tvEndDate

        // Only "1" counts as selected, so a missing value or the "" written by reset reads as
        // false. Saving it again stores a normalised "1" or "0". The restore steps post no events.
        mastery_1Selected = UserUtil.getString("mastery_1") == "1"
        UserUtil.saveString("mastery_1", if (mastery_1Selected) "1" else "0")
        findViewById<TextView>(R.id.mastery_1).setBackgroundResource(if (mastery_1Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_1).setTextColor(Color.parseColor(if (mastery_1Selected) "#66CCFF" else "#666666"))
        mastery_2Selected = UserUtil.getString("mastery_2") == "1"
        UserUtil.saveString("mastery_2", if (mastery_2Selected) "1" else "0")
        findViewById<TextView>(R.id.mastery_2).setBackgroundResource(if (mastery_2Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_2).setTextColor(Color.parseColor(if (mastery_2Selected) "#66CCFF" else "#666666"))
        mastery_3Selected = UserUtil.getString("mastery_3") == "1"
        UserUtil.saveString("mastery_3", if (mastery_3Selected) "1" else "0")
        findViewById<TextView>(R.id.mastery_3).setBackgroundResource(if (mastery_3Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_3).setTextColor(Color.parseColor(if (mastery_3Selected) "#66CCFF" else "#666666"))
        mastery_4Selected = UserUtil.getString("mastery_4") == "1"
        UserUtil.saveString("mastery_4", if (mastery_4Selected) "1" else "0")
        findViewById<TextView>(R.id.mastery_4).setBackgroundResource(if (mastery_4Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_4).setTextColor(Color.parseColor(if (mastery_4Selected) "#66CCFF" else "#666666"))
        mastery_5Selected = UserUtil.getString("mastery_5") == "1"
        UserUtil.saveString("mastery_5", if (mastery_5Selected) "1" else "0")
        findViewById<TextView>(R.id.mastery_5).setBackgroundResource(if (mastery_5Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_5).setTextColor(Color.parseColor(if (mastery_5Selected) "#66CCFF" else "#666666"))

        difficulty_1Selected = UserUtil.getString("difficulty_1") == "1"
        UserUtil.saveString("difficulty_1", if (difficulty_1Selected) "1" else "0")
        findViewById<TextView>(R.id.difficulty_1).setBackgroundResource(if (difficulty_1Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_1).setTextColor(Color.parseColor(if (difficulty_1Selected) "#66CCFF" else "#666666"))

        difficulty_2Selected = UserUtil.getString("difficulty_2") == "1"
        UserUtil.saveString("difficulty_2", if (difficulty_2Selected) "1" else "0")
        findViewById<TextView>(R.id.difficulty_2).setBackgroundResource(if (difficulty_2Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_2).setTextColor(Color.parseColor(if (difficulty_2Selected) "#66CCFF" else "#666666"))

        difficulty_3Selected = UserUtil.getString("difficulty_3") == "1"
        UserUtil.saveString("difficulty_3", if (difficulty_3Selected) "1" else "0")
        findViewById<TextView>(R.id.difficulty_3).setBackgroundResource(if (difficulty_3Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_3).setTextColor(Color.parseColor(if (difficulty_3Selected) "#66CCFF" else "#666666"))

        difficulty_4Selected = UserUtil.getString("difficulty_4") == "1"
        UserUtil.saveString("difficulty_4", if (difficulty_4Selected) "1" else "0")
        findViewById<TextView>(R.id.difficulty_4).setBackgroundResource(if (difficulty_4Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_4).setTextColor(Color.parseColor(if (difficulty_4Selected) "#66CCFF" else "#666666"))


        difficulty_5Selected = UserUtil.getString("difficulty_5") == "1"
        UserUtil.saveString("difficulty_5", if (difficulty_5Selected) "1" else "0")
        findViewById<TextView>(R.id.difficulty_5).setBackgroundResource(if (difficulty_5Selected) R.drawable.shape_problem_date_bg_selected else R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_5).setTextColor(Color.parseColor(if (difficulty_5Selected) "#66CCFF" else "#666666"))


        // Indexes wrongCauseArray directly, so the stored index must lie between 0 and 8. Reset
        // stores 0, which shows the first entry.
        var wrongCauseIndex = UserUtil.getInt("wrongCauseIndex")
        findViewById<TextView>(R.id.tvWrongCause).text = wrongCauseArray[wrongCauseIndex]
        // The remark field is visible only when the restored cause is the custom one at position
        // 8.
        findViewById<RelativeLayout>(R.id.remarkLayout).visibility = if (wrongCauseIndex == 8) View.VISIBLE else View.GONE

        var remark = UserUtil.getString("modifyProblemFilterRemarkParam")
        // Because the watcher is already attached, this setText saves the remark again and posts a
        // remark event on every opening.
        findViewById<EditText>(R.id.etRemark).setText(remark)

        // Sets up a vertical list with 1-pixel #EBEBEB dividers and keeps the adapter for later
        // updates.
        findViewById<RecyclerView>(R.id.knowledgeFilterRecycler)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.addItemDecoration(
                RecyclerViewItemDecoration(
                    it.context,
                    RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                    1,
                    Color.parseColor("#EBEBEB")
                )
            )

            knowledgeAdapter = FilterKnowledgeAdapter().apply {
                it.adapter = this
            }
        }

        // Knowledge points chosen in an earlier visit survive in this static field and are shown
        // again here.
        if(!TopicListSplitSubjectFragment.knowledges.isNullOrEmpty()){
            knowledgeAdapter?.setNewData(TopicListSplitSubjectFragment.knowledges)
        }
    }

    /**
     * Joins the selected difficulty levels in ascending order, with a comma placed before every
     * item but the first. For example, levels 2 and 5 selected gives "2,5"; none selected gives
     * "", which means no difficulty filter.
     */
    private fun getDifficultyParam(): String {
        var difficultyBuffer = StringBuffer()
        if (difficulty_1Selected) {
            if (difficultyBuffer.length == 0) {
                difficultyBuffer.append("1")
            } else {
                difficultyBuffer.append(",").append("1")
            }
        }
        if (difficulty_2Selected) {
            if (difficultyBuffer.length == 0) {
                difficultyBuffer.append("2")
            } else {
                difficultyBuffer.append(",").append("2")
            }
        }
        if (difficulty_3Selected) {
            if (difficultyBuffer.length == 0) {
                difficultyBuffer.append("3")
            } else {
                difficultyBuffer.append(",").append("3")
            }
        }
        if (difficulty_4Selected) {
            if (difficultyBuffer.length == 0) {
                difficultyBuffer.append("4")
            } else {
                difficultyBuffer.append(",").append("4")
            }
        }
        if (difficulty_5Selected) {
            if (difficultyBuffer.length == 0) {
                difficultyBuffer.append("5")
            } else {
                difficultyBuffer.append(",").append("5")
            }
        }

        return difficultyBuffer.toString()
    }

    /**
     * Builds the mastery list in the same way as the difficulty list. For example, levels 1, 3 and
     * 4 selected gives "1,3,4"; only level 5 gives "5".
     */
    private fun getMasteryParam(): String {
        var masteryBuffer = StringBuffer()
        if (mastery_1Selected) {
            if (masteryBuffer.length == 0) {
                masteryBuffer.append("1")
            } else {
                masteryBuffer.append(",").append("1")
            }
        }
        if (mastery_2Selected) {
            if (masteryBuffer.length == 0) {
                masteryBuffer.append("2")
            } else {
                masteryBuffer.append(",").append("2")
            }
        }
        if (mastery_3Selected) {
            if (masteryBuffer.length == 0) {
                masteryBuffer.append("3")
            } else {
                masteryBuffer.append(",").append("3")
            }
        }
        if (mastery_4Selected) {
            if (masteryBuffer.length == 0) {
                masteryBuffer.append("4")
            } else {
                masteryBuffer.append(",").append("4")
            }
        }
        if (mastery_5Selected) {
            if (masteryBuffer.length == 0) {
                masteryBuffer.append("5")
            } else {
                masteryBuffer.append(",").append("5")
            }
        }

        return masteryBuffer.toString()
    }

    /**
     * Resets every filter on screen and in storage. It posts no event for each filter one by one;
     * one clear-all event stands for all of them.
     */
    override fun clickRightListener() {
        super.clickRightListener()
        // With empty labels, the next picker tap fails to parse and opens on the last sDate or
        // eDate still held in memory.
        findViewById<TextView>(R.id.tvStartDate).text = null
        findViewById<TextView>(R.id.tvEndDate).text = null

        mastery_1Selected = false
        mastery_2Selected = false
        mastery_3Selected = false
        mastery_4Selected = false
        mastery_5Selected = false
        findViewById<TextView>(R.id.mastery_1).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_1).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.mastery_2).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_2).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.mastery_3).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_3).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.mastery_4).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_4).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.mastery_5).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.mastery_5).setTextColor(Color.parseColor("#666666"))

        difficulty_1Selected = false
        difficulty_2Selected = false
        difficulty_3Selected = false
        difficulty_4Selected = false
        difficulty_5Selected = false
        findViewById<TextView>(R.id.difficulty_1).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_1).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.difficulty_2).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_2).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.difficulty_3).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_3).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.difficulty_4).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_4).setTextColor(Color.parseColor("#666666"))
        findViewById<TextView>(R.id.difficulty_5).setBackgroundResource(R.drawable.shape_problem_date_bg)
        findViewById<TextView>(R.id.difficulty_5).setTextColor(Color.parseColor("#666666"))

        // The label is blanked rather than set to the first cause. Since index 0 is saved below,
        // the next opening shows the first entry.
        findViewById<TextView>(R.id.tvWrongCause).text = null
        findViewById<RelativeLayout>(R.id.remarkLayout).visibility = View.GONE

        // Empty strings are written for the toggles instead of "0"; initView treats both as
        // unselected.
        UserUtil.saveString("tvStartDate", "")
        UserUtil.saveString("tvEndDate", "")
        // This shared list is what initView shows on the next opening, so nulling it drops the
        // chosen knowledge points there; the list on this screen is emptied too.
        TopicListSplitSubjectFragment.knowledges = null
        knowledgeAdapter?.setNewData(null)
        UserUtil.saveString("mastery_1", "")
        UserUtil.saveString("mastery_2", "")
        UserUtil.saveString("mastery_3", "")
        UserUtil.saveString("mastery_4", "")
        UserUtil.saveString("mastery_5", "")
        UserUtil.saveString("difficulty_1", "")
        UserUtil.saveString("difficulty_2", "")
        UserUtil.saveString("difficulty_3", "")
        UserUtil.saveString("difficulty_4", "")
        UserUtil.saveString("difficulty_5", "")
        // Index 0 is the no-restriction entry, so the next opening restores the cause as
        // unrestricted.
        UserUtil.saveInt("wrongCauseIndex", 0)
        UserUtil.saveString("modifyProblemFilterRemarkParam", "")

        EventBus.getDefault().post(
            EventBusBean(
                "modifyProblemFilterClearAllParam",
                ""
            )
        )
        // Clearing the field fires the remark watcher. It saves "" and posts an empty remark event
        // after the clear-all event above, so the list it reloads has every filter cleared too.
        findViewById<EditText>(R.id.etRemark).setText(null)
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusChoiceKnowledgeBean(bean: EventBusChoiceKnowledgeBean) {
        // The chosen list is stored in the shared static so initView can show it again, then
        // displayed and posted as ids.
        var knowledges = bean.knowledges
        TopicListSplitSubjectFragment.knowledges = knowledges

        knowledgeAdapter?.setNewData(knowledges)

        // Joins the ids with commas in list order. For example, ids 7 and 9 give "7,9"; an empty
        // list posts "", which clears the knowledge filter.
        var knowledgeBuffer = StringBuffer()
        knowledges.forEach {
            if (knowledgeBuffer.length == 0) {
                knowledgeBuffer.append(it.id)
            } else {
                knowledgeBuffer.append(",").append(it.id)
            }
        }

        EventBus.getDefault().post(
            EventBusBean(
                "modifyProblemFilterKnowledgeParam",
                knowledgeBuffer.toString()
            )
        )
    }

    /**
     * Handles string events from the base class's EventBus path; an event with null data is
     * ignored completely.
     */
    override fun onEventBus(
        type: String?,
        data: String?,
        data1: String?,
        data2: String?,
        data3: String?
    ) {
        super.onEventBus(type, data, data1, data2, data3)

        data?.let {
            when (type) {
                "topicListSplitSubjectCount" -> {
                    // The count from the list fragment replaces the intent value. The button is
                    // restyled only when the count parses as an integer.
                    dataCount = it
                    findViewById<TextView>(R.id.problemDataCount).text = "错难题数：$it"
                    if (it.toIntOrNull() != null) {
                        findViewById<TextView>(R.id.btnFilter).setBackgroundResource(R.drawable.shape_login_btn_bg)
                    }
                }
                "filterKnowledgetAdapterDelete" -> {
                    // After the adapter deletes an item, its remaining data becomes the shared
                    // list and the remaining ids are posted again. If the adapter is null, an
                    // empty id string is posted.
                    var knowledgeBuffer = StringBuffer()

                    knowledgeAdapter?.let {
                        TopicListSplitSubjectFragment.knowledges = it.data
                        it.data.forEach {
                            if (knowledgeBuffer.length == 0) {
                                knowledgeBuffer.append(it.id)
                            } else {
                                knowledgeBuffer.append(",").append(it.id)
                            }
                        }
                    }

                    EventBus.getDefault().post(
                        EventBusBean(
                            "modifyProblemFilterKnowledgeParam",
                            knowledgeBuffer.toString()
                        )
                    )
                }
            }
        }
    }
}
