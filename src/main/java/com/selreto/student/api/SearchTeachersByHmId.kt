/*
 * Request parameters for a paged teacher search around a latitude and longitude; without overrides
 * it asks for page 1 of 20 with isIncludeHmFriend true.
 */
package com.selreto.student.api

data class SearchTeachersByHmId (
    val securityHmId: String?,
    val latitude: Float,
    val longitude: Float,
    val isIncludeHmFriend: Boolean = true,
    val pageNow: Int = 1,
    val pageSize: Int = 20,
    val subject: String?, //学科
    val sex: String?, //性别
    val teacherType: String?, //老师类型
    val teacherYear: String?,
    val audition: String?,
    val firstTime: String?
) : BaseParam() {
}
