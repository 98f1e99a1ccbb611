// Backend stand-in (see StubServer.kt): auth and account; profile, location, lookups.
package server

private val random = java.security.SecureRandom()

/** The caller, when [phone] is its phone: the profile routes pick the user by phone. */
private fun Req.byPhone(phone: String?): User = if (phone == me.phone) me else fail("手机号与当前账号不一致")

internal fun accountRoutes() {
    // auth and account ----------------------------------------------------------------------------
    route("GET", "auth/validateCode/send", open = true) {
        val phone = q("phone").orEmpty()
        if (!phone.matches(Regex("1\\d{10}"))) fail("手机号格式不正确")
        val code = (100000 + random.nextInt(900000)).toString()
        db.smsCodes[phone] = code
        log.info("SMS code for $phone: $code")
        mapOf("phone" to phone)
    }
    // authPhone (phone + SMS code, registers on first login) and authPhone2 (md5 of userId + "P" + phone)
    route("POST", "auth/phone", open = true) {
        val phone = b("phone") ?: fail("请输入手机号")
        val md5 = b("md5")
        var u = db.userByPhone(phone)
        if (md5 != null) {
            if (u == null || !md5.equals(md5hex(u.userId + "P" + phone), ignoreCase = true)) fail("登录已失效，请重新登录")
        } else {
            db.checkCode(phone, b("verifyCode"))
            if (u == null) u = if (b("register") == "false") fail("该手机号未注册") else db.register(phone)
        }
        db.login(u)
    }
    route("POST", "user/login/{}", open = true) { // the password comes in the form body
        val phone = p(0)
        db.checkCode(phone, q("code"))
        db.login(db.userByPhone(phone) ?: db.register(phone))
    }
    route("GET", "api/user/auth/writenOff") {
        byPhone(q("phone"))
        db.remove(me)
        true
    }
    route("PATCH", "api/user/profile/bindPhone") {
        if (q("oldPhone") != me.phone) fail("原手机号不正确")
        val phone = q("phone")?.takeIf { it.matches(Regex("1\\d{10}")) } ?: fail("手机号格式不正确")
        if (db.userByPhone(phone) != null) fail("该手机号已被使用")
        db.checkCode(phone, q("verifyCode"))
        me.phone = phone
        me
    }

    // profile, location, lookups ------------------------------------------------------------------
    route("GET", "api/user/students/getStudentQRCode") {
        val u = db.users[q("studentId") ?: me.securityId] ?: fail("学生不存在")
        mapOf("securityId" to u.securityId, "qrCode" to "selreto://student?studentId=${u.securityId}&code=${u.code}")
    }
    route("GET", "api/user/students/{}") { db.users[p(0)] ?: fail("学生不存在") }
    // modifyUserInfo, cityCode2 and modifyUserHeadPic: the fields come as query parameters
    route("POST", "api/user/profile/phone") {
        byPhone(q("phone")).apply { update { q(it) } }
    }
    route("POST", "api/user/profile/cityCode") {
        byPhone(b("phone")).apply { update { b(it) } }
    }
    route("GET", "api/city/searchCity") {
        val like = q("likeName").orEmpty().trim()
        seedList("cities").filter { like.isEmpty() || it.str("city").contains(like) || it.str("pinyin").startsWith(like.lowercase()) }
    }
    route("GET", "api/school/findListByLikeSchoolName") {
        val like = q("schoolName").orEmpty().trim()
        seedList("schools").filter { it.str("schoolName").contains(like) }.take(int("limit") ?: 10)
    }
    route("GET", "api/dict/dictionarys") { seedList("dictionarys") }
    route("GET", "api/app/version/last") {
        db.versions[q("appCode") ?: "STUDENT_ANDROID"] ?: fail("没有该应用的版本信息")
    }
}
