/*
 * Lists the problems found for one expId and lets the user download a PDF or Word document of
 * them. startPage packs the ids and keys into Intent extras, initView reads them back, builds the
 * list and asks the presenter for the problems, and the result returns in
 * searchProblemListPicByExpIdListener, which turns each entry into a row bean and replaces the
 * adapter data. The download button asks for storage permissions, then offers two formats in a
 * popup and starts a download task for the chosen key on a new thread. Tapping a row opens
 * ProblemDetailActivity for that row's securityId.
 */
package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.mvp.module.TopicListSplitSubjectBean
import com.selreto.student.mvp.ui.adapter.DocumentDownloadProblemListAdapter
import com.selreto.student.util.createTaskManager
import com.galnelin.base.ext.showToast
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration
import com.galnelin.base.utils.UserUtil
import com.cunoraz.gifview.library.GifView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import zlc.season.rxdownload4.manager.start

class DocumentDownloadProblemListActivity : ParentBaseMvpActivity() {

    companion object {
        /**
         * The extra keys written here must match the getStringExtra keys in initView, or the
         * activity reads nulls.
         */
        fun startPage(context: Context, expId: String?, pdfKey: String?, wordKey: String?, saveName: String?) {
            val intent = Intent(context, DocumentDownloadProblemListActivity::class.java)
            intent.putExtra("expId", expId.toString())
            intent.putExtra("pdfKey", pdfKey)
            intent.putExtra("wordKey", wordKey)
            intent.putExtra("saveName", saveName)
            context.startActivity(intent)
        }
    }

    private var expId: String? = null
    private var pdfKey: String? = null
    private var wordKey: String? = null
    private var saveName: String? = null

    private lateinit var mAdapter: DocumentDownloadProblemListAdapter

    /**
     * Read only in the list listener: while it is false, a row of type 1 is appended after the
     * data rows.
     */
    private var hasNextPage: Boolean = false

