/*
 * Screen for creating or editing a subject's name and icon. The icons form a grid of nine tiles:
 * eight built-in names plus an "add" tile that opens ChoicePicActivity. The uploaded icon comes
 * back through onEventBus with type "createSubject" and replaces the add tile. subjectIconParam is
 * shared by the initial extra, tile taps, that event and the confirm check. Confirm calls
 * addSubject when there is no subjectId and updateSubject otherwise. The presenter callbacks show
 * a toast, post an EventBus event and finish.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.R
import com.selreto.student.api.SubjectIcon
import com.selreto.student.mvp.ui.adapter.CreateSubjectAdapter
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewGridItemDecoration
import com.galnelin.base.utils.UserUtil
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class CreateSubjectActivity : ParentBaseMvpActivity() {

    /**
     * Currently chosen icon name. While it is null, confirm is blocked.
     */
    var subjectIconParam: String? = null
    /**
     * Sent to ChoicePicActivity as the "dir" extra.
     */
    var uploadPicDir: String = "customizeIcon/"
    private var subjectNameChecked: String? = null
    /**
     * Null or empty means create mode, and any other value means update.
     */
    private var subjectId: String? = null
    var mAdapter: CreateSubjectAdapter? = null


    companion object {
        const val SUBJECT_NAME_KEY = "subjectName"
        const val SUBJECT_ICON_KEY = "subjectIcon"
        const val SUBJECT_ID_KEY = "subjectId"
    }


    override fun attachLayoutRes(): Int {
        return R.layout.activity_create_subject
    }


    override fun initData() {
        super.initData()
        mode = MODE_LEFT_CENTER
        titleText = "编辑科目"
        subjectNameChecked = intent.getStringExtra(SUBJECT_NAME_KEY)
        subjectIconParam = intent.getStringExtra(SUBJECT_ICON_KEY)
        subjectId = intent.getStringExtra(SUBJECT_ID_KEY)
        subjectNameChecked?.let { findViewById<EditText>(R.id.etName).setText(it) }
        // A built-in tile starts selected when its name equals the incoming icon, and the add tile
        // never does. For example, "icon-custom-3" selects the fourth tile, while an uploaded icon
        // name matches none.
        mAdapter = CreateSubjectAdapter(this, items = mutableListOf(SubjectIcon("", "icon-custom-", "icon-custom-" == subjectIconParam),
                SubjectIcon("", "icon-custom-1", "icon-custom-1" == subjectIconParam),
                SubjectIcon("", "icon-custom-2", "icon-custom-2" == subjectIconParam),
                SubjectIcon("", "icon-custom-3", "icon-custom-3" == subjectIconParam),
                SubjectIcon("", "icon-custom-4", "icon-custom-4" == subjectIconParam),
                SubjectIcon("", "icon-custom-5", "icon-custom-5" == subjectIconParam),
                SubjectIcon("", "icon-custom-6", "icon-custom-6" == subjectIconParam),
                SubjectIcon("", "icon-custom-7", "icon-custom-7" == subjectIconParam),
                SubjectIcon("", "icon-custom-add", false)))
        val recyclerView = findViewById<RecyclerView>(R.id.iconRecycler)
        recyclerView?.apply {
            adapter = mAdapter
            // Four columns give nine tiles in three rows, with one tile in the last row.
            layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
            addItemDecoration(RecyclerViewGridItemDecoration(1, Color.parseColor("#EAE9E9"), 1))
            addOnItemTouchListener(RecyclerViewClickListener2(context, this, object : RecyclerViewClickListener2.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The adapter is read from mAdapter on every tap, so the adapter that
                    // onEventBus puts in its place is the one used.
                    val adapter = mAdapter
                    if (adapter != null) {
                        val items = adapter.items
                        adapter.getItem(position)?.let {
                            // The add tile does not become selected. It opens the picker, and the
                            // chosen icon returns through onEventBus.
                            if ("icon-custom-add" == it.subjectIcon) {
                                val intent = Intent(context, ChoicePicActivity::class.java)
                                intent.putExtra("from", "createSubject")
                                intent.putExtra("title", "编辑科目")
                                intent.putExtra("dir", uploadPicDir)
                                startActivity(intent)
                            } else {
                                subjectIconParam = items[position].subjectIcon

                                // Each item's flag is rewritten so only the tapped tile is
                                // selected, then the items are handed over as a new list.
                                val newList = ArrayList<SubjectIcon>()
                                for (i in 0 until items.size) {
                                    items[i].selected = i == position
                                    newList.add(items[i])
                                }
                                mAdapter?.setNewData(newList)
                            }
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {

                }

            }))
        }


        findViewById<TextView>(R.id.btnConfirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val subjectName = findViewById<EditText>(R.id.etName).text.toString().trim()
                when {
                    subjectName.length < 1 -> {
                        showToast(this@CreateSubjectActivity, "科目名称不能为空")
                    }
                    // Also rejects the literal "createSubject" as an icon name.
                    subjectIconParam == null || "createSubject" == subjectIconParam -> {
                        showToast(this@CreateSubjectActivity, "科目图标不能为空")
                    }
                    // The previous branch has ruled out null here, and toString passes the mutable
                    // property as a non-null String.
                    subjectId == null || subjectId == "" -> {
                        mPresenter?.addSubject(UserUtil.getSecurityId(), subjectIconParam, subjectName)
                    }
                    else -> {
                        mPresenter?.updateSubject(subjectId.toString(), subjectIconParam, subjectName)
                    }
                }
            }
        })

    }

    /**
     * Only a true result closes the screen. False or null leaves it open with no message.
     */
    override fun updateSubjectListener(jsonObj: Boolean?) {
        super.updateSubjectListener(jsonObj)
        if (jsonObj == true) {
            showToast(this@CreateSubjectActivity, "修改成功")
            EventBus.getDefault().post(EventBusBean("updateSubject", "", null, null, null))
            finish()
        }
    }


    /**
     * For "createSubject", source is the uploaded icon name. It becomes the chosen icon and fills
     * the ninth tile.
     */
    override fun onEventBus(type: String?, source: String?, source2: String?, source3: String?, source4: String?) {
        super.onEventBus(type, source, source2, source3, source4)
        if (type != null) {
            if ("createSubject" == type) {
                subjectIconParam = source
                // The new adapter marks every tile unselected, and the add tile is replaced, so no
                // further upload can be started from this grid.
                mAdapter = CreateSubjectAdapter(this, items = mutableListOf(SubjectIcon("", "icon-custom-", false),
                        SubjectIcon("", "icon-custom-1", false),
                        SubjectIcon("", "icon-custom-2", false),
                        SubjectIcon("", "icon-custom-3", false),
                        SubjectIcon("", "icon-custom-4", false),
                        SubjectIcon("", "icon-custom-5", false),
                        SubjectIcon("", "icon-custom-6", false),
                        SubjectIcon("", "icon-custom-7", false),
                        SubjectIcon("", source.toString(), false)))
                findViewById<RecyclerView>(R.id.iconRecycler)?.apply {
                    adapter = mAdapter
                }
            }
        }
    }

    /**
     * Any non-null reply counts as success. The base listener is not called here.
     */
    override fun addSubjectListener(str: String?) {
        if (str != null) {
            showToast(this@CreateSubjectActivity, "添加成功")
            EventBus.getDefault().post(EventBusBean("createSubject", "", null, null, null))
            finish()
        }
    }
}
