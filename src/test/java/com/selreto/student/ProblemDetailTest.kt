/*
 * Drives the problem detail screen under Robolectric. It covers paging through a subject's
 * problems, classifying, re-cropping, and greyscale and doodle edits. It also covers text, photo
 * and voice comments, deleting and rating comments, an AI answer row, deleting the problem,
 * knowledge points and sharing. Each test starts with login, which also finds the 数学 subject id.
 * Problems are seeded through Screen and read back with getProblemById or getProblemComment after
 * the screen acts. Screens that a page starts are opened from the intent it sent, through the
 * Screens rule, and their results return through receiveResult.
 */
package com.selreto.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.hzw.doodle.DoodleView
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.utils.UserUtil
import com.google.gson.Gson
import com.selreto.student.api.Constant
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.api.ProblemCommentParam
import com.selreto.student.api.RetrofitHelper
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.ui.activity.BeautifyPictureActivity
import com.selreto.student.mvp.ui.activity.ChoicePicActivity
import com.selreto.student.mvp.ui.activity.FeedbackInfoActivity
import com.selreto.student.mvp.ui.activity.FillUserInfoActivity
import com.selreto.student.mvp.ui.activity.KnowledgePointActivity
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.selreto.student.mvp.ui.activity.ProblemDetailSplitSubjectActivity
import com.selreto.student.mvp.ui.activity.ProblemDoodleActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.yalantis.ucrop.UCrop
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy
import java.net.URL
import java.net.URLEncoder

/** J11 (from the detail page) and J13-J18: a problem's detail page and what starts from it. */
@RunWith(RobolectricTestRunner::class)
class ProblemDetailTest {
    private val s = Screen()
    private lateinit var me: String
    private lateinit var math: String

    @Before
    fun login() {
        me = s.login()
        // first throws when no subject is named 数学, so a missing subject fails every test in setup
        // rather than later with a missing id.
        math = s.subjects().first { it.subjectName == "数学" }.subjectId!!
    }

    @get:Rule
    val screens = Screens()

    /**
     * Adds a problem, files it under math and returns its id; the classify answer itself is not
     * used.
     */
    private fun classified() = s.addProblem().also {
        s.get<String?>("classifyProblemListener") { classifyProblem(me, it, math, "7", "4", "CARELESS", "3", "2", "") }
    }

    private fun problem(id: String) = s.get<FeedbackDetailBean>("getProblemByIdListener") { getProblemById(id) }

    /** The detail page as a list row opens it, once it shows the problem and its comments. */
    private fun detail(id: String) = screens.open(ProblemDetailActivity::class.java, Intent(s.context, ProblemDetailActivity::class.java).putExtra("id", id))
        .apply { await<String> { text(R.id.feedbackTitle2).takeIf { it.startsWith("反馈(") } } }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun arrowsFlipThroughTheSubjectsProblems() {
        // The problems are created in the order first, middle, last, and the page lists them
        // newest first (last, middle, first). So middle sits at 2/3; left goes to last and then
        // runs out, and right walks back through middle to first and runs out.
        val (first, middle, last) = List(3) { classified() }
        UserUtil.saveProblemSubjectId(math) // as the classified tab stores it before a row opens
        val d = detail(middle)
        assertEquals("数学" to "2/3", d.text(R.id.tvSubjectName) to d.text(R.id.tvWrongNum))
        d.click(R.id.imgLeft2)
        settles(last) { d.problemIdGlobal }
        d.click(R.id.imgLeft2)
        settles("已经是第一张错难题") { toast() }
        // Running out on the left leaves the page on the same problem.
        assertEquals(last, d.problemIdGlobal)
        d.click(R.id.imgRight2)
        settles(middle) { d.problemIdGlobal }
        d.click(R.id.imgRight2)
        settles(first) { d.problemIdGlobal }
        d.click(R.id.imgRight2)
        settles("已经是最后一张错难题") { toast() }
    }

