/*
 * Shows a bottom share sheet with two share targets and a cancel button. Each tap is passed to the
 * stored click listener along with the tapped view, then the sheet closes, so the caller tells the
 * buttons apart by view id.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selreto.student.R
import com.lxj.xpopup.core.BottomPopupView

class ShareBottomPopupView(context: Context) : BottomPopupView(context) {

    private var listener: View.OnClickListener? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<LinearLayout>(R.id.btnFriend).setOnClickListener {
            listener?.onClick(findViewById(R.id.btnFriend))
            this.dismiss()
        }
        findViewById<LinearLayout>(R.id.btnCircle).setOnClickListener {
            listener?.onClick(findViewById(R.id.btnCircle))
            this.dismiss()
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            listener?.onClick(findViewById(R.id.btnCancel))
            this.dismiss()
        }
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    /**
     * The listener goes to the base view as usual and is also kept for the three buttons. With no
     * listener set, a tap only closes the sheet.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        this.listener = l
    }

    override fun getImplLayoutId(): Int {
        return R.layout.item_share_dialog
    }

}
