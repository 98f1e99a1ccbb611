// The backend stand-in's in-memory state (see StubServer.kt): the records the app's calls read and
// change, the seed data, and the work the routes share (filters, views, exports, orders).
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.poi.util.Units
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal fun now() = System.currentTimeMillis()

internal class User(val securityId: String, val userId: String, var phone: String) {
    val code = "S$userId"
    val userType = "S"
    var nickName: String? = "学生" + phone.takeLast(4)
    var realName: String? = null
    var imageKey: String? = null
    var sex: String? = null
    var grade = 0
    var clazz: String? = null
    var school: String? = null
    var cityCode: String? = null
    var latitude = 0.0
    var longitude = 0.0
    var villageName: String? = null
    var communityName: String? = null
    var address: String? = null
    var securityHmId: String? = null

    /** Sets the profile fields that [get] names (the query or body of a profile call). */
    fun update(get: (String) -> String?) {
        get("nickName")?.let { nickName = it }
        (get("realName") ?: get("studentName"))?.let { realName = it }
        (get("sex") ?: get("studentSex"))?.let { sex = it }
        get("grade")?.toIntOrNull()?.let { grade = it }
        get("clazz")?.let { clazz = it }
        get("school")?.let { school = it }
        get("imageKey")?.let { imageKey = it }
        get("cityCode")?.let { cityCode = it }
        get("latitude")?.toDoubleOrNull()?.let { latitude = it }
        get("longitude")?.toDoubleOrNull()?.let { longitude = it }
        get("villageName")?.let { villageName = it }
        get("communityName")?.let { communityName = it }
        get("address")?.let { address = it }
    }
}

internal class Subject(val subjectId: String, val owner: String, var subjectName: String, val subjectCode: String, var subjectIcon: String) {
    var problemCount = 0
}

internal class Problem(val securityId: String, val owner: String, var fileKey: String, var orgProblemId: String?) {
    val createTime = now()
    var lastUpdateTime = createTime
    var subjectId = "0"
    var grade = 0
    var mastery = 0
    var difficulty = 0
    var wrongCause: String? = null
    var remark: String? = null
    var questionNum = 0
    var wrongNum = 0
    var knowledgeIds = listOf<String>()
    var splitCount = 0
    var commentNums = 0
}

/** A comment: the student's own (userType P, read), or another side's (a teacher's, a parent's, an AI helper's; unread). */
internal class Comment(val securityId: String, val problemId: String, val owner: String, val nickName: String?, val imageKey: String?,
                       val userType: String = "P", val hasRead: Int = 1) {
    val createTime = now()
    var commentSource: String? = null
    var question: String? = null
    var answer: String? = null
    var hint: String? = null
    var content: String? = null
    var mp3FileKey: String? = null
    var duration: String? = null
    var photoFileKeys: String? = null
    var isLike: String? = null
}

internal class Export(
    val securityId: String, val owner: String, val name: String, val subjectId: String?, val subjectValue: String?,
    val problemIds: List<String>, val params: String, val beginDate: String?, val endDate: String?
) {
    val num = problemIds.size
    val userType = "P"
    val createTime = now()
    var expStatus = 1
    var pdfKey: String? = null
    var docKey: String? = null
}

/** A feed entry: 20 a device unbound, 30 another side's comment on a problem, 50 an export made, 60 a headmaster's approval. */
internal class Dynamic(val securityBizId: String, val owner: String, val dynamicType: String, val dynamicContent: String, val producerUserInfo: Map<String, String?>,
                       val producerUserType: String = "P", val securitySubBizId: String = securityBizId, val problemPicUrl: String? = null) {
    val createTime = now()
    val producerUserIsAi = "0"
    var read = false
}

internal class PointDetail(val owner: String, val description: String, val point: String) {
    val createTime = now()
    val pointType = "1"
}

internal class Address(val deliveryAddressId: String, val owner: String) {
    var isDefault = 0
    var receiverProvince: String? = null
    var receiverAddress: String? = null
    var receiverName: String? = null
    var receiverPhone: String? = null
}

/** An order; nothing here can confirm a WeChat payment, so payTime stays 0 and status UNPAID. */
internal class Order(val securityId: String, val owner: String, val comboCode: String, val comboName: String, val totalAmount: Double) {
    val createTime = now()
    val payTime = 0L
    val status = "UNPAID"
}

