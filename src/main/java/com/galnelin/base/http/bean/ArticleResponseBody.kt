/*
 * Moshi-mapped response body holding only the current page number.
 */
package com.galnelin.base.http.bean

import com.squareup.moshi.Json

data class ArticleResponseBody(
    @Json(name = "curPage")
    val curPage: Int
)
