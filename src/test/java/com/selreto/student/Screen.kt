package com.selreto.student

import android.os.Looper
import androidx.core.content.FileProvider
import com.galnelin.base.utils.UserUtil
import com.selreto.student.api.CommonParseBean
import com.selreto.student.api.Constant
import com.selreto.student.api.LoginParam
import com.selreto.student.api.SubjectBean
import com.selreto.student.mvp.contract.CommonContract
import com.selreto.student.mvp.presenter.CommonPresenter
import com.selreto.student.util.OnUploadListener
import com.selreto.student.util.OssManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import javax.imageio.ImageIO

/** The SMS codes that the backend stand-in wrote to its log, by phone. */
val smsCodes = ConcurrentHashMap<String, String>()

/**
 * The backend stand-in, started once per JVM (app classes may load in more than one class loader)
 * when this object is first used, with Constant pointed at it; it reads the SMS codes from the "server" log.
 */
object Backend {
    private const val URL = "selreto.baseUrl"

    init {
        synchronized(System::class.java) {
            if (System.getProperty(URL) == null) System.setProperty(URL, "http://127.0.0.1:${StubServer.start()}/")
            // an earlier test in this class loader read Constant before the setting was made: serve the address it holds
            if (Constant.BASE_URL != System.getProperty(URL)) {
                StubServer.stop()
                System.setProperty(URL, "http://127.0.0.1:${StubServer.start(URI(Constant.BASE_URL).port)}/")
            }
        }
        Logger.getLogger("server").addHandler(object : Handler() {
            override fun publish(r: LogRecord) {
                Regex("SMS code for (\\d+): (\\d+)").find(r.message)?.let { smsCodes[it.groupValues[1]] = it.groupValues[2] }
            }

            override fun flush() {}
            override fun close() {}
        })
    }

    /** Makes sure that the stand-in runs, and that FileProvider keeps no earlier test's roots (each test has its own app folders). */
    fun start() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** Plays another side of the backend (a headmaster, a teacher): a POST to the stand-in's own route [path], which must succeed. */
fun otherSide(path: String) {
    val c = URL(Constant.BASE_URL + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    val reply = c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    assertTrue(reply, reply.contains("\"code\":0"))
}

/** The messages of the stand-in's log (its requests too) that [keep] picks while [during] runs. */
fun serverLog(keep: (String) -> Boolean, during: () -> Unit): List<String> {
    val kept = mutableListOf<String>()
    val log = object : Handler() {
        override fun publish(r: LogRecord) { r.message.takeIf(keep)?.let { kept += it } }
        override fun flush() {}
        override fun close() {}
    }
    Logger.getLogger("server").apply { level = Level.FINE }.addHandler(log)
    try { during() } finally { Logger.getLogger("server").removeHandler(log) }
    return kept
}

/** Idles the main looper until [what] gives a value. */
fun <T : Any> await(what: () -> T?): T {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        what()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** A CommonPresenter attached, as the screens attach it, to a CommonContract.View that records each call. */
class Screen {
    private val calls = mutableListOf<Pair<String, List<Any?>>>()
    private val presenter = CommonPresenter()
    val context = RuntimeEnvironment.getApplication()
    lateinit var me: String

    init {
        Backend.start()
        presenter.attachView(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CommonContract.View::class.java)) { proxy, m, a ->
            when (m.name) {
                "equals" -> proxy === a!![0]
                "hashCode" -> 0
                "toString" -> "View"
                else -> {
                    synchronized(calls) { calls.add(m.name to a.orEmpty().toList()) }
                    null
                }
            }
        } as CommonContract.View)
    }

    /** Sends [request] and waits for the view's first answer: the callback's name and arguments. */
    fun send(request: CommonPresenter.() -> Unit): Pair<String, List<Any?>> {
        synchronized(calls) { calls.clear() }
        presenter.request()
        return await { synchronized(calls) { calls.firstOrNull { it.first != "showLoading" && it.first != "hideLoading" } } }
    }

    /** The payload that callback [name] got, which must be the answer to [request]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(name: String, request: CommonPresenter.() -> Unit): T {
        val (called, args) = send(request)
        assertEquals("answer $args", name, called)
        return args[0] as T
    }

    /** Logs a new student in as LoginActivity does, with the code from the SMS log; returns its securityId. */
    fun login(): String {
        val phone = "13" + (100000000..999999999).random()
        get<Any?>("getPhoneCodeCallback") { getPhoneCode(phone) }
        val bean = get<CommonParseBean>("authPhoneCallback") { authPhone(LoginParam(phone, smsCodes[phone])) }
        UserUtil.saveToken(bean.token)
        UserUtil.saveSecurityId(bean.userInfo?.securityId)
        UserUtil.savePhone(bean.userInfo?.phone)
        me = bean.userInfo!!.securityId!!
        return me
    }

    /** Uploads a picture to PROBLEM/ through OssManager, as the problem screens do; returns its key. */
    fun upload(): String {
        val file = File(context.cacheDir, "problem.png")
        ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file)
        var stored: String? = null
        OssManager.getInstance().uploadProblemSplit(context, 0, file.path, "PROBLEM/", object : OnUploadListener {
            override fun onProgress(position: Int, currentSize: Long, totalSize: Long) {}
            override fun onSuccess(position: Int, result: String?, key: String?) { stored = key }
            override fun onFailure(position: Int) { stored = "" }
        })
        return await { stored }.also { assertTrue("upload failed", it.startsWith("PROBLEM/")) }
    }

    /** Adds a problem, or a split piece of [org], as ProblemDetailActivity does; returns its id. */
    fun addProblem(org: String? = null, key: String = upload()): String = get("addProblemListener") { addProblem(me, org, key) }

    /** The student's subjects, as the subject screens ask for them. */
    fun subjects(): List<SubjectBean> = get("searchSubjectDTOByParentIdListener") { searchSubjectDTOByParentId(me) }

    /** A page of a problem list, as the TopicList fragments ask for it. */
    fun list(subjectId: String, pageNow: Int = 1, pageSize: Int = 10): CommonParseBean = get("getProblemHomePageListener") {
        getProblemHomePage(me, subjectId, pageNow, pageSize, null, null, null, null, null, null, null, null)
    }
}