internal class Apply(val securityId: String, val applyUserId: String, val applyType: String, val securityHandlerId: String) {
    val createTime = now()
    var status = "AUDITING"
}

internal class Device(val derver: String) {
    val deviceNo = derver
    val bindTime = now()
    var qbMatchConfig = 1
    var xuebjOnOff = 1
    var xiaoyOnOff = 1
    var xuersiOnOff = 1

    /** Whether the AI helper that operateQuestionBankConfig's [operateType] (2, 3, 4) switches is on. */
    fun helperOn(operateType: Int) = when (operateType) { 2 -> xuebjOnOff; 3 -> xiaoyOnOff; 4 -> xuersiOnOff; else -> 0 } == 1
}

internal class ComboDetail(val itemCode: Int, val capacity: Int) {
    val totalCapacity = capacity
    val useCapacity = 0
    val extCapacity = 0
}

/** A user's combo: the trial one each student gets, activated (status 10) by binding a device. */
internal class UserCombo(val parentDeviceComboId: String, val owner: String, val comboCode: String, val comboName: String,
                         val comboCategory: String, private val days: Int, val comboDetails: List<ComboDetail>) {
    var comboStatus = -1
    var startTime = 0L
    var endTime = 0L
    val totalCapacity = comboDetails.firstOrNull { it.itemCode == 1 }?.totalCapacity ?: 0
    val useCapacity = 0
    var settleDate: String? = null

    fun activate() {
        comboStatus = 10
        startTime = now()
        endTime = startTime + days * 86_400_000L
    }

    /** Expires a lapsed combo; for an active one, returns its next monthly settle date (ms), at most its end. */
    fun refresh(): Long? {
        if (comboStatus == 10 && endTime < now()) comboStatus = 20
        if (comboStatus != 10) return null
        var t = Instant.ofEpochMilli(startTime).atZone(ZoneId.systemDefault())
        while (t.toInstant().toEpochMilli() <= now()) t = t.plusMonths(1)
        val next = minOf(t.toInstant().toEpochMilli(), endTime)
        settleDate = Instant.ofEpochMilli(next).atZone(ZoneId.systemDefault()).toLocalDate().toString()
        return next
    }
}

/** The filters of the problem lists (getProblemHomePage, searchProblemPage). */
internal class Filter(
    val subjectId: String?, val grade: String? = null, val begin: String? = null, val end: String? = null,
    val mastery: List<String> = emptyList(), val difficulty: List<String> = emptyList(), val wrongCause: List<String> = emptyList(),
    val remark: String? = null, val knowledgeIds: List<String> = emptyList()
)

/** Wrong-cause labels the filter screens send, to the codes problems keep. */
internal val WRONG_CAUSES = mapOf(
    "概念模糊" to "UNDEFINED_CONCEPT", "思路错误" to "WRONG_IDEA", "运算错误" to "OPERATIONAL_ERROR", "审题错误" to "THE_TOPIC_ERROR",
    "粗心大意" to "CARELESS", "不会答" to "NO_ANSWER", "知识点未掌握" to "NO_MASTER", "自定义原因" to "OTHER"
)