    @Test
    fun classifyingFromTheDetailFilesTheProblemUnderItsSubject() {
        // a new student who has just filled the first profile (小学三年级): the form starts with that grade
        fillProfile(screens.open(FillUserInfoActivity::class.java))
        val id = s.addProblem()
        val d = detail(id)
        assertEquals("未整理", d.text(R.id.tvSubjectName))
        d.click(R.id.editLayout)
        // The classify form is opened from the detail's intent, so it receives the problem to
        // classify.
        val form = screens.open(ProblemDetailSplitSubjectActivity::class.java, shadowOf(d).nextStartedActivity)
        form.click(R.id.btnOk)
        // OK with no subject picked only shows this toast.
        assertEquals("请先选择科目", toast())
        val grid = form.findViewById<RecyclerView>(R.id.subjectGrid)
        // The index comes from the adapter's data, so it doesn't depend on where subjects are laid
        // out. frame then lays the grid out before the tap.
        val row = await { grid.adapter?.let { grid.rows().indexOfFirst { (it as SubjectBean).subjectName == "数学" } } }
        frame()
        tap(grid, row)
        form.click(R.id.mastery_3)
        form.click(R.id.btnOk)
        // The form finishes, and the still-open detail updates its subject label without being
        // reopened.
        settles(true) { form.isFinishing }
        settles("数学") { d.text(R.id.tvSubjectName) }
        val p = problem(id)
        // Only mastery 3 was picked. Grade 3 comes from the profile filled at the start, one
        // question and one wrong are counted, and the wrong cause is the form's default.
        assertEquals(listOf(3, 3, 1, 1), listOf(p.grade, p.mastery, p.questionNum, p.wrongNum))
        assertEquals("UNDEFINED_CONCEPT", p.wrongCause)
    }

