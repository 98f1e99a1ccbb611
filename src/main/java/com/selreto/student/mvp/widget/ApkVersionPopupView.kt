/*
 * A confirm-style popup that shows one message and reports presses of either of two buttons,
 * update and retry, through the same onConfirm call, so the listener cannot tell which was
 * pressed. Text given to setContent is stored and copied into the content view on each show.
 */
package com.selreto.student.mvp.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.selreto.student.R
import com.lxj.xpopup.impl.ConfirmPopupView

@SuppressLint("ViewConstructor")
class ApkVersionPopupView(context: Context) : ConfirmPopupView(context) {
    private var listener: ApkConfirmListener? = null
    private var msgContent: String? = null

    override fun onCreate() {
        super.onCreate()
        // With no listener set, a press on either button does nothing.
        findViewById<CardView>(R.id.btnUpdate).setOnClickListener { listener?.onConfirm() }
        findViewById<CardView>(R.id.btnRetry).setOnClickListener { listener?.onConfirm() }
    }

    override fun onShow() {
        super.onShow()
        findViewById<TextView>(R.id.tvContent).text = msgContent
    }

    fun setConfirmListener(listener: ApkConfirmListener?) {
        this.listener = listener
    }

    fun setContent(content: String?){
        this.msgContent = content
    }

    override fun getImplLayoutId() = R.layout.apk_version_popup_view

    interface ApkConfirmListener {
        fun onConfirm()
    }

}
