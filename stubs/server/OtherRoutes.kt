// Backend stand-in (see StubServer.kt): what the other sides' apps send the backend, on routes of the stand-in's
// own (not ApiService's), named in README.md: a headmaster approves or refuses a bind application, a teacher
// or a parent comments on a student's problem, the makers publish a version of an app. They take no user token:
// those apps sign in elsewhere.
package server

import com.google.gson.JsonObject

/** The author of another side's comment: a teacher (T) or a parent (P) of the seed data. */
private fun author(type: String, id: String) = when (type) {
    "T" -> teacher(id)
    "P" -> seedList("parents").firstOrNull { it.str("securityId") == id } ?: fail("家长不存在")
    else -> fail("只有老师和家长可以评论")
}

/** Headmaster p(0) approves (AUDITED: the student is then bound to him) or refuses (NONAUDITED) application p(1). */
private fun Req.audit(approve: Boolean): String {
    val hm = headmaster(p(0))
    val a = db.applies.firstOrNull { it.securityId == p(1) && it.securityHandlerId == p(0) } ?: fail("申请不存在")
    if (a.status != "AUDITING") fail("申请已处理")
    a.status = if (approve) "AUDITED" else "NONAUDITED"
    if (approve) {
        val u = db.users.getValue(a.applyUserId)
        u.securityHmId = a.securityHandlerId
        db.dynamics += Dynamic(a.securityId, u.securityId, "60", "<p>${hm.str("nickName")}通过了你的绑定申请</p>",
            mapOf("nikeName" to hm.str("nickName"), "userAvatar" to hm.str("imageKey")), "H")
    }
    return "SUCCESS"
}

internal fun otherRoutes() {
    route("POST", "other/headmaster/{}/approve/{}", open = true) { audit(true) }
    route("POST", "other/headmaster/{}/refuse/{}", open = true) { audit(false) }
    // a comment by teacher or parent p(1) of type p(0) (T or P) on a problem: a text, pictures or a voice, as the app's own
    route("POST", "other/comment/{}/{}", open = true) {
        val who = author(p(0), p(1))
        val pr = db.problems[q("problemId")] ?: fail("错难题不存在")
        val c = Comment(db.id(), pr.securityId, p(1), who.str("nickName"), who.str("imageKey"), p(0), 0)
        val what = when {
            !q("textContent").isNullOrBlank() -> q("textContent")!!.trim().also { c.content = it }
            q("fileKeys") != null -> "[图片]".also { c.photoFileKeys = list("fileKeys").ifEmpty { fail("请选择图片") }.onEach { fileKey(it) }.joinToString(",") }
            q("voiceFileName") != null -> "[语音]".also {
                c.mp3FileKey = fileKey(q("voiceFileName"))
                c.duration = q("duration")?.takeIf { it.matches(Regex("\\d+")) } ?: fail("语音时长不正确")
            }
            else -> fail("请输入评论内容")
        }
        db.add(pr, c)
        db.dynamics += Dynamic(c.securityId, pr.owner, "30", "<p>${c.nickName}评论了你的错难题：$what</p>",
            mapOf("nikeName" to c.nickName, "userAvatar" to c.imageKey), p(0), pr.securityId, pr.fileKey)
        c.securityId
    }
    // the makers publish version versionCode (versionName, updateContent) of app p(0), its APK on the file host
    route("POST", "other/version/{}", open = true) {
        val name = q("versionName")?.takeIf { it.isNotBlank() } ?: fail("请输入版本名称")
        db.publish(p(0), JsonObject().apply {
            addProperty("versionCode", int("versionCode") ?: fail("版本号不正确"))
            addProperty("versionName", name)
            addProperty("updateContent", q("updateContent").orEmpty())
            addProperty("fileKey", "apk/${p(0).lowercase()}-$name.apk")
        })
        "SUCCESS"
    }
}
