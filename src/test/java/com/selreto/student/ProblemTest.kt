/*
 * Checks CommonPresenter requests against the backend with no screen open: Screen sends each
 * request and returns the payload of the View callback that answers it. Because @Before logs in a
 * new student, lists start empty and counts are exact. The tests cover paging of the unsorted
 * list, split pieces under their parent, classifying into a subject, deleting a subject, teacher
 * comments with their feed entries, and the AI helpers' answers.
 */
package com.selreto.student

import com.selreto.student.api.BindDeviceParam
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.SearchCountBySubjectsParam
import com.selreto.student.mvp.ui.adapter.ProblemDetailAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

/** JOBS.md 2.3 to 2.5: subjects, problems (through uploads of their pictures) and the comments on them. */
@RunWith(RobolectricTestRunner::class)
class ProblemTest {
    private val s = Screen()
    private lateinit var me: String

    @Before
    fun login() {
        me = s.login()
    }


    /**
     * Only the first page of up to 20 comments is read.
     */
    private fun comments(id: String) = s.get<FeedbackDetailBean>("getProblemCommentListener") { getProblemComment(me, id, 1, 20) }.dataList

    private fun classify(id: String, subjectId: String) =
        s.get<String?>("classifyProblemListener") { classifyProblem(me, id, subjectId, "7", "4", "CARELESS", "3", "2", "") }

    @Test
    fun unsortedListPagesNewestFirstWithDataCount() {
        val key = s.upload()
        val ids = List(7) { s.addProblem(key = key) }
        // 7 problems with pages of 5: page 1 holds 5, page 2 holds 2, and page 3 is empty, while
        // dataCount counts all 7.
        val first = s.list("0", 1, 5)
        val second = s.list("0", 2, 5)
        assertEquals(7, first.dataCount)
        assertEquals(ids.reversed(), (first.dataList + second.dataList).map { it.securityId })
        assertEquals(emptyList<CommonParseBean>(), s.list("0", 3, 5).dataList)
    }

    @Test
    fun splitPieceShowsUnderItsParent() {
        val parent = s.addProblem()
        val piece = s.addProblem(parent)
        // A piece is not listed on its own in the split list; it only appears in its parent's
        // subProblems.
        val split = s.list("99").dataList
        assertEquals(listOf(parent), split.map { it.securityId })
        assertEquals(1, split[0].splitCount)
        assertEquals(listOf(piece), split[0].subProblems.map { it.securityId })
        val count = s.get<CommonParseBean>("searchCountBySubjectsListener") { searchCountBySubjects(SearchCountBySubjectsParam(me, "99")) }
        assertEquals(1, count.split)
        // The unsorted list also shows only the parent.
        assertEquals(listOf(parent), s.list("0").dataList.map { it.securityId })
    }

    @Test
    fun classifyMovesAProblemToTheSubject() {
        val id = s.addProblem()
        val math = s.subjects().first { it.subjectName == "数学" }.subjectId!!
        classify(id, math)
        val p = s.get<FeedbackDetailBean>("getProblemByIdListener") { getProblemById(id) }
        assertEquals(math to "数学", p.securitySubjectId to p.subjectName)
        assertEquals(listOf(7, 4, 3, 2), listOf(p.grade, p.mastery, p.questionNum, p.wrongNum))
        assertEquals("CARELESS", p.wrongCause)
        assertEquals(listOf(id), s.list(math).dataList.map { it.securityId })
        // Classifying moves the problem out of the unsorted list.
        assertEquals(emptyList<CommonParseBean>(), s.list("0").dataList)
        assertEquals(1, s.subjects().first { it.subjectId == math }.problemCount)
    }

    @Test
    fun deletingASubjectDropsItAndItsProblems() {
        val biology = s.get<String>("addSubjectListener") { addSubject(me, "icon-custom-", "生物") }
        val id = s.addProblem()
        classify(id, biology)
        // Deleting the subject also removes its problems, so looking one up answers through
        // showDefaultMsg.
        assertEquals(true, s.get<Boolean?>("deleteSubjectListener") { deleteSubject(biology) })
        assertFalse(s.subjects().any { it.subjectId == biology })
        assertEquals("showDefaultMsg", s.send { getProblemById(id) }.first)
        // Subject "0" cannot be deleted: the request answers through showDefaultMsg, and 未整理
        // remains first in the subject list.
        assertEquals("showDefaultMsg", s.send { deleteSubject("0") }.first)
        assertEquals("未整理", s.subjects()[0].subjectName)
    }

    @Test
    fun aTeachersCommentShowsWithItsRatingAndAsAnUnreadFeedEntry() {
        val key = s.upload()
        val id = s.addProblem(key = key)
        // The comment is posted through the backend's own route, with its text URL-encoded.
        otherSide("other/comment/T/8001?problemId=$id&textContent=" + URLEncoder.encode("第二步再检查一下", "UTF-8"))
        val c = comments(id).single()
        assertEquals(listOf("T", "李老师", "第二步再检查一下", null), listOf(c.userType, c.nickName, c.content, c.isLike))
        s.get<Int?>("evaluateCommentListener") { evaluateComment(me, c.securityId.toString(), "1") }
        // Rating the comment with "1" is stored as its isLike value.
        assertEquals("1", comments(id).single().isLike)

        assertEquals(1, s.get<Int?>("searchDynamicCountListener") { searchDynamicCount(me) })
        val entry = s.get<CommonParseBean>("searchDynamicListListener") { searchDynamicList(me, 1, 10) }.dataList.single()
        assertEquals(listOf("30", id, key, "李老师"), listOf(entry.dynamicType, entry.securitySubBizId, entry.problemPicUrl, entry.producerUserInfo?.nikeName))
        // After the feed list has been read, the unread count drops back from 1 to 0.
        assertEquals(0, s.get<Int?>("searchDynamicCountListener") { searchDynamicCount(me) })
    }

    @Test
    fun aiHelpersAnswerOnlyWhileSwitchedOn() {
        // The device code is random, so every run binds a new one.
        s.get<CommonParseBean?>("bindParentDeviceListener") { bindParentDevice(BindDeviceParam(me.toLong(), "CTQ" + (10000..99999).random())) }
        s.get<Boolean?>("operateQuestionBankConfigListener") { operateQuestionBankConfig(me, 3, 0) } // 小圆 off
        val id = s.addProblem()
        fun ai() = comments(id).filter { it.itemType == ProblemDetailAdapter.ITEM_TYPE_AI }.map { it.nickName to it.question }
        // an unsorted problem: no item of the question bank fits
        assertEquals(listOf("学霸" to null, "学而思" to null), ai())

        s.get<Boolean?>("operateQuestionBankConfigListener") { operateQuestionBankConfig(me, 3, 1) }
        classify(id, s.subjects().first { it.subjectName == "数学" }.subjectId!!)
        // Comments accumulate, so the two answers given before classifying are dropped.
        val answers = ai().drop(2)
        assertEquals(listOf("学霸", "小圆", "学而思"), answers.map { it.first })
        // Each helper's answer carries the same question text.
        assertTrue(answers.all { it.second!!.contains("36 \\div 4") })
    }
}
