/*
 * Price, quantity and renewal data for one package; selected is the only var field, defaulting
 * false, so it can be toggled later.
 */
package com.selreto.student.api

data class PayMoneyBean(
    val actNum: Int,
    val capacity: Int,
    val comboSkuId: String,
    val isAutoRenew: Int,
    val num: Int,
    val orgPrice: Double,
    val orgTotalAmount: Double,
    val presentDesc: String,
    val presentNum: Int,
    val price: Double,
    val totalAmount: Double,
    var selected:Boolean=false,
): BaseParam()