internal val seed: JsonObject by lazy {
    InputStreamReader(StubServer::class.java.getResourceAsStream("/server/seed.json")!!, Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
}

internal fun seedList(name: String): List<JsonObject> = seed.getAsJsonArray(name).map { it.asJsonObject }

internal fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

/** Knowledge point id to name, over every subject's tree. */
internal val knowledgeNames: Map<String, String> by lazy {
    HashMap<String, String>().also { m -> seed.getAsJsonObject("knowledge").entrySet().forEach { collect(it.value.asJsonArray, m) } }
}

private fun collect(nodes: JsonArray?, m: MutableMap<String, String>) {
    nodes?.map { it.asJsonObject }?.forEach {
        m[it.str("id")] = it.str("knowledgeName")
        collect(it.getAsJsonArray("children"), m)
    }
}

/** The nodes that [keep] accepts, with all their children, and the ancestors of such nodes. */
internal fun prune(nodes: JsonArray, keep: (JsonObject) -> Boolean): JsonArray {
    val out = JsonArray()
    nodes.map { it.asJsonObject }.forEach { n ->
        if (keep(n)) out.add(n)
        else {
            val kids = prune(n.getAsJsonArray("children") ?: JsonArray(), keep)
            if (kids.size() > 0) out.add(n.deepCopy().apply { add("children", kids) })
        }
    }
    return out
}

/** Epoch ms of "yyyy-MM-dd" (start, or end of the day) or "yyyy-MM-dd HH:mm:ss"; null when blank. */
internal fun parseTime(s: String?, endOfDay: Boolean): Long? {
    if (s.isNullOrBlank()) return null
    val zone = ZoneId.systemDefault()
    return try {
        if (s.trim().length > 10) LocalDateTime.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(zone).toInstant().toEpochMilli()
        else LocalDate.parse(s.trim()).plusDays(if (endOfDay) 1 else 0).atStartOfDay(zone).toInstant().toEpochMilli() - (if (endOfDay) 1 else 0)
    } catch (e: Exception) {
        fail("日期格式不正确")
    }
}

/** Metres between two points, or null when the request has no position. */
internal fun distance(lat: String?, lon: String?, o: JsonObject): Double? {
    val la = lat?.toDoubleOrNull() ?: return null
    val lo = lon?.toDoubleOrNull() ?: return null
    if (la == 0.0 && lo == 0.0) return null
    val la2 = o.get("latitude").asDouble
    val lo2 = o.get("longitude").asDouble
    val h = sin(Math.toRadians(la2 - la) / 2).pow(2) + cos(Math.toRadians(la)) * cos(Math.toRadians(la2)) * sin(Math.toRadians(lo2 - lo) / 2).pow(2)
    return 2 * 6_371_000 * asin(sqrt(h))
}

@Volatile
internal var db = Store()

private val exporter = Executors.newSingleThreadExecutor { Thread(it, "stub-export").apply { isDaemon = true } }

private const val ACCESS_ID = "stand-in-access-id"
private const val MAX_UPLOAD = 20 * 1024 * 1024

internal class Store {
    private var lastId = 100000L
    private val secret = UUID.randomUUID().toString()
    val smsCodes = HashMap<String, String>()
    val tokens = HashMap<String, String>()
    val users = LinkedHashMap<String, User>()
    val files = HashMap<String, ByteArray>()
    val subjects = mutableListOf<Subject>()
    val problems = LinkedHashMap<String, Problem>()
    val comments = mutableListOf<Comment>()
    val exports = LinkedHashMap<String, Export>()
    val dynamics = mutableListOf<Dynamic>()
    val points = mutableListOf<PointDetail>()
    val addresses = mutableListOf<Address>()
    val orders = mutableListOf<Order>()
    val applies = mutableListOf<Apply>()
    val devices = HashMap<String, Device>()
    val combos = mutableListOf<UserCombo>()

    /** The newest version of each app, by appCode. */
    val versions = HashMap<String, JsonObject>()

    init {
        seed.getAsJsonObject("versions").entrySet().forEach { (code, v) -> publish(code, v.asJsonObject) }
        // a plain placeholder picture of each shop item, in a colour of its own
        seedList("items").forEach {
            val img = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
            img.setRGB(0, 0, 240, 240, IntArray(240 * 240) { _ -> it.str("itemId").hashCode() and 0xFFFFFF }, 0, 240)
            files[it.str("picUrls")] = ByteArrayOutputStream().also { out -> ImageIO.write(img, "png", out) }.toByteArray()
        }
    }

    fun id() = (++lastId).toString()

    /** Makes [v] the newest version of app [code], with its APK file at its fileKey, so that its download works. */
    fun publish(code: String, v: JsonObject) {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry("README.txt")); it.write("$code ${v.str("versionName")}".toByteArray()) }
        files[v.str("fileKey")] = out.toByteArray()
        versions[code] = v
    }

    fun userByPhone(phone: String?) = users.values.firstOrNull { it.phone == phone }

    fun checkCode(phone: String, code: String?) {
        if (code.isNullOrEmpty() || smsCodes[phone] != code) fail("验证码错误")
        smsCodes.remove(phone)
    }

    fun register(phone: String): User {
        val u = User(id(), id(), phone)
        users[u.securityId] = u
        seedList("subjects").forEach {
            subjects += Subject(it.str("subjectId").ifEmpty { id() }, u.securityId, it.str("subjectName"), it.str("subjectCode"), it.str("subjectIcon"))
        }
        val t = seed.getAsJsonObject("trialCombo")
        combos += UserCombo(id(), u.securityId, t.str("comboCode"), t.str("comboName"), t.str("comboCategory"), t.get("days").asInt,
            t.getAsJsonArray("comboDetails").map { ComboDetail(it.asJsonObject.get("itemCode").asInt, it.asJsonObject.get("capacity").asInt) })
        return u
    }

    fun login(u: User): Map<String, Any?> {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = u.securityId
        val info = mapOf("securityId" to u.securityId, "realId" to u.securityId, "parentId" to u.securityId, "userId" to u.userId,
            "code" to u.code, "phone" to u.phone, "nickName" to u.nickName, "userType" to u.userType)
        return mapOf("token" to token, "userInfo" to info)
    }

    /** Deletes an account with everything it owns (authWritenOff). */
    fun remove(u: User) {
        val id = u.securityId
        users.remove(id)
        tokens.values.removeAll { it == id }
        subjects.removeAll { it.owner == id }
        problems.values.removeAll { it.owner == id }
        comments.removeAll { it.owner == id || it.problemId !in problems }
        exports.values.removeAll { it.owner == id }
        dynamics.removeAll { it.owner == id }
        points.removeAll { it.owner == id }
        addresses.removeAll { it.owner == id }
        orders.removeAll { it.owner == id }
        applies.removeAll { it.applyUserId == id }
        combos.removeAll { it.owner == id }
        devices.remove(id)
    }

    fun ossToken(): Map<String, Any?> {
        val expiration = Instant.now().plusSeconds(3600).toString()
        val policy = Base64.getEncoder().encodeToString(
            gson.toJson(mapOf("expiration" to expiration, "conditions" to listOf(listOf("content-length-range", 0, MAX_UPLOAD)))).toByteArray())
        return mapOf("accessid" to ACCESS_ID, "policy" to policy, "signature" to sign(policy), "expire" to expiration)
    }

    private fun sign(policy: String): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA1")) }
        return Base64.getEncoder().encodeToString(mac.doFinal(policy.toByteArray()))
    }

    /** Why an upload is refused, or null when its credentials check out. */
    fun checkUpload(accessId: String?, policy: String?, signature: String?, size: Int): String? {
        if (accessId != ACCESS_ID) return "InvalidAccessKeyId"
        if (policy == null || signature != sign(policy)) return "SignatureDoesNotMatch"
        val p = JsonParser.parseString(String(Base64.getDecoder().decode(policy))).asJsonObject
        if (Instant.parse(p.str("expiration")).isBefore(Instant.now())) return "Policy expired"
        val range = p.getAsJsonArray("conditions").map { it.asJsonArray }.firstOrNull { it[0].asString == "content-length-range" }
        // Only the upper bound of content-length-range is checked here. A storage service's POST
        // policy check also refuses a body smaller than the lower bound. That bound is 0 in the
        // policy that ossToken makes, so the difference refuses nothing here.
        if (range != null && size > range[2].asInt) return "EntityTooLarge"
        return null
    }

    fun subjectsOf(u: User) = subjects.filter { it.owner == u.securityId }

    fun problem(u: User, id: String?) = problems[id]?.takeIf { it.owner == u.securityId } ?: fail("错难题不存在")

    /** The user's problems that pass [f], newest first. */
    fun problemsOf(u: User, f: Filter): List<Problem> {
        val from = parseTime(f.begin, false)
        val to = parseTime(f.end, true)
        val causes = f.wrongCause.map { WRONG_CAUSES[it] ?: it }
        return problems.values.filter { p ->
            p.owner == u.securityId && when (f.subjectId) {
                null, "" -> true
                "0" -> p.subjectId == "0" && p.orgProblemId == null
                "99" -> p.splitCount > 0
                "-1" -> p.subjectId != "0"
                else -> p.subjectId == f.subjectId
            } && (f.grade.isNullOrEmpty() || p.grade.toString() == f.grade) &&
                (from == null || p.createTime >= from) && (to == null || p.createTime <= to) &&
                (f.mastery.isEmpty() || p.mastery.toString() in f.mastery) &&
                (f.difficulty.isEmpty() || p.difficulty.toString() in f.difficulty) &&
                (causes.isEmpty() || p.wrongCause in causes) &&
                (f.remark.isNullOrEmpty() || p.remark?.contains(f.remark) == true) &&
                (f.knowledgeIds.isEmpty() || p.knowledgeIds.any { it in f.knowledgeIds })
        }.sortedByDescending { it.securityId.toLong() }
    }

    /** A problem as the lists and the detail page read it (CommonParseBean / FeedbackDetailBean). */
    fun view(p: Problem): Map<String, Any?> {
        val s = subjects.firstOrNull { it.owner == p.owner && it.subjectId == p.subjectId }
        val u = users[p.owner]
        return linkedMapOf(
            "securityId" to p.securityId, "id" to p.securityId, "fileKey" to p.fileKey,
            "createTime" to p.createTime, "lastUpdateTime" to p.lastUpdateTime,
            "subjectId" to p.subjectId, "securitySubjectId" to p.subjectId, "subjectName" to s?.subjectName, "subjectCode" to s?.subjectCode,
            "grade" to p.grade, "mastery" to p.mastery, "difficulty" to p.difficulty, "wrongCause" to p.wrongCause.orEmpty(), "remark" to p.remark,
            "questionNum" to p.questionNum, "wrongNum" to p.wrongNum, "commentNums" to p.commentNums, "problemType" to "0",
            "securityOrgProblemId" to p.orgProblemId, "splitCount" to p.splitCount,
            "subProblems" to problems.values.filter { it.orgProblemId == p.securityId }
                .map { mapOf("securityId" to it.securityId, "fileKey" to it.fileKey, "createTime" to it.createTime) },
            "knowledgeList" to p.knowledgeIds.map {
                mapOf("securityKnowledgeId" to it, "knowledgeId" to it, "securityId" to it, "securityProblemId" to p.securityId, "knowledgeName" to knowledgeNames[it])
            },
            "parentUserInfo" to mapOf("nikeName" to u?.nickName, "userAvatar" to u?.imageKey)
        )
    }

    /** Adds [c] to the comments of [p]. */
    fun add(p: Problem, c: Comment): Comment {
        comments += c
        p.commentNums++
        p.lastUpdateTime = c.createTime
        return c
    }

    /**
     * One answer to [p] from each AI helper that its owner's device has switched on: the question bank's item for
     * the problem's subject, or no question when there is none (the app then shows its own notice). With answer
     * mode 2 (reasoning only) the answer is left out.
     */
    fun aiAnswers(p: Problem) {
        val d = devices[p.owner] ?: return
        val code = subjects.firstOrNull { it.owner == p.owner && it.subjectId == p.subjectId }?.subjectCode
        val item = code?.let { seed.getAsJsonObject("questionBank").getAsJsonObject(it) }
        seedList("aiHelpers").filter { d.helperOn(it.get("operateType").asInt) }.forEach { h ->
            add(p, Comment(id(), p.securityId, "AI" + h.str("commentSource"), h.str("nickName"), h.str("imageKey"), "T", 0).apply {
                commentSource = h.str("commentSource")
                question = item?.str("question")
                answer = item?.str("answer")?.takeIf { d.qbMatchConfig == 1 }
                hint = item?.str("hint")
            })
        }
    }

    fun deleteProblem(p: Problem) {
        problems.remove(p.securityId)
        comments.removeAll { it.problemId == p.securityId }
        p.orgProblemId?.let { problems[it] }?.let { it.splitCount-- }
        problems.values.filter { it.orgProblemId == p.securityId }.forEach { it.orgProblemId = null }
    }

    fun award(u: User, action: String) {
        val rule = seedList("pointRules").firstOrNull { it.str("action") == action } ?: return
        points += PointDetail(u.securityId, rule.str("description"), rule.str("point"))
    }

    fun totalPoints(u: User) = points.filter { it.owner == u.securityId }.sumOf { it.point.toInt() }

    fun bind(u: User, deviceNo: String?): Device {
        if (deviceNo.isNullOrBlank()) fail("设备号不能为空")
        val holder = devices.entries.firstOrNull { it.value.derver == deviceNo }?.key
        if (holder != null && holder != u.securityId) fail("该晓方块已被其他账号绑定")
        val d = Device(deviceNo)
        devices[u.securityId] = d
        combos.filter { it.owner == u.securityId && it.comboStatus == -1 }.forEach { it.activate() }
        return d
    }

    fun combosOf(u: User, category: String?) =
        combos.filter { it.owner == u.securityId && (category.isNullOrEmpty() || it.comboCategory == category) }.onEach { it.refresh() }

    /** Records an unpaid order and answers the parameters of a WeChat PayReq for it. */
    fun order(u: User, code: String, name: String, amount: Double): Map<String, String> {
        val o = Order(id(), u.securityId, code, name, amount)
        orders += o
        val pay = seed.getAsJsonObject("wxPay")
        // The prepayid is built here from "wx" plus the order id. WeChat Pay hands out a prepay id
        // only from its own unified-order call, so this one is not an id that WeChat Pay issued.
        val p = sortedMapOf("appid" to pay.str("appid"), "partnerid" to pay.str("partnerid"), "prepayid" to "wx${o.securityId}",
            "package" to "Sign=WXPay", "noncestr" to UUID.randomUUID().toString().replace("-", "").take(16), "timestamp" to (now() / 1000).toString())
        p["sign"] = md5hex(p.entries.joinToString("&") { "${it.key}=${it.value}" } + "&key=" + pay.str("key")).uppercase()
        p["signtype"] = "MD5"
        p["securityId"] = o.securityId
        return p
    }

    /**
     * Makes the export's PDF and Word files in the background; expStatus 3 when done, 2 when it fails. With a [share]
     * link (to which a problem's id is added: the link that ProblemDetailActivity shares) each problem's PDF page has
     * a QR code of its link.
     */
    fun makeDocuments(e: Export, share: String?) {
        val images = e.problemIds.mapNotNull { id -> problems[id]?.let { p -> files[p.fileKey] }?.let { it to share?.plus(id) } }
        exporter.execute {
            val docs = try {
                val decoded = images.map { (ImageIO.read(ByteArrayInputStream(it.first)) ?: error("not an image")) to it.second }
                require(decoded.isNotEmpty()) { "no images" }
                pdf(decoded) to docx(e.name, decoded.map { it.first })
            } catch (x: Exception) {
                log.warning("export ${e.securityId} failed: $x")
                null
            }
            synchronized(this) {
                if (docs == null) e.expStatus = 2
                else {
                    e.pdfKey = "export/${e.securityId}.pdf"
                    e.docKey = "export/${e.securityId}.docx"
                    files[e.pdfKey!!] = docs.first
                    files[e.docKey!!] = docs.second
                    e.expStatus = 3
                    val u = users[e.owner]
                    dynamics += Dynamic(e.securityId, e.owner, "50", "<p>文档《${e.name}》已生成，共${e.num}道错难题</p>",
                        mapOf("nikeName" to u?.nickName, "userAvatar" to u?.imageKey))
                }
            }
        }
    }
}

