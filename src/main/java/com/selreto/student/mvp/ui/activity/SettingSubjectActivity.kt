/*
 * Shows the user's subjects in a three-column grid and lets an edit button toggle the adapter's
 * edit mode. Subjects are requested from the presenter with the stored security id and arrive in
 * searchSubjectDTOByParentIdListener, which filters them and appends an extra tile. Event bus
 * messages drive the rest: create or update rebuild the adapter and reload, a delete request calls
 * the presenter, and a position message removes one row locally. Every delete reply is rebroadcast
 * as a deleteSubject event.
 */
package com.selreto.student.mvp.ui.activity

import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import com.selreto.student.R
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.ui.adapter.SettingSubjectAdapter
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.UserUtil
import kotlinx.android.synthetic.main.activity_setting_subject.*
import org.greenrobot.eventbus.EventBus

/**
 * @description：设置科目
 */
class SettingSubjectActivity : ParentBaseMvpActivity() {
    override fun attachLayoutRes(): Int {
        return R.layout.activity_setting_subject
    }

    override fun initData() {
        super.initData()
        setMode(MODE_LEFT_CENTER)
        setTitleText("设置科目")
        btnEditSubject.setOnClickListener {
            // Each tap flips the mode; the label names what the next tap does, and leaving edit
            // mode only informs the adapter, with no request sent from here.
            isEdit = !isEdit
            btnEditSubject.text = if (isEdit) "保存" else "编辑"
            mAdapter?.changeEditState(isEdit)
        }
        subjectRecycler?.apply {
            val gridLayoutManager = GridLayoutManager(context, 3)
            this.layoutManager = gridLayoutManager
            mAdapter = SettingSubjectAdapter(context)
            adapter = mAdapter

            val dividerColor = Color.parseColor("#EAE9E9")
            this.addItemDecoration(
                RecyclerViewGridItemDecoration(
                    1,
                    dividerColor,
                    1
                )
            )
        }

        mPresenter?.searchSubjectDTOByParentId(UserUtil.getSecurityId().toString())
    }

    private var mAdapter: SettingSubjectAdapter? = null
    var isEdit = false

    override fun onEventBus(type: String?, id: String?, title: String?, key: String?, url: String?) {
        super.onEventBus(type, id, title, key, url)
        // Messages with a null id or type are dropped, including create and update, which do not
        // otherwise use the id.
        if (id != null && type != null) {
            when (type) {
                "createSubject", "updateSubject" -> {
                    // A fresh adapter replaces the old one before the reload, so the reloaded list
                    // starts from an empty adapter instead of the previous rows.
                    mAdapter = SettingSubjectAdapter(this)
                    subjectRecycler.adapter = mAdapter
                    mPresenter?.searchSubjectDTOByParentId(UserUtil.getSecurityId().toString())
                }
                "deleteSubjectRequest" -> {
                    mPresenter?.deleteSubject(id)
                }
                "deleteSubjectRequestPosition" -> {
                    // Here the id carries a row index: "3" removes the fourth row, while a
                    // non-numeric id gives null and removes nothing.
                    val position = id.toIntOrNull()
                    position?.let {
                        mAdapter?.remove(it)
                    }
                }
            }
        }
    }

    override fun searchSubjectDTOByParentIdListener(data: MutableList<SubjectBean>?) {
        data?.let {
            val list = arrayListOf<SubjectBean>()
            for (item in data) {
                // The id is compared as text, so ids 1, 99 and 5 become 1 and 5, and the extra
                // tile follows them.
                if (item.subjectId.toString() != "99") {
                    list.add(item)
                }
            }
            // Appended after filtering, this entry is always the last cell; when data is null the
            // adapter keeps its current rows.
            list.add(SubjectBean("新增", "", "XinZeng","createSubject", 0))
            mAdapter?.setNewData(list)

        }
    }

    override fun deleteSubjectListener(data: Boolean?) {
        super.deleteSubjectListener(data)
        // Posted whatever the reply value is: true, false or null.
        EventBus.getDefault().post(EventBusBean("deleteSubject", "", null, null, null))
    }

}
