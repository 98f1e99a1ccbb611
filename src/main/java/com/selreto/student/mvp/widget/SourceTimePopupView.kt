/*
 * Shows a drop-down under an anchor holding two SourceTimeItemView fields for a start and end
 * time. Confirming closes the popup and passes both values to the listener. Cancelling only closes
 * it, so onTime is not called. Show and dismiss events are also forwarded.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.widget.TextView

import com.selreto.student.R
import com.lxj.xpopup.impl.PartShadowPopupView

class SourceTimePopupView(context: Context) : PartShadowPopupView(context) {

    private var listener: SourceTimePopupListener? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btnPositive).setOnClickListener {
            dismiss()
            // The two values are read after dismiss is called and are passed on without any check,
            // so either may be null and their order is not compared.
            listener?.onTime(findViewById<SourceTimeItemView>(R.id.startTime).getTime(),
                findViewById<SourceTimeItemView>(R.id.endTime).getTime())
        }
    }

    override fun onShow() {
        super.onShow()
        listener?.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.onDismiss()
    }

    fun setSourceTimeListener(listener: SourceTimePopupListener?) {
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.item_source_time_popup
    }

    interface SourceTimePopupListener {
        fun onShow()
        fun onDismiss()
        fun onTime(startTime: String?, endTime: String?)
    }
}
