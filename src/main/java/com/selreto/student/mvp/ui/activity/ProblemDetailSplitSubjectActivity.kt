/*
 * Lets the user file a wrong problem under a subject, with a grade, question and wrong counts, a 1
 * to 5 mastery score, a wrong cause and an optional remark, and submit it through the presenter.
 * startPage packs the current values into Intent extras, and initData copies them into the *Param
 * fields and fills the views from them. Every picker, star and grid tap afterwards writes into
 * those same fields, and the OK button validates them and sends them through classifyProblem. The
 * subject grid is built in searchSubjectDTOByParentIdListener and rebuilt when a "createSubject"
 * event arrives. A successful submit broadcasts "classifyProblemSuccess" and closes the screen.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.selreto.student.api.WrongCauseBean
import com.selreto.student.app.SampleApplicationLike
import com.selreto.student.mvp.ui.adapter.ProblemDetailSplitSubjectAdapter
import com.selreto.student.mvp.ui.adapter.ProblemDetailWrongCauseAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.UserUtil
import com.peidian.pickerlib.OptionPickerUtil
import com.peidian.pickerlib.OptionsPickerView
import com.xw.repo.xedittext.XEditText

import org.greenrobot.eventbus.EventBus

/**
 * Builds on ParentBaseMvpActivity, which supplies mPresenter, setTitleText, activity and the
 * listener callbacks overridden here, so the presenter calls and their results meet in this class.
 */
class ProblemDetailSplitSubjectActivity : ParentBaseMvpActivity() {
    /**
     * Replaced with a new instance on every subject load; the grid's tap listener reads this field
     * rather than a captured local, so it always sees the current adapter.
     */
    private var subjectAdapter: ProblemDetailSplitSubjectAdapter? = null
    private var wrongCauseAdapter: ProblemDetailWrongCauseAdapter? = null

    /**
     * Index i holds the label for grade code i + 1, so code "7" is at index 6, "初中一年级"; the picker
     * and the user-grade fallback both depend on that offset.
     */
    var gradeArray = arrayListOf("小学一年级","小学二年级","小学三年级","小学四年级","小学五年级","小学六年级"
            ,"初中一年级","初中二年级","初中三年级","高中一年级","高中二年级","高中三年级")

    /**
     * These fields hold the form state: initData seeds them from the extras, the click handlers
     * overwrite them, and the OK button reads them at submit time.
     */
    private var problemId: String? = null
    private var subjectCodeParam: String? = null
    private var gradeParam: String? = null
    private var masteryParam: String? = null
    private var wrongCauseParam: String? = null
    private var remarkParam: String? = null

