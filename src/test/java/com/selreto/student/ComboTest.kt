package com.selreto.student

import com.selreto.student.api.CommonParseBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** JOBS.md 2.11: buying a combo answers WeChat pay parameters, and the unpaid order grants nothing. */
@RunWith(RobolectricTestRunner::class)
class ComboTest {
    @Test
    fun anUnpaidComboOrderGrantsNothing() {
        val s = Screen()
        val me = s.login()
        val combos = {
            s.get<List<CommonParseBean>>("getParentDeviceComboListListener") { getParentDeviceComboList("1", me) }.map { it.comboCode to it.comboStatus }
        }
        assertEquals(listOf("TRIAL" to -1), combos())
        val sku = s.get<CommonParseBean>("getComboByCodeListener") { getComboByCode("BASIC") }.skuList!![0]
        assertEquals("showDefaultMsg", s.send { comboRecharge(sku.comboSkuId, 1) }.first)

        val pay = s.get<CommonParseBean>("comboRechargeListener") { comboRecharge(sku.comboSkuId, sku.totalAmount.toInt()) }
        assertFalse(pay.prepayid.isNullOrEmpty() || pay.sign.isNullOrEmpty() || pay.appid.isNullOrEmpty())
        assertEquals(listOf("TRIAL" to -1), combos())
        val records = s.get<CommonParseBean>("getParentComboOrderListListener") { getParentComboOrderList(me, "BASIC", 1, 10) }
        assertEquals(emptyList<CommonParseBean>(), records.dataList)
    }
}
