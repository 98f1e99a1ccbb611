/*
 * Shows a drop-down under an anchor with three sex options: female ("F"), male ("M") and no limit
 * (null). A tap stores the code in nameSelected, closes the popup, reports the code and its
 * display label to the listener, and then recolours the labels. The chosen option is blue and the
 * others are grey. The listener also hears when the popup is shown and dismissed.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.selreto.student.R
import com.selreto.student.util.click
import com.lxj.xpopup.impl.PartShadowPopupView

class SexPopupView(context: Context, var nameSelected: String?) : PartShadowPopupView(context) {

    private var listener: SexPopupViewListener? = null

    override fun onCreate() {
        super.onCreate()
        // Each handler reports the code together with its label, for example female gives ("F",
        // "女"). The no-limit option reports a null code.
        findViewById<TextView>(R.id.female).click {
            dismiss()
            nameSelected = "F"
            listener?.onItem("F", "女")
            setLabelColor()
        }
        findViewById<TextView>(R.id.male).click {
            nameSelected = "M"
            dismiss()
            listener?.onItem("M", "男")
            setLabelColor()
        }
        findViewById<TextView>(R.id.sexNo).click {
            nameSelected = null
            dismiss()
            listener?.onItem(null, "不限")
            setLabelColor()
        }
        // Paints the start state from the nameSelected value given to the constructor, so a null
        // value highlights the no-limit option on the first show.
        setLabelColor()
    }

    /**
     * nameSelected is compared with the option codes. Null also highlights the no-limit option.
     */
    fun setLabelColor() {
        findViewById<TextView>(R.id.female).setTextColor(
            Color.parseColor(
                if (nameSelected == "F") "#66CCFF" else "#8B8B8B"
            )
        )
        findViewById<TextView>(R.id.male).setTextColor(
            Color.parseColor(
                if (nameSelected == "M") "#66CCFF" else "#8B8B8B"
            )
        )
        // The no-limit option counts as selected when nameSelected is null or equals its own
        // label, so a caller that passes the label instead of null still gets it highlighted.
        findViewById<TextView>(R.id.sexNo).setTextColor(
            Color.parseColor(
                if (nameSelected == "不限" || nameSelected == null) "#66CCFF" else "#8B8B8B"
            )
        )
    }

    override fun onShow() {
        super.onShow()
        // Listener calls are made only after the base popup has run its own show and dismiss
        // handling.
        listener?.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
        listener?.onDismiss()
    }

    fun setListener(l: SexPopupViewListener?) {
        listener = l
    }

    override fun getImplLayoutId(): Int {
        return R.layout.item_popup_sex_view
    }

    interface SexPopupViewListener {
        fun onShow()
        fun onDismiss()
        fun onItem(param: String?, name: String?)
    }
}
