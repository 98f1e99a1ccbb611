/*
 * Stand-in for the app's backend: the server behind com.selreto.student.api.ApiService, which can't
 * be had. It serves every ApiService route from in-memory state (Store.kt) and read-only seed data
 * (seed.json, on the classpath as /server/seed.json; each teacher's firstTime is when he takes a first
 * lesson from, and searchTeachersByHmId's firstTime keeps the teachers free by then), and is also the
 * file host and the upload target that OssManager uses. It listens on 127.0.0.1 only.
 *
 * Envelope: {"code":0,"status":0,"state":1,"message":"ok","data":X,"jsonObj":X} on success;
 * {"code":1,"status":1,"state":0,"message":"<text>"} on a business error. A missing or unknown
 * x-client-token-user header gets HTTP 401 "Unauthorized" on every route except auth/validateCode/send,
 * auth/phone, user/login/{mobile}, the /file/ routes and the other sides' routes (OtherRoutes.kt). The SMS code is written to the
 * java.util.logging logger "server": "SMS code for <phone>: <code>"; so is where a shop order ships:
 * "Order <id> ships to <name> <phone>, <province><address>: <titles>"; and, at level FINE, each request
 * as "<method> <path>?<query>" (the query as sent), when it comes in.
 *
 * Files:
 *   GET  /file/<key>  the stored bytes (Constant.BASE_IMAGE_URL + key); a query such as
 *                     "?x-oss-process=..." is ignored. 404 when there is no such key.
 *   POST /file/       the upload, an OSS-style PostObject: Content-Type multipart/form-data with
 *                     the text fields
 *                       key             the object key to store under, e.g. "PROBLEM/<uuid>.jpg"
 *                       OSSAccessKeyId  the "accessid" of api/problem/getOssfsToken4Imitate
 *                       policy          its "policy" (base64 JSON with expiration, one hour)
 *                       Signature       its "signature" (base64 HMAC-SHA1 of policy)
 *                     and last the file part "file" (any filename and content type).
 *                     200 with the key as text/plain when stored; 400 when key or file is
 *                     missing; 403 with the reason when the accessid, signature or policy
 *                     (expired, too large) don't check out. The upload needs no user header; the token route does.
 */
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Logger

object StubServer {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    init {
        accountRoutes()
        problemRoutes()
        serviceRoutes()
        otherRoutes()
    }

    /** Starts on [port] (0: a free one) with fresh state and returns the bound port; if running, returns its port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        server?.let { return it.address.port }
        db = Store()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        pool = Executors.newFixedThreadPool(4) { Thread(it, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdown()
        server = null
        pool = null
    }
}

fun main(args: Array<String>) {
    val port = StubServer.start(args.firstOrNull()?.toInt() ?: 18080)
    println("Backend stand-in listening on http://127.0.0.1:$port/")
    Thread.currentThread().join()
}

internal val log: Logger = Logger.getLogger("server")
internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

internal class Fail(msg: String) : Exception(msg)

internal fun fail(msg: String): Nothing = throw Fail(msg)

internal class Route(val method: String, val regex: Regex, val open: Boolean, val run: Req.() -> Any?)

internal val routes = mutableListOf<Route>()

/** Registers a route; each "{}" in [path] is a path parameter, read with p(0), p(1)... */
internal fun route(method: String, path: String, open: Boolean = false, run: Req.() -> Any?) {
    routes += Route(method, Regex(path.replace("{}", "([^/]+)")), open, run)
}

internal class Req(private val user: User?, private val params: List<String>, private val query: Map<String, List<String>>, private val text: String,
                   /** The address the caller reached the stand-in at, as its base URL ("http://host:port/"). */
                   val base: String) {
    val me: User get() = user!!

    /** The URL of stored file [key] on the file host, at the address that the request came to. */
    fun fileUrl(key: String) = "${base}file/$key"

    fun p(i: Int) = params[i]

    fun q(k: String) = query[k]?.firstOrNull()

    fun int(k: String) = q(k)?.toIntOrNull()

    /** Every value of a query list, whether repeated (k=a&k=b, k[]=a) or comma separated. */
    fun list(k: String) = (query[k] ?: emptyList()).flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }

