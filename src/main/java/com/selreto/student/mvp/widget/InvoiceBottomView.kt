/*
 * Shows a bottom popup where the user picks whether an invoice is wanted and whether it is
 * personal or for a company, then passes the entered details to a PopupListener. Each pair of
 * toggle buttons writes a string flag, shows or hides the matching input rows and swaps selected
 * and normal styling between the pair. Save and close only call the listener, so they do nothing
 * unless one is set.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import com.selreto.student.R
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.android.synthetic.main.item_invoice_bottom_view.view.*
import org.jetbrains.anko.textColor

class InvoiceBottomView(context: Context) : BottomPopupView(context) {

    /**
     * Holds "0" when no invoice is wanted and "1" when one is, and starts at "0", the value the
     * no-invoice button writes.
     */
    private var reqInvoice = "0"
    /**
     * Holds "0" for a personal invoice and "1" for a company one, and starts at "0", as the
     * personal button writes.
     */
    private var invoiceType = "0"

    override fun onCreate() {
        super.onCreate()
        //不需要发票
        btnNoInvoice.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                reqInvoice = "0"
                // Hiding invoiceLayout leaves its fields filled, so a later save still reads them.
                invoiceLayout.visibility = View.GONE
                btnNoInvoice.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
                btnNoInvoice.textColor = Color.parseColor("#66CCFF")
                btnNeedInvoice.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
                btnNeedInvoice.textColor = Color.parseColor("#333333")
            }

        })
        //需要发票
        btnNeedInvoice.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                reqInvoice = "1"
                invoiceLayout.visibility = View.VISIBLE
                btnNeedInvoice.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
                btnNeedInvoice.textColor = Color.parseColor("#66CCFF")
                btnNoInvoice.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
                btnNoInvoice.textColor = Color.parseColor("#333333")
            }
        })
        //关闭
        btnClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Nothing here dismisses the popup, so with no listener set it stays open.
                listener?.close()
            }
        })
        //保存
        btnSave.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // All four inputs are read and trimmed whatever rows are visible, so the listener
                // must check reqInvoice and invoiceType to know which values apply.
                val firmNameStr = firmName.text.toString().trim()
                val firmNumberStr = firmNumber.text.toString().trim()
                val phoneStr = phone.text.toString().trim()
                val emailStr = email.text.toString().trim()

                // The last argument, invoiceClass, is always "0".
                listener?.confirm(firmNameStr,firmNumberStr,phoneStr,emailStr,reqInvoice,invoiceType,"0")
            }
        })

        //个人
        btnPersonal.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                invoiceType = "0"
                // Only the company name and number rows are hidden, and phone and email stay shown
                // for both types.
                firmNameLayout.visibility = View.GONE
                firmNumberLayout.visibility = View.GONE
                btnPersonal.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
                btnPersonal.textColor = Color.parseColor("#66CCFF")
                btnFirm.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
                btnFirm.textColor = Color.parseColor("#333333")
            }

        })
        //公司
        btnFirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                invoiceType = "1"
                firmNameLayout.visibility = View.VISIBLE
                firmNumberLayout.visibility = View.VISIBLE
                btnFirm.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
                btnFirm.textColor = Color.parseColor("#66CCFF")
                btnPersonal.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
                btnPersonal.textColor = Color.parseColor("#333333")
            }
        })
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    /**
     * Can be set directly or through setPopupListener, and may stay null.
     */
    var listener: PopupListener? = null

    fun setPopupListener(listener: PopupListener?){
        this.listener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.item_invoice_bottom_view
    }

    interface PopupListener{
        /**
         * Text values arrive trimmed and may be empty, and the flags arrive as "0" or "1".
         */
        fun confirm(
        firmNameStr:String?,
        firmNumberStr:String?,
        phoneStr:String?,
        emailStr:String?,
        reqInvoice:String,
        invoiceType:String,
        invoiceClass:String
        )

        fun close()
    }
}
