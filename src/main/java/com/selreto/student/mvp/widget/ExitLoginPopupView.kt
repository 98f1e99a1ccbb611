/*
 * Confirm popup with a custom layout whose message, OK label, cancel label and two button
 * listeners come through setters. The setters only store values, and onCreate copies them into the
 * views, so they must be called before the popup is created to take effect. Each button dismisses
 * the popup first and then calls its listener, if one is set.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.widget.TextView
import com.selreto.student.R
import com.lxj.xpopup.impl.ConfirmPopupView

class ExitLoginPopupView(context: Context) : ConfirmPopupView(context) {

    interface ClickListener {
        fun exitClick()
    }

    interface CancelListener {
        fun rightBtnClick()
    }

    private var textContent: String? = null
    private var listener: ClickListener? = null
    private var rightListener: CancelListener? = null
    private var textOkLabel: String? = null
    private var textExitLabel: String? = null


    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.btnCancelExit).setOnClickListener {
            dismiss()
            rightListener?.rightBtnClick()
        }

        findViewById<TextView>(R.id.btnOk).setOnClickListener {
            dismiss()
            listener?.exitClick()
        }

        findViewById<TextView>(R.id.tvContent).apply {
            text = textContent
        }

        findViewById<TextView>(R.id.btnOk).apply {
            text = textOkLabel
        }

        // The cancel button keeps the layout's own text when the label is null or empty, while the
        // OK text above is always replaced.
        if (!textExitLabel.isNullOrEmpty()) {
            findViewById<TextView>(R.id.btnCancelExit).apply {
                text = textExitLabel
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.item_exit_popup_view

    override fun onDismiss() {
        super.onDismiss()
    }

    fun setContent(msg: String?) {
        textContent = msg
    }

    fun setOKLabel(label: String?) {
        textOkLabel = label
    }

    fun setListener(listener: ClickListener?) {
        this.listener = listener
    }


    fun setRightListener(listener: CancelListener?) {
        rightListener = listener
    }


    fun setBtnCancelExit(label: String?) {
        textExitLabel = label
    }
}
