/*
 * Immutable pair of device number and parentId, here a nullable Long given explicitly rather than
 * inherited from BaseParam.
 */
package com.selreto.student.api

data class BindDeviceParam(
    val parentId: Long?,
    val deviceNo: String?
)
