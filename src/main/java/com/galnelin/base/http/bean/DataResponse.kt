/*
 * Generic BaseBean response whose payload comes from the JSON "data" field.
 */
package com.galnelin.base.http.bean

import com.squareup.moshi.Json

data class DataResponse<T>(
    @Json(name = "data")
    val data: T
):BaseBean()
