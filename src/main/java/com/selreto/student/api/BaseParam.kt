/*
 * Open base holder whose mutable parentId is filled from UserUtil.getSecurityId() on each
 * construction unless passed.
 */
package com.selreto.student.api

import com.galnelin.base.utils.UserUtil

open class BaseParam(
    var parentId: String? = UserUtil.getSecurityId()
)
