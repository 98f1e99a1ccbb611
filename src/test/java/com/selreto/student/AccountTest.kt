package com.selreto.student

import com.galnelin.base.utils.UserUtil
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.LoginParam
import com.selreto.student.api.SearchTeachersByHmId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** JOBS.md 2.1: logging in with an SMS code, and the token that every other call needs; 2.10: the student's headmaster and his teachers. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val s = Screen()

    @Test
    fun wrongSmsCodeIsRefusedAndTheRightOneLogsIn() {
        val phone = "13" + (100000000..999999999).random()
        s.get<Any?>("getPhoneCodeCallback") { getPhoneCode(phone) }
        val code = smsCodes[phone]!!
        val wrong = if (code == "123456") "654321" else "123456"
        assertEquals("showDefaultMsg" to listOf("验证码错误"), s.send { authPhone(LoginParam(phone, wrong)) })

        val bean = s.get<CommonParseBean>("authPhoneCallback") { authPhone(LoginParam(phone, code)) }
        assertFalse(bean.token.isNullOrEmpty())
        UserUtil.saveToken(bean.token)
        val user = s.get<CommonParseBean>("userParentsCallbackListener") { userParents(bean.userInfo?.securityId) }
        assertEquals(phone, user.phone)
        assertEquals(bean.userInfo?.securityId, user.securityId)
    }

    @Test
    fun loginAndRegisterSendsThePasswordOutsideTheUrl() {
        val phone = "13" + (100000000..999999999).random()
        s.get<Any?>("getPhoneCodeCallback") { getPhoneCode(phone) }
        val requests = serverLog({ "user/login" in it }) {
            val bean = s.get<CommonParseBean>("loginAndRegisterCallback") { loginAndRegister(phone, "secret123", smsCodes[phone]!!) }
            assertFalse(bean.token.isNullOrEmpty())
        }
        assertFalse(requests.single(), "secret123" in requests.single())
    }

    @Test
    fun callsWithoutALiveTokenOpenTheLoginPage() {
        assertEquals("gotoLoginPage", s.send { searchSubjectDTOByParentId("1") }.first)
        val me = s.login()
        assertEquals(true, s.get<Boolean?>("authWritenOffListener") { authWritenOff(UserUtil.getPhone()) })
        assertEquals("gotoLoginPage", s.send { searchSubjectDTOByParentId(me) }.first)
    }

    @Test
    fun theHeadmasterRefusesThenApprovesABindApplication() {
        val me = s.login()
        fun apply(): String {
            assertEquals("SUCCESS", s.get<String?>("parentBindHeadmasterListener") { parentBindHeadmaster(me, "7001") })
            return s.get<CommonParseBean>("applyNewestListener") { applyNewest(me, "PARENT_HM_BIND") }.securityId!!
        }
        fun profile() = s.get<CommonParseBean>("userParentsCallbackListener") { userParents(me) }
        otherSide("other/headmaster/7001/refuse/${apply()}")
        assertEquals("NONAUDITED", s.get<CommonParseBean>("applyNewestListener") { applyNewest(me, "PARENT_HM_BIND") }.status)
        assertNull(profile().securityHmId)

        otherSide("other/headmaster/7001/approve/${apply()}")
        assertEquals("7001", profile().securityHmId)
        assertEquals(1, s.get<Int?>("searchDynamicCountListener") { searchDynamicCount(me) })
        val entry = s.get<CommonParseBean>("searchDynamicListListener") { searchDynamicList(me, 1, 10) }.dataList.single()
        assertEquals(listOf("60", "王校长"), listOf(entry.dynamicType, entry.producerUserInfo?.nikeName))
    }

    @Test
    fun teachingYearsCodesAreRanges() {
        s.login()
        // 5年以下: 张老师 has 3 years, 李老师 8
        val rows = s.get<CommonParseBean>("searchTeachersByHmIdListListener") {
            searchTeachersByHmId(SearchTeachersByHmId("7001", 39.9087f, 116.3975f, subject = null, sex = null, teacherType = null, teacherYear = "0", audition = null, firstTime = null))
        }.dataList
        assertEquals(listOf("张老师"), rows.map { it.teacherName })
    }
}
