/*
 * Carries a type, file key and problem id together as one value.
 */
package com.selreto.student.mvp.module

data class AddProblemEventBean(
    var type: String?,
    var fileKey: String?,
    //问题id
    var orgProblemId: String?
)