    val body: JsonObject by lazy {
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    fun b(k: String): String? = body.get(k)?.takeIf { it.isJsonPrimitive }?.asString

    fun bl(k: String): List<String> = body.get(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
}

internal fun <T> page(all: List<T>, pageNow: Int?, pageSize: Int?, each: (T) -> Any? = { it }): Map<String, Any?> {
    val size = (pageSize ?: 10).coerceAtLeast(1)
    val now = (pageNow ?: 1).coerceAtLeast(1)
    return mapOf("dataCount" to all.size, "pageNo" to now, "dataList" to all.drop((now - 1) * size).take(size).map(each))
}

internal fun md5hex(s: String) = "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())))

private fun handle(ex: HttpExchange) {
    try {
        log.fine("${ex.requestMethod} ${ex.requestURI}")
        val path = ex.requestURI.path.trimStart('/')
        if (path == "file" || path.startsWith("file/")) return files(ex, path.removePrefix("file").trimStart('/'))
        val route = routes.firstOrNull { it.method == ex.requestMethod && it.regex.matches(path) }
            ?: return send(ex, 404, "text/plain", "No route ${ex.requestMethod} /$path".toByteArray())
        val params = route.regex.matchEntire(path)!!.groupValues.drop(1)
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val reply = synchronized(db) {
            val user = db.tokens[ex.requestHeaders.getFirst("x-client-token-user")]?.let { db.users[it] }
            if (user == null && !route.open) null
            else try {
                val data = route.run(Req(user, params, query(ex.requestURI.rawQuery), text, "http://${ex.requestHeaders.getFirst("Host")}/"))
                gson.toJson(mapOf("code" to 0, "status" to 0, "state" to 1, "message" to "ok", "data" to data, "jsonObj" to data))
            } catch (f: Fail) {
                gson.toJson(mapOf("code" to 1, "status" to 1, "state" to 0, "message" to f.message))
            }
        }
        if (reply == null) send(ex, 401, "application/json", """{"code":401,"status":401,"state":0,"message":"Unauthorized"}""".toByteArray())
        else send(ex, 200, "application/json; charset=utf-8", reply.toByteArray())
    } catch (e: Exception) {
        log.warning("${ex.requestMethod} ${ex.requestURI}: $e")
        send(ex, 500, "text/plain", e.toString().toByteArray())
    }
}

private fun query(raw: String?): Map<String, List<String>> {
    val m = LinkedHashMap<String, MutableList<String>>()
    raw?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        val i = it.indexOf('=')
        val k = URLDecoder.decode(if (i < 0) it else it.substring(0, i), "UTF-8").removeSuffix("[]")
        m.getOrPut(k) { mutableListOf() } += if (i < 0) "" else URLDecoder.decode(it.substring(i + 1), "UTF-8")
    }
    return m
}

private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
    ex.responseHeaders.set("Content-Type", type)
    ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
    ex.responseBody.use { it.write(body) }
}

private fun files(ex: HttpExchange, key: String) {
    when (ex.requestMethod) {
        "GET" -> {
            val bytes = synchronized(db) { db.files[key] } ?: return send(ex, 404, "text/plain", "No such file".toByteArray())
            send(ex, 200, mime(key), bytes)
        }
        "POST" -> upload(ex)
        else -> send(ex, 405, "text/plain", "GET or POST".toByteArray())
    }
}

private fun mime(key: String) = when (key.substringAfterLast('.').lowercase()) {
    "png" -> "image/png"
    "jpg", "jpeg" -> "image/jpeg"
    "webp" -> "image/webp"
    "mp3" -> "audio/mpeg"
    "pdf" -> "application/pdf"
    "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    "apk" -> "application/vnd.android.package-archive"
    else -> "application/octet-stream"
}

private fun upload(ex: HttpExchange) {
    val boundary = (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=", "").trim('"')
    if (boundary.isEmpty()) return send(ex, 400, "text/plain", "multipart/form-data expected".toByteArray())
    val parts = multipart(ex.requestBody.readBytes(), boundary)
    val key = parts["key"]?.toString(Charsets.UTF_8)
    val file = parts["file"]
    if (key.isNullOrEmpty() || file == null) return send(ex, 400, "text/plain", "key and file are required".toByteArray())
    val text = { k: String -> parts[k]?.toString(Charsets.UTF_8) }
    val error = synchronized(db) {
        db.checkUpload(text("OSSAccessKeyId"), text("policy"), text("Signature"), file.size)
            .also { if (it == null) db.files[key] = file }
    }
    if (error != null) send(ex, 403, "text/plain", error.toByteArray())
    else send(ex, 200, "text/plain", key.toByteArray())
}

/** The named parts of a multipart/form-data body. */
private fun multipart(body: ByteArray, boundary: String): Map<String, ByteArray> {
    val delim = "--$boundary".toByteArray()
    val out = HashMap<String, ByteArray>()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        val start = pos + delim.size + 2
        val next = indexOf(body, delim, start)
        if (next < 0) break
        val part = body.copyOfRange(start, next - 2)
        val sep = indexOf(part, "\r\n\r\n".toByteArray(), 0)
        if (sep >= 0) {
            Regex("name=\"([^\"]*)\"").find(String(part, 0, sep, Charsets.UTF_8))?.let {
                out[it.groupValues[1]] = part.copyOfRange(sep + 4, part.size)
            }
        }
        pos = next
    }
    return out
}

private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
    outer@ for (i in from..a.size - b.size) {
        for (j in b.indices) if (a[i + j] != b[j]) continue@outer
        return i
    }
    return -1
}
