/*
 * Holds a security point rule; getName labels it as the id, a dot, then the description.
 */
package com.selreto.student.api

data class RuleBean(
        val pointView: String?,
        val description: String?,
        val securityPointRuleId: String?
) {
    fun getName(): String {
        // String concatenation turns a null field into "null", so id 3 with no description gives
        // "3.null".
        return securityPointRuleId + "." + description
    }
}
