/*
 * Shows the photo that was just uploaded and offers two next steps: take another photo, or open
 * the new problem's details. startPage passes the image key and problem id as extras. initView
 * reads them back, loads the image from Constant.BASE_IMAGE_URL plus the key, and wires each
 * button to act and then close this screen.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.api.Constant
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.ImageLoader

import org.greenrobot.eventbus.EventBus

class UploadProblemResultActivity : ParentBaseMvpActivity() {

    private var imageKey: String? = null

    private var problemId: String? = null

    override fun attachLayoutRes(): Int {
        return R.layout.activity_upload_problem_result
    }

    override fun initView() {
        super.initView()

        mode = MODE_LEFT_CENTER
        titleText = "采拍成功"

        problemId = intent.getStringExtra("problemId")
        imageKey = intent.getStringExtra("imageKey")

        // With a null key no image load is attempted.
        imageKey?.let {

            getActivity()?.let {
                ImageLoader.load(it, Constant.BASE_IMAGE_URL + imageKey,  findViewById(
                    R.id.imageKeyPic) ,R.drawable.error_default)
            }
        }

        findViewById<TextView>(R.id.btnTakePhoto).setOnClickListener {

            // Posts the same event as UploadProblemActivity.skipSplitPic, then closes.
            EventBus.getDefault().post(EventBusBean("MainActivityTakePhoto", "MainActivityTakePhoto", null, null, null))

            finish()

        }

        findViewById<TextView>(R.id.btnDetail).setOnClickListener {
            // A null problemId is passed on as it is, with null as the third argument.
            ProblemDetailActivity.startWithId(getActivity(), problemId, null)
            finish()
        }

    }

    companion object {

        /**
         * Does nothing for a null context; the extra keys match those initView reads.
         */
        fun startPage(context: Context?, imageKey: String?, problemId: String?) {
            context?.let {

                var intent = Intent(it, UploadProblemResultActivity::class.java)
                intent.putExtra("imageKey", imageKey)
                intent.putExtra("problemId", problemId)
                it.startActivity(intent)


            }
        }
    }
}
