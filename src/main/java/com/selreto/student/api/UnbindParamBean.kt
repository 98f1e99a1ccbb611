/*
 * Unbind request whose parentId defaults to UserUtil.getSecurityId() when not passed.
 */
package com.selreto.student.api

import com.galnelin.base.utils.UserUtil

data class UnbindParamBean(var parentId: String? = UserUtil.getSecurityId())
