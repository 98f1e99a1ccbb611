/*
 * Drives the app's presenter calls through Screen under Robolectric to check two server rules. A
 * device bound to one login refuses a bind from a second login. A combo order that was only
 * prepaid leaves the combo list at its trial entry and adds no order records. Each test logs in
 * anew, and passes the value from s.login() on as the user id.
 */
package com.selreto.student

import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.QRCodeBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** JOBS.md 2.8 and 2.11: binding a device, and buying a combo, whose unpaid order grants nothing. */
@RunWith(RobolectricTestRunner::class)
class ComboTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with its own Screen.
     */
    private val s = Screen()

    @Test
    fun scanningADeviceBindsItToOneStudent() {
        val me = s.login()
        // Before any bind, parentBindDerver answers "0" for this login; after the bind below it
        // must answer "1".
        assertEquals("0", s.get<String?>("parentBindDeviceListener") { parentBindDerver(me) })
        // as ComboNotifyActivity does: the scanned QR text gives the device number, which is bound
        val deviceNo = "CTQ" + (1000..9999).random()
        val device = s.get<CommonParseBean>("getQRDeviceInfoListener") { getQRDeviceInfo(QRCodeBean("ctq://device?deviceNo=$deviceNo")) }
        assertEquals(deviceNo, device.deviceNo)
        s.get<CommonParseBean?>("bindParentDeviceListener") { bindParentDevice(BindDeviceParam(me.toLong(), device.deviceNo)) }
        assertEquals("1", s.get<String?>("parentBindDeviceListener") { parentBindDerver(me) })

        // A second login tries the same device number and is expected to end in showDefaultMsg, so
        // the device stays with the first student.
        val other = s.login()
        assertEquals("showDefaultMsg", s.send { bindParentDevice(BindDeviceParam(other.toLong(), deviceNo)) }.first)
    }

    @Test
    fun anUnpaidComboOrderGrantsNothing() {
        val me = s.login()
        // A lambda, so each call asks the server again; each combo is reduced to its code and
        // status pair.
        val combos = {
            s.get<List<CommonParseBean>>("getParentDeviceComboListListener") { getParentDeviceComboList("1", me) }.map { it.comboCode to it.comboStatus }
        }
        assertEquals(listOf("TRIAL" to -1), combos())
        val sku = s.get<CommonParseBean>("getComboByCodeListener") { getComboByCode("BASIC") }.skuList!![0]
        // An amount of 1 instead of the sku's totalAmount is expected to be refused with
        // showDefaultMsg.
        assertEquals("showDefaultMsg", s.send { comboRecharge(sku.comboSkuId, 1) }.first)

        val pay = s.get<CommonParseBean>("comboRechargeListener") { comboRecharge(sku.comboSkuId, sku.totalAmount.toInt()) }
        // All three payment fields (prepayid, sign and appid) must be present and non-empty.
        assertFalse(pay.prepayid.isNullOrEmpty() || pay.sign.isNullOrEmpty() || pay.appid.isNullOrEmpty())
        // Nothing was paid, so the list is still only TRIAL with status -1, and BASIC has no order
        // records.
        assertEquals(listOf("TRIAL" to -1), combos())
        val records = s.get<CommonParseBean>("getParentComboOrderListListener") { getParentComboOrderList(me, "BASIC", 1, 10) }
        assertEquals(emptyList<CommonParseBean>(), records.dataList)
    }
}