    override fun initData() {
        super.initData()

        setTitleText("分科")
        showDivider()
        mode = MODE_LEFT_CENTER

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        problemId = intent.getStringExtra("id")
        subjectCodeParam = intent.getStringExtra("subjectCode")
        gradeParam = intent.getStringExtra("gradeParam")
        // Mastery arrives as an Int extra that defaults to 0, so this string is never null here;
        // "0" stands for no score and is cleared below.
        masteryParam = intent.getIntExtra("mastery", 0).toString()
        wrongCauseParam = intent.getStringExtra("wrongCause")
        remarkParam = intent.getStringExtra("remark")

        var questionNum = intent.getStringExtra("questionNum")
        val tvQuestionNum = findViewById<EditText>(R.id.tvQuestionNum)
        // A missing, empty or "0" count is shown as "1", so a fresh problem opens with one
        // question and one wrong answer.
        if (questionNum == null || questionNum.isEmpty() || questionNum == "0") {
            questionNum = "1"
        }
        tvQuestionNum.setText(questionNum)

        var wrongNum = intent.getStringExtra("wrongNum")
        val tvWrongNum = findViewById<EditText>(R.id.tvWrongNum)
        if (wrongNum == null || wrongNum.isEmpty() || wrongNum == "0") {
            wrongNum = "1"
        }
        tvWrongNum.setText(wrongNum)

        // Restores the stars for a stored score: the case for n fills stars 1 to n, the same
        // picture the star click handlers draw. A value outside "0" to "5" matches no case and
        // stays in masteryParam unchanged.
        if (masteryParam != null) {
            when (masteryParam) {
                "0" -> {
                    // Nulling the score makes the OK button ask for a mastery rating instead of
                    // sending "0".
                    masteryParam = null
                }
                "1" -> {
                    findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_normal)
                    findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_normal)
                    findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_normal)
                    findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                    findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
                }
                "2" -> {
                    findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_normal)
                    findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_normal)
                    findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                    findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
                }
                "3" -> {
                    findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_normal)
                    findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                    findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
                }
                "4" -> {
                    findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                    findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
                }
                "5" -> {
                    findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_selected)
                    findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_selected)

                    findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
                }
            }
        }

        // The subject list is requested only when a security id exists; without one the subject
        // grid is never built.
        val securityId = UserUtil.getSecurityId()
        if (securityId != null) {
            mPresenter?.searchSubjectDTOByParentId(securityId)
        }

        findViewById<RelativeLayout>(R.id.gradeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The empty string is passed to OptionPickerUtil as its third argument, and the
                // picker receives gradeArray as its option list.
                OptionPickerUtil(activity, gradeArray, "", object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
                        // options1 is the zero-based row, so picking row 8 stores code "9" and
                        // shows gradeArray[8], "初中三年级".
                        gradeParam = (options1 + 1).toString()
                        findViewById<TextView>(R.id.tvGrade).text = gradeArray[options1]
                    }
                }).show()
            }
        })

        // With no grade passed in, the user's stored grade is used. It must parse as an integer
        // from 1 to 12, because it indexes gradeArray at grade - 1.
        if (gradeParam == null || gradeParam!!.isEmpty()) {
            val userGrade = UserUtil.getGrade()
            if (userGrade != null) {
                val grade = userGrade.toInt()
                this.gradeParam = grade.toString()
                findViewById<TextView>(R.id.tvGrade).text = gradeArray[grade-1]
            }
        } else {
            // A passed-in grade is shown through getGradeStr(), so a value outside "1" to "12"
            // leaves the label empty.
            findViewById<TextView>(R.id.tvGrade).text = getGradeStr()
        }

        val xEditText = findViewById<XEditText>(R.id.tvRemark)
        xEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text past 150 characters is cut off and a toast is shown. The delete fires this
                // watcher again, but by then the length is 150, so the second call changes
                // nothing.
                if (s != null && s.length >150) {
                    s.delete(150, s.length)
                    showToast(this@ProblemDetailSplitSubjectActivity, "最多输入150个字")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Tapping star n sets the score to "n", fills stars 1 to n and shows the number. Star 3,
        // for example, gives three selected icons, two normal ones and the text "3".
        findViewById<ImageView>(R.id.mastery_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                masteryParam = "1"

                findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_normal)
                findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_normal)
                findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_normal)
                findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
            }
        })
        findViewById<ImageView>(R.id.mastery_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                masteryParam = "2"

                findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_normal)
                findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_normal)
                findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
            }
        })
        findViewById<ImageView>(R.id.mastery_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                masteryParam = "3"

                findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_normal)
                findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
            }
        })
        findViewById<ImageView>(R.id.mastery_4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                masteryParam = "4"

                findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_normal)

                findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
            }
        })
        findViewById<ImageView>(R.id.mastery_5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                masteryParam = "5"

                findViewById<ImageView>(R.id.mastery_1).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_2).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_3).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_4).setImageResource(R.drawable.icon_subject_mastery_selected)
                findViewById<ImageView>(R.id.mastery_5).setImageResource(R.drawable.icon_subject_mastery_selected)

                findViewById<TextView>(R.id.tvMastery).text = masteryParam.toString()
            }
        })

        // Closes the screen without submitting or posting any event.
        findViewById<TextView>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Inputs are read and trimmed only when OK is tapped. The checks run in order, and only
        // the first one that fails shows its toast, so nothing is sent until every check passes.
        findViewById<TextView>(R.id.btnOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tvQuestionNum = findViewById<EditText>(R.id.tvQuestionNum)
                var questionNum = tvQuestionNum.text.toString()
                questionNum = questionNum.trim()

                val tvWroneNum = findViewById<EditText>(R.id.tvWrongNum)
                var wrongNum = tvWroneNum.text.toString()
                wrongNum = wrongNum.trim()

                val xEditText = findViewById<XEditText>(R.id.tvRemark)
                var remark = xEditText.text.toString()
                remark = remark.trim()

                // A null subject or the codes "0" and "99" count as no subject chosen; a grid tap
                // stores the bean's subjectId here.
                if (subjectCodeParam == null || subjectCodeParam == "0" || subjectCodeParam == "99") {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请先选择科目")
                } else if (gradeParam == null) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请选择年级")
                } else if (questionNum.length < 1) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请填写题目数")
                } else if (wrongNum.length < 1) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请填写错题数")
                } else if (questionNum.toInt() > 10) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "题目数不能大于10")
                } else if (wrongNum.toInt() > 10) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "错题数不能大于10")
                } else if (questionNum.toInt() < wrongNum.toInt()) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "错题数不能大于题目数")
                } else if (masteryParam == null) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请给掌握度打分")
                } else if (wrongCauseParam == null) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请选择归错因")
                } else if ("OTHER" == wrongCauseParam && remark.length < 1) {
                    showToast(this@ProblemDetailSplitSubjectActivity, "请输入自定义归错因")
                } else {
                    val securityId = UserUtil.getSecurityId()
                    if (securityId != null) {
                        // The remark is sent whatever cause is selected, and the result comes back
                        // through classifyProblemListener.
                        mPresenter?.classifyProblem(securityId, problemId, subjectCodeParam, gradeParam,
                                masteryParam, wrongCauseParam, questionNum, wrongNum, remark)
                    }
                }
            }
        })

        val mRecyclerView = findViewById<RecyclerView>(R.id.wrongCauseRecycler)
        // The cause grid has three columns in vertical order, and the spacing is added once
        // because initData builds this list a single time.
        val layoutManager = GridLayoutManager(SampleApplicationLike.context, 3, LinearLayoutManager.VERTICAL, false)
        wrongCauseAdapter = ProblemDetailWrongCauseAdapter()
        mRecyclerView.adapter = wrongCauseAdapter
        wrongCauseAdapter?.openLoadAnimation()
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(RecyclerViewGridItemDecoration(12, -1, 1))
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        // Selecting a cause marks it; the custom-cause input is shown only when "OTHER" is picked
        mRecyclerView.addOnItemTouchListener(RecyclerViewClickListener2(mRecyclerView.context,
                findViewById<RecyclerView>(R.id.wrongCauseRecycler),
                object : RecyclerViewClickListener2.OnItemClickListener {
                    // Every pass stores the tapped value, resets each item's selected flag and
                    // rewrites the visibility of the custom-cause input. Each item that does not
                    // match sets it to GONE, so the final state is decided by the last entry.
                    // Because "OTHER" is last in the list built below, tapping it, even a second
                    // time, ends with the input visible, and tapping anything else ends with it
                    // hidden.
                    override fun onItemClick(view: View, position: Int) {
                        val list = wrongCauseAdapter?.getData()
                        if (list != null) {
                            val size = list.size

                            for (i in 0 until size) {
                                if (i == position) {
                                    wrongCauseParam = list[i].value
                                }
                                if (list[i].value == "OTHER" &&
                                                findViewById<LinearLayout>(R.id.wrongCauseLayout).visibility == View.GONE &&
                                                        i == position) {
                                    findViewById<LinearLayout>(R.id.wrongCauseLayout).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.wrongCauseLayout).visibility = View.GONE
                                }
                                list[i].selected = i == position
                            }
                        }
                        // A full refresh repaints every cell, because each item's selected flag
                        // may have changed.
                        wrongCauseAdapter?.notifyDataSetChanged()
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                }))

        // A problem with no stored cause starts on "UNDEFINED_CONCEPT", so that tile is
        // preselected.
        if (wrongCauseParam == null || wrongCauseParam!!.isEmpty()) {
            wrongCauseParam = "UNDEFINED_CONCEPT"
        }

        // Each tile pairs a display label with the value that is sent, and its selected flag comes
        // from the restored cause. This order puts "OTHER" last, which the tap handler above
        // relies on.
        wrongCauseAdapter?.setNewData(mutableListOf(
                WrongCauseBean("概念模糊", "UNDEFINED_CONCEPT",
                        wrongCauseParam == "UNDEFINED_CONCEPT" || wrongCauseParam == null || wrongCauseParam!!.isEmpty()),
                WrongCauseBean("思路错误", "WRONG_IDEA", wrongCauseParam == "WRONG_IDEA"),
                WrongCauseBean("运算错误", "OPERATIONAL_ERROR", wrongCauseParam == "OPERATIONAL_ERROR"),
                WrongCauseBean("审题错误", "THE_TOPIC_ERROR", wrongCauseParam == "THE_TOPIC_ERROR"),
                WrongCauseBean("粗心大意", "CARELESS", wrongCauseParam == "CARELESS"),
                WrongCauseBean("不会答", "NO_ANSWER", wrongCauseParam == "NO_ANSWER"),
                WrongCauseBean("知识点未掌握", "NO_MASTER", wrongCauseParam == "NO_MASTER"),
                WrongCauseBean("自定义原因", "OTHER", wrongCauseParam == "OTHER")
        ))

        // For a restored "OTHER" cause, the custom-cause input is reopened and refilled with the
        // passed remark. For any other cause the remark extra is not shown.
        findViewById<LinearLayout>(R.id.wrongCauseLayout).visibility =
                if (wrongCauseParam == "OTHER") View.VISIBLE else View.GONE
        if (wrongCauseParam == "OTHER") {
            findViewById<XEditText>(R.id.tvRemark).setText(remarkParam)
        }
    }

    /**
     * Turns a grade code "1" to "12" into the same label gradeArray holds at code - 1. Null or any
     * other value, such as "13", gives an empty string.
     */
    fun getGradeStr(): String {
        if (gradeParam != null) {
            when (gradeParam) {
                "1" -> {
                    return "小学一年级"
                }
                "2" -> {
                    return "小学二年级"
                }
                "3" -> {
                    return "小学三年级"
                }
                "4" -> {
                    return "小学四年级"
                }
                "5" -> {
                    return "小学五年级"
                }
                "6" -> {
                    return "小学六年级"
                }
                "7" -> {
                    return "初中一年级"
                }
                "8" -> {
                    return "初中二年级"
                }
                "9" -> {
                    return "初中三年级"
                }
                "10" -> {
                    return "高中一年级"
                }
                "11" -> {
                    return "高中二年级"
                }
                "12" -> {
                    return "高中三年级"
                }
            }
        }
        return ""
    }

    /**
     * Supplies the layout, which holds every view id looked up in this class.
     */
    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_detail_split_subject
    }

    /**
     * Called with the subject list, both after the first request and after each reload. A null
     * list leaves the grid as it was. Otherwise a fresh adapter is attached and filled, and the
     * decoration and touch listener are added only on the first load.
     */
    override fun searchSubjectDTOByParentIdListener(beans: MutableList<SubjectBean>?) {
        super.searchSubjectDTOByParentIdListener(beans)

        if (beans != null) {
            val mRecyclerView = findViewById<RecyclerView>(R.id.subjectGrid)
            val layoutManager = GridLayoutManager(SampleApplicationLike.context, 3, LinearLayoutManager.VERTICAL, false)
            subjectAdapter = ProblemDetailSplitSubjectAdapter()
            mRecyclerView.adapter = subjectAdapter
            subjectAdapter?.openLoadAnimation()
            mRecyclerView.layoutManager = layoutManager
            // A reload keeps the grid's one spacing and its one tap listener.
            val firstLoad = mRecyclerView.itemDecorationCount == 0
            if (firstLoad) mRecyclerView.addItemDecoration(RecyclerViewGridItemDecoration(12, -1, 1))
            mRecyclerView.itemAnimator = DefaultItemAnimator()

            // Picking a subject selects it; the "JIAHAO" item opens subject creation
            if (firstLoad) mRecyclerView.addOnItemTouchListener(RecyclerViewClickListener2(mRecyclerView.context,
                    findViewById<RecyclerView>(R.id.subjectGrid),
                    object : RecyclerViewClickListener2.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            // Taps on a real subject store its subjectId and move the selection to
                            // it. The "JIAHAO" tile opens CreateSubjectActivity instead, and the
                            // event that comes back triggers a reload.
                            val bean = subjectAdapter?.getItem(position)
                            if (bean != null) {
                                if (bean.subjectCode != "JIAHAO") {
                                    subjectCodeParam = bean.subjectId
                                    val list = subjectAdapter?.getData()
                                    if (list != null) {
                                        val size = list.size
                                        for (i in 0 until size) {
                                            // Every other item is cleared, so exactly one real
                                            // subject is marked after a tap.
                                            list[i]?.selected = i == position
                                        }
                                    }
                                    subjectAdapter?.notifyDataSetChanged()
                                } else {
                                    val intent = Intent(mRecyclerView.context, CreateSubjectActivity::class.java)
                                    mRecyclerView.context.startActivity(intent)
                                }
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }
                    }))

            // Subjects with code "WFL" or "YC" are left out. The rest are marked selected when
            // their subjectId equals the current choice, which is how the choice survives a
            // reload.
            val newList = mutableListOf<SubjectBean>()

            val size = beans.size
            for (i in 0 until size) {
                val bean = beans[i]

                if (bean.subjectCode != "WFL" && bean.subjectCode != "YC") {
                    bean.selected = bean.subjectId == subjectCodeParam
                    newList.add(bean)
                }
            }

            // The add tile goes last so it follows the real subjects; the tap handler recognizes
            // it by the code "JIAHAO".
            newList.add(SubjectBean("✚", "", "JIAHAO", "", 0))

            subjectAdapter?.setNewData(newList)
        }
    }

    /**
     * A "createSubject" event requests the subject list again, so a subject just created shows up
     * in the grid with the current selection kept.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)

        if ("createSubject" == type) {
            val securityId = UserUtil.getSecurityId()
            if (securityId != null) {
                mPresenter?.searchSubjectDTOByParentId(securityId)
            }
        }
    }

    /**
     * The response body is not read here. Other screens are told through "classifyProblemSuccess",
     * then this screen closes.
     */
    override fun classifyProblemListener(jsonObj: String?) {
        super.classifyProblemListener(jsonObj)

        EventBus.getDefault().post(EventBusBean("classifyProblemSuccess", "", null, null, null))
        finish()
    }

    companion object {
        /**
         * Opens this screen with the problem's current values. Mastery is put as an Int to match
         * getIntExtra, and grade travels under the key "gradeParam". Null values for the nullable
         * extras are read back as null and then get the defaults in initData.
         */
        fun startPage(context: Context, id: String?, subjectCode: String?,
                      gradeParam: String?, mastery: Int, questionNum: String,
                      wrongNum: String, wrongCause: String?, remark: String?) {
            val intent = Intent(context, ProblemDetailSplitSubjectActivity::class.java)
            intent.putExtra("subjectCode", subjectCode)
            intent.putExtra("gradeParam", gradeParam)
            intent.putExtra("mastery", mastery)
            intent.putExtra("questionNum", questionNum)
            intent.putExtra("wrongNum", wrongNum)
            intent.putExtra("id", id)
            intent.putExtra("wrongCause", wrongCause)
            intent.putExtra("remark", remark)
            context.startActivity(intent)
        }
    }
}
