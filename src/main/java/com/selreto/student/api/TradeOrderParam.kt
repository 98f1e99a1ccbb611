/*
 * Order request payload with line items, total amount, user id, optional delivery address and
 * optional invoice; flag falls back to 0 and paySource to "PARENT_APP" when omitted.
 */
package com.selreto.student.api

data class TradeOrderParam(val deliveryAddressId: String?,
                      val flag: Int = 0,
                      val orderDetails: List<OrderDetailBean>,
                      val totalAmount: Double,
                      val userId: String,
                           val reqInvoice: String,
                           val invoiceVo: InvoiceVoBean?,
                           val paySource: String = "PARENT_APP") : BaseParam()
