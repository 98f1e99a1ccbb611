/*
 * Wraps a response whose payload may come under "data", "jsonObj" or "dataList", all typed T.
 */
package com.selreto.student.api

import com.galnelin.base.http.bean.BaseBean
import com.squareup.moshi.Json

data class HttpResult<T>(
    @Json(name = "data")
    val data: T,
    @Json(name = "jsonObj")
    val jsonObj: T,
    @Json(name = "dataList")
    val dataList: T
) : BaseBean() {

}
