/*
 * Lets the user type or pick a school name and returns it as a "choiceSchool" EventBusBean. Each
 * text change enables or greys out the save button. For non-blank text, it also asks the presenter
 * to find schools matching what was typed. The reply fills the list through
 * findListByLikeSchoolNameListener. Tapping a row or pressing save posts the chosen name and
 * finishes.
 */
package com.selreto.student.mvp.ui.activity

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.adapter.ChoiceSchoolAdapter
import com.selreto.student.util.click
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration

import kotlinx.android.synthetic.main.activity_choice_school.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundColor

class ChoiceSchoolActivity : ParentBaseMvpActivity() {

    private var mAdapter: ChoiceSchoolAdapter? = null

    private var schoolName: String? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_choice_school
    }

    override fun initData() {
        super.initData()
        setMode(MODE_LEFT_CENTER)
        showDivider()
        setTitleText("学校")

        schoolName = intent.getStringExtra("schoolName")

        btnSave.click {
            // Posts the field's raw text, without trimming.
            EventBus.getDefault().post(EventBusBean("choiceSchool", etSchool.text.toString(),null,null,null))
            finish()
        }

        etSchool.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    btnSave.backgroundColor =
                            Color.parseColor(if (it.isEmpty()) "#D0CCCC" else "#66CCFF")
                    // The enabled state uses plain emptiness while the search uses trimmed text,
                    // so a field holding only spaces enables saving but sends no query.
                    btnSave.isEnabled = !it.isEmpty()

                    if(s.toString().trim().isNotEmpty()){
                        mPresenter?.findListByLikeSchoolName(10,s.toString())
                    }
                }
            }

        })

        // Set after the watcher is attached, so a prefilled name from the extra at once updates
        // the button and starts a search; a null extra leaves the field empty.
        etSchool.setText(schoolName)

        mAdapter = ChoiceSchoolAdapter()
        schoolRecycler?.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                    RecyclerViewItemDecoration(
                            context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,
                            1, Color.parseColor("#EBEBEB")
                    )
            )

            addOnItemTouchListener(
                    RecyclerViewClickListener2(
                            context, schoolRecycler, object : RecyclerViewClickListener2.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            mAdapter?.run {
                                // A position with no item posts nothing and keeps the screen open.
                                getItem(position)?.let {
                                    EventBus.getDefault().post(EventBusBean("choiceSchool",
                                            it.schoolName,null,null,null))
                                    finish()
                                }
                            }
                        }

                        override fun onItemLongClick(view: View, position: Int) {
                        }
                    })
            )

            adapter = mAdapter
        }

    }

    /**
     * This empty override replaces the inherited showLoading for this screen, which sends a search
     * on every text change.
     */
    override fun showLoading() {

    }

    override fun findListByLikeSchoolNameListener(beans: MutableList<CommonParseBean>?) {
        // A null reply clears the list instead of leaving the previous suggestions on screen.
        if(beans==null){
            mAdapter?.setNewData(ArrayList())
        }else{
            mAdapter?.setNewData(beans)
        }
    }
}
