// Backend stand-in (see StubServer.kt): subjects, problems, comments, knowledge points, exports.
package server

import com.google.gson.JsonArray

private fun Req.subject(id: String?) = db.subjectsOf(me).firstOrNull { it.subjectId == id } ?: fail("科目不存在")

private fun Req.checkName(name: String?, except: Subject? = null): String {
    val n = name?.trim().orEmpty().ifEmpty { fail("请输入科目名称") }
    if (db.subjectsOf(me).any { it !== except && it.subjectName == n }) fail("科目已存在")
    return n
}

internal fun Req.fileKey(key: String?): String {
    if (key.isNullOrBlank()) fail("请先上传文件")
    if (key !in db.files) fail("文件不存在")
    return key
}

/** Adds a comment of the caller to one of its problems and returns its id. */
private fun Req.comment(problemId: String?, fill: Comment.() -> Unit): String {
    val p = db.problem(me, problemId)
    return db.add(p, Comment(db.id(), p.securityId, me.securityId, me.nickName, me.imageKey).apply(fill)).securityId
}

private fun Req.export(id: String?) = db.exports[id]?.takeIf { it.owner == me.securityId } ?: fail("文档不存在")

internal fun problemRoutes() {
    // subjects ------------------------------------------------------------------------------------
    route("GET", "api/problem/subject/searchSubjectDTOByParentId") {
        db.subjectsOf(me).onEach { it.problemCount = db.problemsOf(me, Filter(it.subjectId)).size }
    }
    route("POST", "api/problem/subject/addSubject") {
        val s = Subject(db.id(), me.securityId, checkName(q("subjectName")), "CUSTOM", q("subjectIcon") ?: "icon-custom-")
        db.subjects += s
        s.subjectId
    }
    route("PUT", "api/problem/subject/updateSubject") {
        val s = subject(q("subjectId"))
        if (s.subjectId == "0" || s.subjectId == "99") fail("该科目不能修改")
        s.subjectName = checkName(q("subjectName"), s)
        q("subjectIcon")?.let { s.subjectIcon = it }
        true
    }
    // deleting a subject deletes its problems and exports
    route("DELETE", "api/problem/subject/deleteSubject/{}") {
        val s = subject(p(0))
        if (s.subjectId == "0" || s.subjectId == "99") fail("该科目不能删除")
        db.subjects.remove(s)
        db.problems.values.filter { it.owner == me.securityId && it.subjectId == s.subjectId }.forEach { db.deleteProblem(it) }
        db.exports.values.removeAll { it.owner == me.securityId && it.subjectId == s.subjectId }
        true
    }
    // the number of split pieces among the given subjects' problems (the app asks for "99")
    route("POST", "api/problem/subject/searchCountBySubjects") {
        val ids = b("subjectIds").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        val rows = ids.flatMap { db.problemsOf(me, Filter(it)) }.distinct()
        mapOf("dataCount" to rows.size, "split" to rows.sumOf { it.splitCount })
    }

    // problems ------------------------------------------------------------------------------------
    // addProblem and addProblemFromStudent; with orgProblemId the new problem is a split piece of it
    route("POST", "api/problem/addProblem/{}") {
        val key = fileKey(q("fileKey"))
        val org = q("orgProblemId")?.takeIf { it.isNotBlank() && it != "0" }?.let { db.problem(me, it) }
        val p = Problem(db.id(), me.securityId, key, org?.securityId)
        db.problems[p.securityId] = p
        org?.apply { splitCount++; lastUpdateTime = p.createTime }
        db.award(me, "ADD_PROBLEM")
        db.aiAnswers(p)
        p.securityId
    }
    route("GET", "api/problem/getProblemHomePage/{}") {
        val f = Filter(q("subjectId"), q("grade"), q("beginDate"), q("endDate"), list("masteryList"), list("difficultyList"),
            list("wrongCause"), q("remark"), list("knowledgeIdList"))
        page(db.problemsOf(me, f), int("pageNow"), int("pageSize")) { db.view(it) }
    }
    // the previous (flipSide 0) or next (1) problem of the filtered list, newest first; null at either end
    route("POST", "problem/searchProblemPage") {
        val f = Filter(b("subjectId"), b("grade"), b("beginDate"), b("endDate"), bl("masteryList"), bl("difficultyList"),
            listOfNotNull(b("wrongCause")?.takeIf { it.isNotEmpty() }), b("remark"), bl("knowledgeIdList"))
        val current = b("problemId")?.toLongOrNull() ?: fail("错难题不存在")
        val rows = db.problemsOf(me, f)
        val found = if (b("flipSide") == "0") rows.lastOrNull { it.securityId.toLong() > current } else rows.firstOrNull { it.securityId.toLong() < current }
        found?.let { db.view(it) }
    }
    route("GET", "api/problem/getProblemById/{}") { db.view(db.problem(me, p(0))) }
    route("PUT", "api/problem/classifyProblem") {
        val p = db.problem(me, q("id"))
        val s = subject(q("subjectId"))
        if (s.subjectId == "99") fail("科目不存在")
        if (p.subjectId == "0" && s.subjectId != "0") db.award(me, "CLASSIFY_PROBLEM")
        val moved = s.subjectId != "0" && s.subjectId != p.subjectId
        p.subjectId = s.subjectId
        p.grade = int("grade") ?: 0
        p.mastery = int("mastery") ?: 0
        p.difficulty = int("difficulty") ?: 0
        p.questionNum = int("questionNum") ?: 0
        p.wrongNum = int("wrongNum") ?: 0
        p.wrongCause = q("wrongCause")?.let { WRONG_CAUSES[it] ?: it }
        p.remark = q("remark")
        p.knowledgeIds = list("knowledgeIds")
        p.lastUpdateTime = now()
        if (moved) db.aiAnswers(p)
        p.securityId
    }
    route("POST", "api/problem/updateFileKey/{}") {
        val p = db.problem(me, p(0))
        p.fileKey = fileKey(b("fileKey"))
        p.lastUpdateTime = now()
        p.securityId
    }
    route("PUT", "api/problem/deleteProById") {
        val rows = list("ids").map { db.problem(me, it) }
        if (rows.isEmpty()) fail("请选择要删除的错难题")
        rows.forEach { db.deleteProblem(it) }
        true
    }
    // The token comes from Store.ossToken, which pairs a fixed access id with a policy signed by a
    // secret made at random for each Store. Only this stub's own check, Store.checkUpload, accepts
    // it; a real object storage service does not.
    route("GET", "api/problem/getOssfsToken4Imitate") { db.ossToken() }

    // comments, oldest first ----------------------------------------------------------------------
    route("GET", "api/problem/comment/getProblemComment") {
        val p = db.problem(me, q("problemId"))
        page(db.comments.filter { it.problemId == p.securityId }, int("pageNow"), int("pageSize"))
    }
    route("POST", "api/problem/comment/problemCommentText") {
        val text = b("textContent")?.trim().orEmpty().ifEmpty { fail("请输入评论内容") }
        comment(b("bizId")) { content = text }
    }
    route("POST", "api/problem/comment/problemCommentPhoto") {
        val keys = list("fileKeys").ifEmpty { fail("请选择图片") }.onEach { fileKey(it) }
        comment(q("problemId")) { photoFileKeys = keys.joinToString(",") }
    }
    route("POST", "api/problem/comment/problemCommentVoice") {
        val key = fileKey(q("voiceFileName"))
        val seconds = q("duration")?.takeIf { it.matches(Regex("\\d+")) } ?: fail("语音时长不正确")
        comment(q("problemId")) { mp3FileKey = key; duration = seconds }
        true
    }
    route("DELETE", "api/problem/comment/{}") {
        val c = db.comments.firstOrNull { it.securityId == p(0) && it.owner == me.securityId } ?: fail("评论不存在")
        db.comments.remove(c)
        db.problems[c.problemId]?.let { it.commentNums-- }
        c.securityId
    }
    route("POST", "comment/evaluateComment2") {
        val c = db.comments.firstOrNull { it.securityId == b("commentId") && db.problems[it.problemId]?.owner == me.securityId } ?: fail("评论不存在")
        c.isLike = b("isLike")
        if (c.isLike == "1") 1 else 0
    }

    // knowledge points: the subject's tree, matched by likeName, or only the branches of "ids"
    route("GET", "api/knowledgePoint/search/subjectCode/tree") {
        val tree = seed.getAsJsonObject("knowledge").getAsJsonArray(q("subjectCode").orEmpty()) ?: JsonArray()
        val like = q("likeName").orEmpty()
        when {
            q("ids") != null -> list("ids").let { ids -> prune(tree) { it.str("id") in ids } }
            like.isNotEmpty() -> prune(tree) { it.str("knowledgeName").contains(like) }
            else -> tree
        }
    }

    // exports -------------------------------------------------------------------------------------
    route("POST", "api/problem/problemExp") {
        val name = q("expName")?.trim().orEmpty().ifEmpty { fail("请输入文档名称") }
        val ids = (list("problemPicIds") + list("problemIdList")).distinct()
        if (ids.isEmpty()) fail("请选择要导出的错难题")
        if (ids.size > 50) fail("导出图片不能超过50张")
        ids.forEach { db.problem(me, it) }
        val knowledge = list("knowledgeIdList")
        val params = linkedMapOf<String, Any?>(
            "subjectId" to q("subjectId").orEmpty(), "problemPicIds" to list("problemPicIds"), "problemIdList" to list("problemIdList"),
            "beginDate" to q("beginDate").orEmpty(), "endDate" to q("endDate").orEmpty(), "grade" to q("grade").orEmpty(),
            "masteryList" to list("masteryList"), "difficultyList" to list("difficultyList"), "wrongCause" to list("wrongCause"),
            "remark" to q("remark").orEmpty(), "knowledgeIdList" to knowledge
        )
        if (knowledge.isNotEmpty()) params["knowledgeNameList"] = knowledge.mapNotNull { knowledgeNames[it] }
        val e = Export(db.id(), me.securityId, name, q("subjectId"), q("subjectValue"), ids, gson.toJson(params), q("beginDate"), q("endDate"))
        db.exports[e.securityId] = e
        db.award(me, "EXPORT")
        db.makeDocuments(e, if (q("qrCodeFlag") == "1") "${base}iweixiao_common_widget/?signType=shareShell&proId=" else null)
        mapOf("securityId" to e.securityId, "expStatus" to e.expStatus)
    }
    route("GET", "api/problem/searchProblemExpStatus") { list("expIds").map { export(it) } }
    // subjectId -1 (不限), like none, lists every subject
    route("GET", "api/problem/queryProblemExp") {
        val subjectId = q("subjectId").takeIf { it != "-1" }
        val from = parseTime(q("beginTime"), false)
        val to = parseTime(q("endTime"), true)
        val rows = db.exports.values.filter {
            it.owner == me.securityId && (subjectId.isNullOrEmpty() || it.subjectId == subjectId) &&
                (q("userType").isNullOrEmpty() || it.userType == q("userType")) &&
                (q("userRealId").isNullOrEmpty() || it.owner == q("userRealId")) &&
                (from == null || it.createTime >= from) && (to == null || it.createTime <= to) &&
                (q("keyword").isNullOrEmpty() || it.name.contains(q("keyword")!!))
        }.sortedByDescending { it.securityId.toLong() }
        page(rows, int("pageNow"), int("pageSize"))
    }
    route("DELETE", "api/problem/deleteProblemExp") {
        val e = export(q("expId"))
        db.exports.remove(e.securityId)
        listOfNotNull(e.pdfKey, e.docKey).forEach { db.files.remove(it) }
        true
    }
    route("GET", "api/problem/searchProblemListPicByExpId") {
        val rows = export(q("expId")).problemIds.mapNotNull { db.problems[it] }
        mapOf("dataCount" to rows.size, "dataList" to rows.map { db.view(it) })
    }
}
