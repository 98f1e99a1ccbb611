/*
 * A selectable multi-type list item: type picks the view, and the image URL is BASE_IMAGE_URL
 * followed by fileKey.
 */
package com.selreto.student.mvp.module

import com.selreto.student.api.Constant
import com.chad.library.adapter.base.entity.MultiItemEntity

data class ProblemExportBean(
    val securityId: String?,
    val fileKey: String?,
    val type: Int,
    var selected: Boolean
) : MultiItemEntity {
    fun getImageUrl(): String {
        // A null fileKey gives a URL ending in the text null.
        return Constant.BASE_IMAGE_URL + fileKey
    }

    override fun getItemType(): Int {
        return type
    }
}