private const val QR_SIZE = 100f

/** One page per problem picture, with a QR code of its link (when there is one) at the bottom right. */
private fun pdf(pages: List<Pair<BufferedImage, String?>>): ByteArray = PDDocument().use { doc ->
    for ((img, link) in pages) {
        val page = PDPage(PDRectangle.A4)
        doc.addPage(page)
        val box = page.mediaBox
        val room = if (link == null) 0f else QR_SIZE + 12
        val scale = minOf((box.width - 72) / img.width, (box.height - 72 - room) / img.height, 1f)
        PDPageContentStream(doc, page).use {
            it.drawImage(LosslessFactory.createFromImage(doc, img), 36f, box.height - 36 - img.height * scale, img.width * scale, img.height * scale)
            if (link != null) it.drawImage(LosslessFactory.createFromImage(doc, qrCode(link)), box.width - 36 - QR_SIZE, 36f, QR_SIZE, QR_SIZE)
        }
    }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}

/** A QR code of [text], black on white with its quiet zone. */
private fun qrCode(text: String): BufferedImage {
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
    return BufferedImage(m.width, m.height, BufferedImage.TYPE_BYTE_BINARY).apply {
        for (x in 0 until m.width) for (y in 0 until m.height) setRGB(x, y, if (m[x, y]) 0xFF000000.toInt() else -1)
    }
}

private fun docx(title: String, images: List<BufferedImage>): ByteArray = XWPFDocument().use { doc ->
    doc.createParagraph().createRun().apply {
        setText(title)
        isBold = true
    }
    images.forEachIndexed { i, img ->
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        val scale = minOf(450.0 / img.width, 1.0)
        doc.createParagraph().createRun().addPicture(ByteArrayInputStream(png), XWPFDocument.PICTURE_TYPE_PNG, "problem$i.png",
            Units.toEMU(img.width * scale), Units.toEMU(img.height * scale))
    }
    ByteArrayOutputStream().also { doc.write(it) }.toByteArray()
}
