/*
 * Lets the user choose whether an invoice is wanted and, if so, whether its title is personal or
 * for a company, then reports the choice through the default EventBus and closes. The caller opens
 * it with startPage. initView reads back the six string extras to seed the text fields, the two
 * selection strings reqInvoice and invoiceType, and the starting visibility and highlighting. Four
 * click listeners then update those strings and show or hide the same set of views. The save
 * listener checks the fields required by the current choice, posts two events and finishes.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.selreto.student.R
import com.selreto.student.util.gone
import com.selreto.student.util.visible
import com.galnelin.base.ext.showToast
import com.galnelin.base.http.bean.EventBusBean
import kotlinx.android.synthetic.main.activity_invoice_bottom.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.textColor

class InvoiceBottomActivity : ParentBaseMvpActivity() {

    /**
     * These hold the caller's values exactly as passed. The starting layout and button
     * highlighting are decided from these, not from the selection state below.
     */
    private var phoneParam: String? = null
    private var emailParam: String? = null
    private var invoiceTypeParam: String? = null
    private var companyNameParam: String? = null
    private var taxPayerCodeParam: String? = null
    private var reqInvoiceParam: String? = null

    /**
     * This is the current choice, "1" for wanting an invoice and "0" for not, and the save
     * listener branches on it. initView overwrites this default with the caller's value.
     */
    private var reqInvoice: String? = "0"

    /**
     * This is the current title type, "0" for personal and "1" for company. Only "1" makes save
     * also require the company name and taxpayer code.
     */
    private var invoiceType: String? = "0"


    override fun attachLayoutRes(): Int = R.layout.activity_invoice_bottom

    companion object {

        /**
         * The extra keys must match the getStringExtra calls in initView. Any argument may be
         * null, and initView handles null the same as an empty string.
         */
        fun startPage(
            context: Context,
            phoneParam: String?,
            emailParam: String?,
            invoiceTypeParam: String?,
            companyNameParam: String?,
            taxPayerCodeParam: String?,
            reqInvoiceParam: String?
        ) {
            context.startActivity(
                Intent(context, InvoiceBottomActivity::class.java)
                    .putExtra("phoneParam", phoneParam)
                    .putExtra("emailParam", emailParam)
                    .putExtra("invoiceTypeParam", invoiceTypeParam)
                    .putExtra("companyNameParam", companyNameParam)
                    .putExtra("taxPayerCodeParam", taxPayerCodeParam)
                    .putExtra("reqInvoiceParam", reqInvoiceParam)
            )
        }

    }

    override fun initView() {
        super.initView()
        phoneParam = intent.getStringExtra("phoneParam")
        emailParam = intent.getStringExtra("emailParam")
        invoiceTypeParam = intent.getStringExtra("invoiceTypeParam")
        companyNameParam = intent.getStringExtra("companyNameParam")
        taxPayerCodeParam = intent.getStringExtra("taxPayerCodeParam")
        reqInvoiceParam = intent.getStringExtra("reqInvoiceParam")

        // The selection state starts from the caller's values, so a null extra replaces the "0"
        // default of reqInvoice. The layout code below treats null or empty the same as "0", and so
        // does invoiceType, which then starts as the personal type that the layout shows.
        reqInvoice = reqInvoiceParam
        invoiceType = if (invoiceTypeParam.isNullOrEmpty()) "0" else invoiceTypeParam

        phone2.setText(if (phoneParam.isNullOrEmpty()) "" else phoneParam)
        email2.setText(if (emailParam.isNullOrEmpty()) "" else emailParam)
        firmName2.setText(if (companyNameParam.isNullOrEmpty()) "" else companyNameParam)
        firmNumber2.setText(if (taxPayerCodeParam.isNullOrEmpty()) "" else taxPayerCodeParam)


        showDivider()
        setMode(MODE_LEFT_CENTER)
        setTitleText("发票")

        // Choosing no invoice hides every detail section but keeps save visible, so that choice
        // can be confirmed. invoiceType and any typed text are left unchanged.
        btnNoInvoice2.setOnClickListener {

            reqInvoice = "0"

            // Each pair of choice buttons is styled as a toggle. The chosen button gets the
            // selected background and #66CCFF text, and the other gets the normal background and
            // #333333.
            btnNoInvoice2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnNoInvoice2.textColor = Color.parseColor("#66CCFF")
            btnNeedInvoice2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnNeedInvoice2.textColor = Color.parseColor("#333333")

            line1.gone()
            typeTitleLayout.gone()
            typeTitleBtn.gone()
            line2.gone()
            tvInvoiceTitle.gone()
            tvInvoiceTitleBtn.gone()
            firmNameLayout2.gone()
            firmNumberLayout2.gone()
            phoneLayout2.gone()
            emailLayout.gone()
            btnSave2.visible()
        }

        // Choosing an invoice shows the type, title, phone and email sections. The company name
        // and number rows stay hidden here, and only btnFirm2 shows them.
        btnNeedInvoice2.setOnClickListener {

            reqInvoice = "1"

            btnNeedInvoice2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnNeedInvoice2.textColor = Color.parseColor("#66CCFF")
            btnNoInvoice2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnNoInvoice2.textColor = Color.parseColor("#333333")

            line1.visible()
            typeTitleLayout.visible()
            typeTitleBtn.visible()
            line2.visible()
            tvInvoiceTitle.visible()
            tvInvoiceTitleBtn.visible()
            firmNameLayout2.gone()
            firmNumberLayout2.gone()
            phoneLayout2.visible()
            emailLayout.visible()
            btnSave2.visible()
        }

        // The four fields are read trimmed, so input that is only whitespace counts as empty. When
        // reqInvoice is "1", a missing required field shows a toast and returns before anything is
        // posted, and the screen stays open. For example, the company type with a blank company
        // name stops at the first check even if phone and email are filled. When reqInvoice is
        // "0", nothing is checked.
        btnSave2.setOnClickListener {
            var companyName = firmName2.text.toString().trim()
            var taxPayerCode = firmNumber2.text.toString().trim()
            var phone = phone2.text.toString().trim()
            var email = email2.text.toString().trim()
            if (reqInvoice == "1") {
                if (invoiceType == "1") {
                    if (companyName.isEmpty()) {
                        showToast(this, "请填写您的单位")
                        return@setOnClickListener
                    }
                    if (taxPayerCode.isEmpty()) {
                        showToast(this, "请填写纳税人识别号")
                        return@setOnClickListener
                    }
                }
                if (phone.isEmpty()) {
                    showToast(this, "请填写您的手机号")
                    return@setOnClickListener
                }
                if (email.isEmpty()) {
                    showToast(this, "请填写您的邮箱")
                    return@setOnClickListener
                }
            }

            // The no-invoice event carries four empty strings, whatever the fields still hold.
            if (reqInvoice == "0") {
                EventBus.getDefault().post(
                    EventBusBean(
                        "choiceInvoiceComplete",
                        "",
                        "",
                        "",
                        ""
                    )
                )
            } else {
                //个人
                if (invoiceType == "0") {
                    // For a personal title, the company name and code are sent as empty strings
                    // even if those hidden fields still hold text, for example text prefilled from
                    // the caller.
                    EventBus.getDefault().post(
                        EventBusBean(
                            "choiceInvoiceComplete",
                            "",
                            "",
                            phone,
                            email
                        )
                    )
                } else {
                    // For a company title, all four trimmed values are sent, and the checks above
                    // have already ensured that none is empty.
                    EventBus.getDefault().post(
                        EventBusBean(
                            "choiceInvoiceComplete",
                            companyName,
                            taxPayerCode,
                            phone,
                            email
                        )
                    )
                }
            }
            //传送发票是否要  （reqInvoice）   个人还是公司invoiceType
            EventBus.getDefault().post(
                EventBusBean(
                    "choiceInvoiceCompleteType",
                    reqInvoice, invoiceType, null, null
                )
            )
            // finish runs only after both events are posted, so subscribers receive the details
            // event first and then the type event. The type event carries reqInvoice and
            // invoiceType in its first two slots and null in the last two.
            finish()
        }


        // Switching to a personal title hides the company rows, which leaves phone and email as
        // the only inputs that save requires.
        btnPersonal2.setOnClickListener {

            invoiceType = "0"

            btnPersonal2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnPersonal2.textColor = Color.parseColor("#66CCFF")
            btnFirm2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnFirm2.textColor = Color.parseColor("#333333")

            line1.visible()
            typeTitleLayout.visible()
            typeTitleBtn.visible()
            line2.visible()
            tvInvoiceTitle.visible()
            tvInvoiceTitleBtn.visible()
            firmNameLayout2.gone()
            firmNumberLayout2.gone()
            phoneLayout2.visible()
            emailLayout.visible()
            btnSave2.visible()
        }


        // Switching to a company title shows the name and taxpayer number rows, which save then
        // requires along with phone and email.
        btnFirm2.setOnClickListener {
            invoiceType = "1"

            btnFirm2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnFirm2.textColor = Color.parseColor("#66CCFF")
            btnPersonal2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnPersonal2.textColor = Color.parseColor("#333333")

            line1.visible()
            typeTitleLayout.visible()
            typeTitleBtn.visible()
            line2.visible()
            tvInvoiceTitle.visible()
            tvInvoiceTitleBtn.visible()
            firmNameLayout2.visible()
            firmNumberLayout2.visible()
            phoneLayout2.visible()
            emailLayout.visible()
            btnSave2.visible()
        }


        // The starting layout comes from the caller's values. Null, empty or "0" hides every
        // section, save included, so save becomes reachable only after a choice button sets
        // reqInvoice to "0" or "1". Any other value shows the detail sections. For example, "1"
        // with an invoiceTypeParam of "1" shows the company rows.
        if (reqInvoiceParam == "0" || reqInvoiceParam.isNullOrEmpty()) {
            line1.gone()
            typeTitleLayout.gone()
            typeTitleBtn.gone()
            line2.gone()
            tvInvoiceTitle.gone()
            tvInvoiceTitleBtn.gone()
            firmNameLayout2.gone()
            firmNumberLayout2.gone()
            phoneLayout2.gone()
            emailLayout.gone()
            btnSave2.gone()
        } else {
            // Any invoiceTypeParam other than null, empty or "0" is laid out as a company title.
            if (invoiceTypeParam == "0" || invoiceTypeParam.isNullOrEmpty()) {
                line1.visible()
                typeTitleLayout.visible()
                typeTitleBtn.visible()
                line2.visible()
                tvInvoiceTitle.visible()
                tvInvoiceTitleBtn.visible()
                firmNameLayout2.gone()
                firmNumberLayout2.gone()
                phoneLayout2.visible()
                emailLayout.visible()
                btnSave2.visible()
            } else {
                line1.visible()
                typeTitleLayout.visible()
                typeTitleBtn.visible()
                line2.visible()
                tvInvoiceTitle.visible()
                tvInvoiceTitleBtn.visible()
                firmNameLayout2.visible()
                firmNumberLayout2.visible()
                phoneLayout2.visible()
                emailLayout.visible()
                btnSave2.visible()
            }
        }


        // Only an exact "1" highlights the need-invoice button. Any other value, null included,
        // highlights the no-invoice button.
        if (reqInvoiceParam == "1") {
            btnNeedInvoice2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnNeedInvoice2.textColor = Color.parseColor("#66CCFF")
            btnNoInvoice2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnNoInvoice2.textColor = Color.parseColor("#333333")
        } else {
            btnNoInvoice2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnNoInvoice2.textColor = Color.parseColor("#66CCFF")
            btnNeedInvoice2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnNeedInvoice2.textColor = Color.parseColor("#333333")
        }

        //个人
        if (invoiceTypeParam == "0" || invoiceTypeParam.isNullOrEmpty()) {
            // This highlighting follows the same rule of null, empty or "0" that the layout and
            // invoiceType use. So the personal button is selected whenever invoiceType starts as
            // "0".
            btnPersonal2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnPersonal2.textColor = Color.parseColor("#66CCFF")
            btnFirm2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnFirm2.textColor = Color.parseColor("#333333")
        } else {
            btnFirm2.setBackgroundResource(R.drawable.shape_invoice_selected_bg)
            btnFirm2.textColor = Color.parseColor("#66CCFF")
            btnPersonal2.setBackgroundResource(R.drawable.shape_invoice_normal_bg)
            btnPersonal2.textColor = Color.parseColor("#333333")
        }
    }
}
