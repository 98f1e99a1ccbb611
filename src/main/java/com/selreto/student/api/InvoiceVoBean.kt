package com.selreto.student.api

/**
 * invoiceClass becomes "0" only when the argument is omitted; passing null keeps null.
 */
data class InvoiceVoBean(
    //(string, optional): 电话号码
    val phone:String?,
    //(string, optional): 电子邮箱
    val email:String?,
    //(string, optional): 发票类型
    val invoiceType:String?,
    //(string, optional): 发票抬头类型
    val invoiceClass:String? = "0",
    //(string, optional): 发票抬头
    val companyName:String?,
    //(string, optional): 税号
    val taxPayerCode:String?
) : BaseParam()
