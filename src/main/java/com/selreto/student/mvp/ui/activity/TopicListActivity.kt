/*
 * Shows problem lists as three ViewPager pages with tabs, and titles each tab with a count that
 * arrives later. initData reads the subject extras that startPage writes and passes them to the
 * subject page. It builds the adapter with titles made from the three count fields, then picks the
 * opening tab from subjectId. onEventBus stores each incoming count and rebuilds all three titles,
 * so the count fields are the state shared by both paths. addProblemListener broadcasts a success
 * event after a problem is added.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent

import androidx.viewpager.widget.ViewPager

import com.selreto.student.R
import com.selreto.student.mvp.ui.adapter.TopicListPageAdapter
import com.selreto.student.mvp.ui.fragment.TopicListArrangeFragment
import com.selreto.student.mvp.ui.fragment.TopicListSplitFragment
import com.selreto.student.mvp.ui.fragment.TopicListSplitSubjectFragment
import com.galnelin.base.http.bean.EventBusBean
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

class TopicListActivity : ParentBaseMvpActivity() {
    private var arrangeFragment: TopicListArrangeFragment? = null
    private var splitFragment: TopicListSplitFragment? = null
    private var splitSubjectFragment: TopicListSplitSubjectFragment? = null

    private var mAdapter : TopicListPageAdapter? = null

    /**
     * Read from the SUBJECT_ID_KEY extra; besides going to the subject page, it chooses which tab
     * opens first.
     */
    private var subjectId: String? = null

    private var subjectName: String? = null

    /**
     * Read from the literal "subjectCode" extra, which is the same key startPage writes.
     */
    private var subjectCodeParam: String? = null

    /**
     * Counts are kept as the strings received from events. "0" hides the bracketed suffix. Any
     * other value must parse as an Int, because the title builder calls toInt() on it.
     */
    private var arrangeNum = "0"
    private var splitNum = "0"
    private var splitSubjectNum = "0"

    override fun attachLayoutRes(): Int {
        return R.layout.activity_topic_list
    }

    override fun initData() {
        super.initData()
        showDivider()
        titleText = "错难题"
        mode = MODE_LEFT_CENTER

        subjectId = intent.getStringExtra(SUBJECT_ID_KEY)
        subjectName = intent.getStringExtra(SUBJECT_NAME_KEY)
        subjectCodeParam = intent.getStringExtra("subjectCode")

        arrangeFragment = TopicListArrangeFragment.getInstance()
        splitFragment = TopicListSplitFragment.getInstance()
        splitSubjectFragment = TopicListSplitSubjectFragment.getInstance()
        // The subject page gets the intent's id, name and code before it is handed to the adapter;
        // null extras are passed on unchanged.
        splitSubjectFragment?.setParam(subjectId, subjectName, subjectCodeParam)

        // Each title is a fixed label plus an optional count: "0" gives the bare label, "7" gives
        // label(7), and "150" gives label(99+). All counts are still "0" here, so the first titles
        // have no suffix.
        mAdapter =
            TopicListPageAdapter(
                supportFragmentManager,
                mutableListOf(
                    TopicListArrangeFragment.getInstance(),
                    TopicListSplitFragment.getInstance(),
                    splitSubjectFragment!!
                ),
                mutableListOf("未整理${
                    if (arrangeNum == "0") "" else
                        "(${
                            if (arrangeNum.toInt() > 99) "99+" else arrangeNum
                        })"
                }",
                    "已拆题${
                        if (splitNum == "0") "" else
                            "(${
                                if (splitNum.toInt() > 99) "99+" else splitNum
                            })"
                    }",
                    "已分科${
                        if (splitSubjectNum == "0") "" else
                            "(${
                                if (splitSubjectNum.toInt() > 99) "99+" else splitSubjectNum
                            })"
                    }"))

        // None of these callbacks does any work; switching pages on tab taps comes from
        // setupWithViewPager below.
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

            }
        })

        // With only three pages, a limit of 3 keeps every page's fragment alive while the user
        // switches tabs.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        // The tabs take their labels from the adapter's page titles, so changing the adapter's
        // titles is what relabels them.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        // subjectId "0" opens page 0 and "99" opens page 1. Any other value, including a null
        // extra, opens page 2, the subject page.
        findViewById<ViewPager>(R.id.viewPager).currentItem = when (subjectId){
            "0" -> {
                0
            }
            "99" -> {
                1
            }
            else -> {
                2
            }
        }

    }

    override fun onEventBus(
        type: String?,
        source: String?,
        source2: String?,
        source3: String?,
        source4: String?
    ) {
        // The base handling runs first for every event type, including those handled below.
        super.onEventBus(type, source, source2, source3, source4)
        when(type){
            "topicArrangeDataCount" -> {
                // A null count is ignored and the titles stay as they were.
                if (source != null){
                    arrangeNum = source
                    // All three titles are rebuilt from the current fields. For example, a new
                    // count of "120" here gives label(99+) for this tab while the other tabs keep
                    // their last counts.
                    mAdapter?.setNewTitle(
                        mutableListOf("未整理${
                        if (arrangeNum == "0") "" else
                            "(${
                                if (arrangeNum.toInt() > 99) "99+" else arrangeNum
                            })"
                    }",
                            "已拆题${
                                if (splitNum == "0") "" else
                                    "(${
                                        if (splitNum.toInt() > 99) "99+" else splitNum
                                    })"
                            }",
                            "已分科${
                                if (splitSubjectNum == "0") "" else
                                    "(${
                                        if (splitSubjectNum.toInt() > 99) "99+" else splitSubjectNum
                                    })"
                            }")
                    )
                }
            }
            "topicListSplitCount" -> {
                // Same rule as above, for the second tab's count.
                if (source != null){
                    splitNum = source
                    mAdapter?.setNewTitle(
                        mutableListOf("未整理${
                        if (arrangeNum == "0") "" else
                            "(${
                                if (arrangeNum.toInt() > 99) "99+" else arrangeNum
                            })"
                    }",
                            "已拆题${
                                if (splitNum == "0") "" else
                                    "(${
                                        if (splitNum.toInt() > 99) "99+" else splitNum
                                    })"
                            }",
                            "已分科${
                                if (splitSubjectNum == "0") "" else
                                    "(${
                                        if (splitSubjectNum.toInt() > 99) "99+" else splitSubjectNum
                                    })"
                            }")
                    )
                }
            }
            "topicListSplitSubjectCount" -> {
                // Same rule as above, for the third tab's count.
                if (source != null){
                    splitSubjectNum = source
                    mAdapter?.setNewTitle(
                        mutableListOf("未整理${
                        if (arrangeNum == "0") "" else
                            "(${
                                if (arrangeNum.toInt() > 99) "99+" else arrangeNum
                            })"
                    }",
                            "已拆题${
                                if (splitNum == "0") "" else
                                    "(${
                                        if (splitNum.toInt() > 99) "99+" else splitNum
                                    })"
                            }",
                            "已分科${
                                if (splitSubjectNum == "0") "" else
                                    "(${
                                        if (splitSubjectNum.toInt() > 99) "99+" else splitSubjectNum
                                    })"
                            }")
                    )
                }
            }
            "fromExportGotoHome" -> {
                // Any non-null source closes this screen; the value itself is not read.
                if (source != null){
                    finish()
                }
            }
        }
    }

    /**
     * Runs the base handling, logs the returned JSON, then posts "addProblemSuccess" with an empty
     * source for any EventBus subscriber.
     */
    override fun addProblemListener(jsonObj: String?) {
        super.addProblemListener(jsonObj)

        Logger.i("新增错难题成功......$jsonObj")

        EventBus.getDefault().post(EventBusBean("addProblemSuccess", "", null, null, null))
    }

    companion object {

        const val SUBJECT_ID_KEY = "subjectId"
        const val SUBJECT_NAME_KEY = "subjectName"

        /**
         * Does nothing for a null context. The extras written here are the keys initData reads
         * back.
         */
        fun startPage(context: Context?, subjectId: String?, subjectName: String?, subjectCode: String?) {
            context?.let {
                var intent = Intent(it, TopicListActivity::class.java)
                intent.putExtra(SUBJECT_ID_KEY, subjectId)
                intent.putExtra(SUBJECT_NAME_KEY, subjectName)
                intent.putExtra("subjectCode", subjectCode)
                it.startActivity(intent)
            }
        }
    }
}