    @Test
    fun aNewCropReplacesTheProblemsPicture() {
        val id = classified()
        val old = problem(id).fileKey
        val d = detail(id)
        d.click(R.id.cropLayout)
        val crop = shadowOf(d).nextStartedActivityForResult
        // The crop is asked for a result with the problem id and from "2". Answering with a new
        // picture's URI makes the page upload that picture.
        assertEquals(id to "2", crop.intent.getStringExtra("orgProblemId") to crop.intent.getStringExtra("from"))
        shadowOf(d).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, picture("recrop.png")))
        // The key changes only after the upload; a new key under PROBLEM/ shows the picture was
        // stored as a problem picture.
        val key = await { problem(id).fileKey.takeIf { it != old } }
        assertTrue(key, key!!.startsWith("PROBLEM/"))
    }

    /**
     * Opens 美化 from the detail, does [edit] there as soon as the picture shows and takes 确定: the picture it hands
     * back must be uploaded as the problem's, whose key this returns. The page downloads the picture once.
     */
    private fun beautify(edit: BeautifyPictureActivity.() -> Unit): String {
        // Storage permissions are granted first, since the page works with picture files on
        // storage.
        shadowOf(s.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val id = s.addProblem()
        val old = problem(id).fileKey
        val d = detail(id)
        var downloads = 0
        // Counts the page's download-success events while it is open. EventBus delivers them to
        // the @Subscribe method of any registered object.
        val downloaded = object { @Subscribe fun on(e: EventBusBean) { if (e.type == "BeautifyPictureDownloadSuccess") downloads++ } }
        EventBus.getDefault().register(downloaded)
        d.findViewById<View>(R.id.beautifyLayout).touch()
        val asked = shadowOf(d).nextStartedActivityForResult.intent
        val b = screens.open(BeautifyPictureActivity::class.java, Intent(asked)) // a copy: the page hands its own back
        // The edit waits for the picture, so it works on the downloaded image and not on an empty
        // view.
        await { b.findViewById<ImageView>(R.id.showImg).drawable }
        b.edit()
        b.findViewById<View>(R.id.btnOK).touch()
        // Hands the beautify page's own result code and intent back to the detail, as the system
        // would when that page finishes.
        shadowOf(d).receiveResult(asked, shadowOf(b).resultCode, shadowOf(b).resultIntent)
        val key = await { problem(id).fileKey.takeIf { it != old } }
        assertTrue(key, key!!.startsWith("PROBLEM/"))
        EventBus.getDefault().unregister(downloaded)
        assertEquals(1, downloads) // a second download would have put the picture back over the edit
        return key
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page shows the picture from its file, as on a device
    fun aGreyscalePictureReplacesTheProblemsPicture() {
        val key = beautify { findViewById<View>(R.id.removeColorLayout).touch() }
        val grey = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/crop.png") // where 灰度 saves its picture
        // The file fetched from the image server under the new key must equal the greyscale file
        // byte for byte.
        assertArrayEquals(grey.readBytes(), URL(Constant.BASE_IMAGE_URL + key).readBytes())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aDoodleReplacesTheProblemsPicture() {
        beautify {
            findViewById<View>(R.id.doodleLayout).touch()
            val asked = shadowOf(this).nextStartedActivityForResult.intent
            val doodle = screens.open(ProblemDoodleActivity::class.java, Intent(asked))
            // The DoodleView is the layout's first child; the nullable cast keeps the wait going
            // while there is no child yet.
            val pen = await { doodle.findViewById<ViewGroup>(R.id.doodleLayout).getChildAt(0) as DoodleView? }
            doodle.findViewById<View>(R.id.penSize5).touch()
            // The button marked 5 sets a pen size of 50.
            assertEquals(50f, pen.size)
            doodle.findViewById<View>(R.id.btnOK).touch()
            // The doodle's result goes back to the beautify page, which then returns its own
            // result as the other edits do.
            shadowOf(this).receiveResult(asked, shadowOf(doodle).resultCode, shadowOf(doodle).resultIntent)
        }
    }

    @Test
    fun textPhotoAndVoiceCommentsJoinTheDiscussion() {
        val id = s.addProblem()
        val d = detail(id)
        assertEquals("反馈(0)", d.text(R.id.feedbackTitle2))
        // The spaces around the question are trimmed before sending, as the stored content shows
        // below, and the box is emptied once the comment is sent.
        d.findViewById<EditText>(R.id.editFeedback).setText(" 为什么是负数？ ")
        d.click(R.id.btnSend)
        settles("反馈(1)") { d.text(R.id.feedbackTitle2) }
        assertEquals("", d.text(R.id.editFeedback))

        shadowOf(s.context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        d.click(R.id.btnPhoto)
        val pick = screens.open(ChoicePicActivity::class.java, shadowOf(d).nextStartedActivity)
        pick.press("从图库选择")
        // The picker's own request is answered with a picture URI, as the gallery would answer it.
        shadowOf(pick).receiveResult(shadowOf(pick).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picture("photo.png")))
        pick.click(R.id.btnSave)
        settles("反馈(2)") { d.text(R.id.feedbackTitle2) }

        // the recorder hands its file on when the user ends a recording
        d.uploadMp3File(File(s.context.cacheDir, "voice.m4a").apply { writeBytes(ByteArray(900)) })
        settles("反馈(3)") { d.text(R.id.feedbackTitle2) }
        // Comments come back oldest first: text, then photo, then voice. The voice comment keeps
        // its file name under mp3/, with a duration of "1".
        val rows = s.get<FeedbackDetailBean>("getProblemCommentListener") { getProblemComment(me, id, 1, 20) }.dataList
        assertEquals("为什么是负数？", rows[0].content)
        assertTrue(rows[1].photoFileKeys!!.startsWith("PROBLEM_COMMENT_PHOTO/"))
        assertEquals("mp3/voice.m4a" to "1", rows[2].mp3FileKey to rows[2].duration)
    }

    @Test
    fun ownCommentIsDeletedAfterConfirming() {
        val id = s.addProblem()
        // This comment is added on the server before opening, so the first row is the student's
        // own comment, with its delete button.
        s.get<String?>("problemCommentTextListener") { problemCommentText(ProblemCommentParam(id, "先写一条")) }
        val d = detail(id)
        assertEquals("反馈(1)", d.text(R.id.feedbackTitle2))
        frame()
        d.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
        d.press("确定")
        settles("反馈(0)") { d.text(R.id.feedbackTitle2) }
    }

    @Test
    fun aTeachersCommentIsRatedFromItsRow() {
        val id = s.addProblem()
        // A teacher comment added from the other side; its row is found below by the teacher's
        // nickname.
        otherSide("other/comment/T/8001?problemId=$id&textContent=" + URLEncoder.encode("第二步再检查一下", "UTF-8"))
        val d = detail(id)
        val list = d.findViewById<RecyclerView>(R.id.recycler)
        await { frame(); list.row("没有更多了") } // the list has read its last page
        // The stars open the rating choices, and 不满意 is picked from what is shown. The pick is
        // stored as isLike "0", and the row's label shows it once redrawn.
        list.row("李老师")!!.findViewById<View>(R.id.starLayout).touch()
        d.shown("不满意").touch()
        settles("不满意") { frame(); list.row("李老师")?.findViewById<TextView>(R.id.feedbackLabel2)?.text?.toString() }
        assertEquals("0", s.get<FeedbackDetailBean>("getProblemCommentListener") { getProblemComment(me, id, 1, 20) }.dataList.single().isLike)
    }

    @Test
    fun anAiAnswerOpensItsQuestionAndAnswer() {
        val d = detail(s.addProblem())
        // an AI helper's row, as the comment list's JSON brings it (the backend stand-in has no AI helper)
        d.getProblemCommentListener(Gson().fromJson("""{"dataCount":1,"dataList":[{"securityId":7,"userType":"T","commentSource":"10",
            "nickName":"AI答疑","question":"<p>1+1=?</p>","answer":"<p>2</p>","hint":"<p>数一数</p>"}]}""", FeedbackDetailBean::class.java))
        // frame lays the row out so that its holder exists for the click.
        frame()
        d.findViewById<RecyclerView>(R.id.recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.aiInfoLayout).performClick()
        val info = shadowOf(d).nextStartedActivity
        assertEquals(FeedbackInfoActivity::class.java.name, info.component?.className)
        // Question and answer are passed on but the hint is not, so the hint extra is null.
        assertEquals(listOf("<p>1+1=?</p>", "<p>2</p>", null), listOf("question", "answer", "hint").map { info.getStringExtra(it) })
    }

    @Test
    fun deletingTheShownProblemClosesThePage() {
        val id = s.addProblem()
        val d = detail(id)
        d.click(R.id.deleteLayout)
        d.press("确定")
        settles(true) { d.isFinishing }
        assertEquals("错难题已删除", toast())
        // Once the problem is deleted, asking for it again gets showDefaultMsg instead of the
        // problem.
        assertEquals("showDefaultMsg", s.send { getProblemById(id) }.first)
        // a row left from before opens it again: no picture comes, and a tap on its place shows none
        val stale = screens.open(ProblemDetailActivity::class.java, Intent(s.context, ProblemDetailActivity::class.java).putExtra("id", id))
        stale.findViewById<View>(R.id.image2).touch()
        stale.findViewById<View>(R.id.imgBrowse2).touch()
        // Taps on the empty picture and its browse button must leave the page open.
        assertEquals(false, stale.isFinishing)
    }

    @Test
    fun aKnowledgePointOpensTheTreeOfTheProblemsPoints() {
        val id = s.addProblem()
        // the points come from the backend; the app's classify call never sends any
        RetrofitHelper.getService().classifyProblem(me, id, math, "7", "3", "CARELESS", "1", "1", "", 0, "1111,1211").blockingFirst()
        val d = detail(id)
        frame()
        // Row 0 of the point list opens the tree, which shows each point sent with the levels
        // above it.
        tap(d.findViewById(R.id.knowledgeRecycler), 0)
        val tree = screens.open(KnowledgePointActivity::class.java, shadowOf(d).nextStartedActivity)
        // Each row joins its index with the first level name it has, trying one, then two, then
        // three.
        val rows = await { tree.findViewById<RecyclerView>(R.id.recycler).rows().takeIf { it.isNotEmpty() } }
            .map { it as FeedbackDetailBean.KnowledgePointPageBean }.map { it.oneIndex + (it.oneLevel ?: it.twoLevel ?: it.threeLevel) }
        assertEquals(listOf("1. 数与代数", "1.1 整数", "整数的加减法", "2. 图形与几何", "2.1 平面图形", "三角形"), rows)
    }

    @Test
    fun sharingHandsWeChatALinkToTheProblem() {
        val id = classified()
        val d = detail(id)
        // sent collects the requests. The private api field is swapped for a proxy that records
        // each sendReq argument and answers true to every call.
        val sent = mutableListOf<BaseReq>()
        // WeChat itself isn't here: the SDK's handle takes the request the page builds
        ProblemDetailActivity::class.java.getDeclaredField("api").apply { isAccessible = true }
            .set(d, Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args -> if (m.name == "sendReq") sent += args[0] as BaseReq; true })
        d.click(R.id.shareLayout)
        d.click(R.id.btnFriend)
        val req = sent.single() as SendMessageToWX.Req
        // btnFriend sends to a chat session, with a link built from BASE_URL and the problem id.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals(Constant.BASE_URL + "iweixiao_common_widget/?signType=shareShell&proId=$id", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // checkArgs is the SDK's own check that the request is complete.
        assertTrue("the SDK refuses the message", req.checkArgs())
    }
}
