package com.selreto.student.mvp.ui.activity

import android.Manifest
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.selreto.student.mvp.widget.ShareBottomPopupView
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.utils.RxTimer
import com.galnelin.base.utils.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zlw.main.recorderlib.RecordManager

import java.io.File

import org.greenrobot.eventbus.EventBus

// The click and text listeners of ProblemDetailActivity.

/** Deletes the shown problem once confirmed; deleteProByIdListener then closes the page. */
class DeleteClickListener(private val activity: ProblemDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        XPopup.Builder(activity).asConfirm("温馨提示", "您确定要删除这道错难题吗") {
            activity.deleteCurrent = 1
            activity.mPresenter?.deleteProById(UserUtil.getSecurityId(), activity.problemIdGlobal)
        }.show()
    }
}

/** Offers sharing the problem to a WeChat friend or to the moments. */
class ShareClickListener(private val activity: ProblemDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val popup = ShareBottomPopupView(activity)
        popup.setOnClickListener {
            when (it.id) {
                R.id.btnFriend -> activity.share(true)
                R.id.btnCircle -> activity.share(false)
            }
        }
        XPopup.Builder(activity).asCustom(popup).show()
    }
}

/**
 * Records a voice comment while the activity's audio dialog is open. Each second posts the
 * "audioTimeUpdate" text the dialog shows; the recording stops at the dialog's buttons or after
 * the timer's minute, and is uploaded when the activity's sendCanAudio says so.
 */
class AudioViewClickListener(private val activity: ProblemDetailActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.rxPermissions?.request(Manifest.permission.RECORD_AUDIO)?.subscribe { granted ->
            if (granted) record() else showToast(activity, "录音权限被禁止")
        }
    }

    private fun record() {
        val recorder = activity.recordManager ?: RecordManager { file ->
            if (activity.sendCanAudio) activity.uploadMp3File(file) else file.delete()
        }.also { activity.recordManager = it }
        activity.sendCanAudio = false
        activity.audioTime = 1
        recorder.start(File(activity.cacheDir, "comment_${System.currentTimeMillis()}.m4a"))
        activity.audio_time?.text = activity.audioTimeFormat(0)
        activity.audioDialog?.show()
        activity.rxTimer?.cancel()
        val timer = RxTimer()
        activity.rxTimer = timer
        timer.interval(1000) { number ->
            activity.audioTime = (number + 1).toInt()
            EventBus.getDefault().post(EventBusBean("audioTimeUpdate", activity.audioTimeFormat(number + 1)))
            if (number == 59L) {
                activity.sendCanAudio = true
                activity.audioDialog?.dismiss()
                recorder.stop()
            }
        }
    }
}

/** Leaves the comment text as typed; the activity's own watcher caps its length. */
class EditFeedbackTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}

/** A tap on a knowledge point opens the tree of all the problem's knowledge points. */
class KnowledgeItemClickListener(private val recyclerView: RecyclerView, private val activity: ProblemDetailActivity) :
    RecyclerViewClickListener2.OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(recyclerView.context, KnowledgePointActivity::class.java)
        intent.putExtra("ids", activity.getKnowledgePointIds())
        intent.putExtra("subjectCode", activity.subjectCodeValue)
        activity.startActivity(intent)
    }

    override fun onItemLongClick(view: View, position: Int) {}
}

/** Deletes the comment once the user confirms. */
class DeleteCommentConfirmListener(private val commentId: String, private val activity: ProblemDetailActivity) : OnConfirmListener {
    override fun onConfirm() {
        activity.mPresenter?.deleteProblemComment(commentId)
    }
}
