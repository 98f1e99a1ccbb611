/*
 * Drives the shop screens under Robolectric through the shared Screen and the helpers open, await,
 * touch and serverLog. The first test stores two addresses through the Screen's get call and opens
 * the buy screen. It then switches to the second address from the list screen, fills and saves the
 * invoice form, and submits the order. Finally it checks the one pay request captured by wechat()
 * and the server log line naming where the order ships. The second test adds an address from the
 * list screen and deletes it again, and the list must show each change without being reopened.
 */
package com.selreto.student

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selreto.student.api.AddressParam
import com.selreto.student.api.Constant
import com.selreto.student.mvp.ui.activity.AddressListActivity
import com.selreto.student.mvp.ui.activity.BuyProductActivity
import com.selreto.student.mvp.ui.activity.CreateAddressActivity
import com.selreto.student.mvp.ui.activity.InvoiceBottomActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** JOBS.md J35 and J36: ordering products with an address and an invoice, and managing the addresses. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own Screen and
     * logs in afresh.
     */
    private val s = Screen()

    @Test
    fun anOrderToAPickedAddressWithAnInvoiceShipsThereAndSendsWeChatItsPayRequest() {
        s.login()
        // Only this first address has the boolean set to true, and it is the one the buy screen
        // shows before any pick.
        s.get<String?>("deliveryAddressListener") { deliveryAddress(AddressParam(null, true, "广东省广州市天河区", "幸福路1号", "张三", "13800000000", s.me)) }
        s.get<String?>("deliveryAddressListener") { deliveryAddress(AddressParam(null, false, "广东省深圳市南山区", "科技路8号", "李四", "13900000000", s.me)) }
        val buy = open<BuyProductActivity>()
        // Captured before anything is paid and read only after submit, where it must hold exactly
        // one request.
        val sent = buy.wechat()
        val total = buy.findViewById<TextView>(R.id.tvMoney)
        await { total.text.takeIf { it == "¥629.0" } } // every product once: 599 + 30 yuan
        assertEquals("张三  13800000000", buy.findViewById<TextView>(R.id.namePhone).text)

        // J36: the other address, picked from the list
        buy.findViewById<View>(R.id.hasAddressLayout).performClick()
        // The click only records the started intent, and open builds the list screen from it.
        // Clicking a row there must hand the address back to the still-open buy screen, which the
        // next assert checks.
        val rows = open<AddressListActivity>(shadowOf(buy).nextStartedActivity).findViewById<RecyclerView>(R.id.addressRecycler)
        // The block yields null until both stored addresses are listed, then gives the second row
        // (index 1).
        await { rows.takeIf { it.adapter!!.itemCount == 2 }?.rowAt(1) }.findViewById<View>(R.id.addressLayout).performClick()
        assertEquals("李四  13900000000", buy.findViewById<TextView>(R.id.namePhone).text)

        buy.findViewById<View>(R.id.openInvoiceDialog).touch()
        val invoice = open<InvoiceBottomActivity>(shadowOf(buy).nextStartedActivity)
        invoice.findViewById<View>(R.id.btnNeedInvoice2).touch() // shows the personal invoice, already picked
        invoice.findViewById<View>(R.id.btnSave2).touch()
        // Saving with the phone still empty must raise the toast asking for a phone number before
        // the fields are filled in.
        assertEquals("请填写您的手机号", ShadowToast.getTextOfLatestToast())
        invoice.findViewById<EditText>(R.id.phone2).setText("13800000000")
        invoice.findViewById<EditText>(R.id.email2).setText("zhang@example.com")
        invoice.findViewById<View>(R.id.btnSave2).touch()
        assertEquals("普通发票", buy.findViewById<TextView>(R.id.tvInvoice).text)
        // the form, opened again, starts from what the order got
        buy.findViewById<View>(R.id.openInvoiceDialog).touch()
        // The reopened form is checked through its intent extras: the invoice flag "1", type "0",
        // and the phone and email entered above.
        val again = shadowOf(buy).nextStartedActivity
        assertEquals(listOf("1", "0", "13800000000", "zhang@example.com"),
            listOf("reqInvoiceParam", "invoiceTypeParam", "phoneParam", "emailParam").map { again.getStringExtra(it) })

        // Only log lines that contain "ships to" are kept. After submit, a tv_confirm view appears
        // and must be clicked before the order goes out.
        val shipped = serverLog({ "ships to" in it }) {
            buy.findViewById<View>(R.id.btnSubmit).performClick()
            await { buy.findViewById<View?>(R.id.tv_confirm) }.performClick()
        }
        assertEquals(Constant.WX_APP_ID, sent.single().appId)
        // The message argument prints the actual line on failure. The line must name the second
        // address, not the preselected first, which shows the list pick reached the order.
        assertTrue(shipped.single(), shipped.single().contains("ships to 李四 13900000000, 广东省深圳市南山区科技路8号"))
    }

    @Test
    fun anAddressIsAddedFromTheListWithThePickedRegionAndDeleted() {
        s.login()
        // The list's RecyclerView is kept so the test can see it refresh after each child screen
        // finishes.
        val list = open<AddressListActivity>()
        val rows = list.findViewById<RecyclerView>(R.id.addressRecycler)
        list.findViewById<View>(R.id.btnAddAddress).performClick()
        val add = open<CreateAddressActivity>(shadowOf(list).nextStartedActivity)
        add.findViewById<EditText>(R.id.tvReceiverName).setText("张三")
        add.findViewById<EditText>(R.id.tvReceiverPhone).setText("13800000000")
        add.findViewById<EditText>(R.id.etAddressInfo).setText("幸福路1号")
        add.findViewById<View>(R.id.choiceAddress).performClick()
        add.press("确定") // the picker's first province, city and district
        // Read back rather than written out, so the test does not depend on which region the
        // picker lists first; it is reused in the row assert below.
        val region = add.findViewById<TextView>(R.id.tvAddress).text.toString()
        add.findViewById<View>(R.id.btnSave).performClick()
        // Waiting for isFinishing makes sure the save ran before the list is checked.
        await { add.isFinishing.takeIf { it } }
        // The row must also contain a receiverName view, because the list keeps one row of another
        // kind when it is empty, as the final wait relies on.
        val row = await { rows.takeIf { it.adapter!!.itemCount == 1 }?.rowAt(0)?.takeIf { it.findViewById<View?>(R.id.receiverName) != null } }
        // The eleven-digit phone keeps its first three and last four digits, and the middle four
        // become asterisks, as 138****0000 shows.
        assertEquals("张三  138****0000", row.findViewById<TextView>(R.id.receiverName).text)
        // Eleven leading spaces come first, then the picked region and the street line joined with
        // no separator.
        assertEquals("           ${region}幸福路1号", row.findViewById<TextView>(R.id.receiverAddress).text)

        // The right-hand icon opens the same create screen for editing, and its delete asks for
        // confirmation.
        row.findViewById<View>(R.id.rightAddressIconLayout).performClick()
        val edit = open<CreateAddressActivity>(shadowOf(list).nextStartedActivity)
        edit.findViewById<View>(R.id.deleteLayout).performClick()
        edit.press("确定")
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "删除成功" } }
        // After the delete the count is still one, but the row has no receiverName, so the count
        // alone could not show that the address is gone.
        await { rows.takeIf { it.adapter!!.itemCount == 1 }?.rowAt(0)?.takeIf { it.findViewById<View?>(R.id.receiverName) == null } }
    }
}