    override fun initView() {
        super.initView()

        setMode(MODE_LEFT_CENTER)
        setTitleText("下载文档")

        // This must be assigned before the download button can be clicked, because rxPermissions
        // is lateinit and reading it earlier throws UninitializedPropertyAccessException.
        rxPermissions = RxPermissions(this)

        expId = intent.getStringExtra("expId")
        pdfKey = intent.getStringExtra("pdfKey")
        wordKey = intent.getStringExtra("wordKey")
        saveName = intent.getStringExtra("saveName")

        val recyclerView = findViewById<RecyclerView>(R.id.documentList)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The adapter starts with an empty list and is filled only through setNewData in the list
        // listener.
        mAdapter = DocumentDownloadProblemListAdapter(recyclerView.context, mutableListOf())
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(RecyclerViewItemDecoration(recyclerView.context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL, 0, Color.parseColor("#FFFFFF")))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addOnItemTouchListener(RecyclerViewClickListener2(recyclerView.context, findViewById<RecyclerView>(R.id.documentList), object : RecyclerViewClickListener2.OnItemClickListener {
            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemClick(view: View, position: Int) {
                // The null check skips the tap when the adapter returns no item for the position.
                val item = mAdapter.getItem(position)
                if (null != item) {
                    val intent = Intent(recyclerView.context, ProblemDetailActivity::class.java)
                    // A fixed subject id is stored before the detail screen opens, and the detail
                    // screen receives the row's securityId as its "id" extra.
                    UserUtil.saveProblemSubjectId("104")
                    intent.putExtra("id", item.securityId.toString())
                    startActivity(intent)
                }
            }

        }));

        findViewById<TextView>(R.id.btnDownloadQuestion).setOnClickListener {

            // RxPermissions emits a single Boolean that is true only if both storage permissions
            // are granted; on false, nothing is shown.
            rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onNext(t: Boolean) {
                        if (t) {
                            XPopup.Builder(getMContext())
                                    .asCenterList("请选择下载文档格式", arrayOf("PDF详情版", "WORD简洁版"), object : OnSelectListener {
                                        override fun onSelect(position: Int, text: String?) {
                                            var downloadUrl: String? = ""
                                            if (position == 0) {
                                                //pdf
                                                downloadUrl = Constant.BASE_IMAGE_URL + pdfKey
                                            } else {
                                                //word
                                                downloadUrl = Constant.BASE_IMAGE_URL + wordKey
                                            }

                                            // The task manager is created and started on a
                                            // separate thread, and the toast below appears at once
                                            // without waiting for that thread.
                                            Thread(Runnable {
                                                downloadUrl?.let { downloadUrlClone ->
                                                    val manager = createTaskManager(downloadUrlClone)
                                                    manager.start()
                                                }
                                            }).start()

                                            showToast(this@DocumentDownloadProblemListActivity, "开始下载")
                                        }
                                    })
                                    .show();
                        }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }

        findViewById<TextView>(R.id.btnCreateQuestion).setOnClickListener {
            showToast(this, "该功能未实现")
        }

        // The answer arrives later in searchProblemListPicByExpIdListener. If mPresenter is null,
        // no request is made and the list stays empty.
        mPresenter?.searchProblemListPicByExpId(expId, "BX")
    }

    override fun searchProblemListPicByExpIdListener(bean: CommonParseBean?) {
        super.searchProblemListPicByExpIdListener(bean)

        // A null bean leaves both the list and the delete layout as they were.
        bean?.let { page ->

            var list = mutableListOf<TopicListSplitSubjectBean>()

            if (page.dataList.size > 0) {
                page.dataList.forEach {
                    // The label is the first knowledge name. For example, a knowledgeList of [A,
                    // B] gives "A", while a null or empty list gives the fixed placeholder text.
                    var firstKey = ""
                    val knowledgeList = it.knowledgeList
                    if (knowledgeList != null && knowledgeList.size >= 1) {
                        firstKey = knowledgeList[0].knowledgeName.toString()
                    } else {
                        firstKey = "未整理"
                    }

                    // The fifth argument, 3, marks a data row; the other fields are copied from
                    // the entry, some through its gradeStr and wrongCauseStr helpers.
                    list.add(TopicListSplitSubjectBean(it.subjectName, it.fileKey, it.securityId, it.createTime, 3, it.gradeStr(), it.mastery, it.difficulty, it.commentNums, it.wrongCauseStr(), firstKey, false, it.securityOrgProblemId))
                }
            }

            // When there are no entries, the delete layout is hidden and the adapter gets exactly
            // one row of type 2 with null ids.
            if (list.size == 0) {
                val view = findViewById<RelativeLayout>(R.id.btnDeleteLayout)
                view.visibility = View.GONE

                list.add(TopicListSplitSubjectBean(null, null, null, 0L, 2, "", 0, 0, 0, "", "", false, ""))
                mAdapter.setNewData(list)
            } else {
                val view = findViewById<RelativeLayout>(R.id.btnDeleteLayout)
                view.visibility = View.VISIBLE

                // For example, four entries with hasNextPage false give five rows, and the last of
                // them has type 1.
                if (!hasNextPage) {
                    list.add(TopicListSplitSubjectBean(null, null, null, 0L, 1, "", 0, 0, 0, "", "", false, ""))
                }

                // setNewData replaces the whole adapter list, so each response overwrites the
                // previous rows.
                mAdapter.setNewData(list)
            }
        }
    }

    private lateinit var rxPermissions: RxPermissions
    private var downloadDialog: AlertDialog? = null

    private fun downloadFile(url: String, saveName: String) {
    }

    /**
     * Inflates the export dialog layout, shows its gif view and starts it, and keeps the dialog in
     * downloadDialog.
     */
    fun showLoadForDownloadFile() {
        val view = layoutInflater.inflate(
            R.layout.item_dialog_export_file, null, false
        )

        val dialogTv = view.findViewById<TextView>(R.id.dialogTv)
        dialogTv.text = "下载中..."

        val dialogImgGifView = view.findViewById<GifView>(R.id.imgGif)
        dialogImgGifView.visibility = View.VISIBLE
        dialogImgGifView.setGifResource(R.drawable.loading)
        dialogImgGifView.play()

        // The window gets a transparent background so only the inflated view is visible, centered
        // on screen. Outside touches do not cancel it.
        downloadDialog = AlertDialog.Builder(this).setView(view).create()
        downloadDialog?.setCanceledOnTouchOutside(false)
        downloadDialog?.window?.setBackgroundDrawableResource(
            android.R.color.transparent
        )
        downloadDialog?.window?.setGravity(Gravity.CENTER)
        downloadDialog?.show()
    }

    /**
     * initView looks up documentList, btnDownloadQuestion, btnCreateQuestion and btnDeleteLayout
     * by id, so this layout must contain all four.
     */
    override fun attachLayoutRes(): Int {
        return R.layout.activity_document_download_problem_list
    }

}
