// Backend stand-in (see StubServer.kt): device binding; feed and points; headmasters and teachers;
// combos and WeChat payment; shop, orders, addresses.
package server

import com.google.gson.JsonObject
import kotlin.math.abs

private fun Req.device() = db.devices[me.securityId] ?: fail("未绑定晓方块")

internal fun headmaster(id: String?) = seedList("headmasters").firstOrNull { it.str("securityHmId") == id } ?: fail("校长不存在")

internal fun teacher(id: String?) = seedList("teachers").firstOrNull { it.str("securityId") == id } ?: fail("老师不存在")

private fun JsonObject.teachesFor(hmId: String) = getAsJsonArray("hmIds").any { it.asString == hmId }

/** A copy of a seed row with its distance (m) from the given position, when there is one. */
private fun JsonObject.at(lat: String?, lon: String?) = deepCopy().also { o -> distance(lat, lon, this)?.let { o.addProperty("distance", it) } }

/** A headmaster row with its counts of teachers and bound students. */
private fun JsonObject.counted() = also {
    val id = str("securityHmId")
    addProperty("teacherNum", seedList("teachers").count { t -> t.teachesFor(id) })
    addProperty("stuNum", db.users.values.count { u -> u.securityHmId == id })
}

private fun List<JsonObject>.nearestFirst() = sortedBy { it.get("distance")?.asDouble ?: 0.0 }

private fun JsonObject.matches(k: String, v: String?) = v.isNullOrEmpty() || str(k) == v

private fun combo(code: String?) = seedList("combos").firstOrNull { it.str("comboCode") == code } ?: fail("套餐不存在")

/** comboRecharge (comboType 1) and capacityRecharge (comboType 2): an unpaid order for the SKU. */
private fun Req.recharge(comboType: String): Map<String, String> {
    val skuId = q("comboItemSkuId") ?: fail("请选择套餐")
    for (c in seedList("combos").filter { it.str("comboType") == comboType }) {
        val sku = c.getAsJsonArray("skuList").map { it.asJsonObject }.firstOrNull { it.str("comboSkuId") == skuId } ?: continue
        if (int("totalAmount") != sku.get("totalAmount").asDouble.toInt()) fail("订单金额不正确")
        return db.order(me, c.str("comboCode"), c.str("comboName"), sku.get("totalAmount").asDouble)
            .also { log.info("Unpaid order ${it["securityId"]} of ${me.securityId}: ${c.str("comboCode")} SKU $skuId") }
    }
    fail("套餐不存在")
}

private fun notice(type: Int, text: String) = mapOf("notifyType" to type, "notifyContent" to text)

internal fun serviceRoutes() {
    // device binding ------------------------------------------------------------------------------
    route("GET", "api/problem/parentBindDerver/{}") { if (db.devices[me.securityId] != null) "1" else "0" }
    // the device number is the QR text's deviceNo (or sn) parameter, else its last path segment
    route("POST", "ctq/getQRDeviceInfo") {
        val text = b("qrcodeUrl")?.trim().orEmpty()
        val no = Regex("[?&](?:deviceNo|sn)=([^&#]+)").find(text)?.groupValues?.get(1) ?: text.substringBefore('?').substringAfterLast('/')
        if (!no.matches(Regex("[A-Za-z0-9_-]+"))) fail("无法识别的二维码")
        mapOf("deviceNo" to no, "derver" to no)
    }
    route("POST", "ctqInner/bindCtq") { db.bind(me, q("derver")) }
    route("POST", "problem/device/bindParentDeviceNew") { db.bind(me, b("deviceNo")) }
    route("POST", "api/problem/unbindCtq") {
        val d = db.devices.remove(me.securityId) ?: fail("未绑定晓方块")
        db.dynamics += Dynamic(db.id(), me.securityId, "20", "<p>晓方块${d.derver}已解绑</p>", mapOf("nikeName" to me.nickName, "userAvatar" to me.imageKey))
        "SUCCESS"
    }
    route("GET", "api/problem/getProblemNewestById/{}") { device() }
    route("PUT", "api/problem/operateQuestionBankConfig/{}") {
        val d = device()
        val v = int("updateValue") ?: fail("参数错误")
        when (int("operateType")) {
            1 -> d.qbMatchConfig = v
            2 -> d.xuebjOnOff = v
            3 -> d.xiaoyOnOff = v
            4 -> d.xuersiOnOff = v
            else -> fail("参数错误")
        }
        true
    }

    // feed and points -----------------------------------------------------------------------------
    route("GET", "api/shell/searchDynamicCount") { db.dynamics.count { it.owner == me.securityId && !it.read } }
    // listing a page marks its rows read
    route("GET", "api/shell/searchDynamicList") {
        page(db.dynamics.filter { it.owner == me.securityId }.reversed(), int("pageNow"), int("pageSize")) { it.apply { read = true } }
    }
    route("GET", "api/problem/point/rules") { seedList("pointRules") }
    route("GET", "api/problem/point/details") {
        page(db.points.filter { it.owner == me.securityId }.reversed(), int("pageNow"), int("pageSize"))
    }
    // rankPercent: the share of the other students with fewer points
    route("GET", "api/problem/point/{}") {
        val total = db.totalPoints(me)
        val others = db.users.values.filter { it !== me }
        val percent = if (others.isEmpty()) 0 else others.count { db.totalPoints(it) < total } * 100 / others.size
        mapOf("totalPoint" to total.toString(), "rankPercent" to "$percent%")
    }

    // headmasters, teachers, bind applications ----------------------------------------------------
    route("GET", "api/user/headmasters/headmasters") {
        val like = q("likeName").orEmpty()
        val rows = seedList("headmasters").filter {
            (like.isEmpty() || listOf("nickName", "villageName", "keywords").any { k -> it.str(k).contains(like) }) && it.matches("cityCode", q("cityCode"))
        }.map { it.at(q("latitude"), q("longitude")).counted() }.nearestFirst()
        page(rows, int("pageNow"), int("pageSize"))
    }
    route("GET", "api/user/headmasters/getHeadmaster/{}") {
        headmaster(p(0)).at(me.latitude.toString(), me.longitude.toString()).counted()
    }
    route("POST", "api/apply/parent/bindHeadmaster") {
        val hmId = headmaster(q("handler")).str("securityHmId")
        if (me.securityHmId == hmId) fail("已绑定该校长")
        if (db.applies.any { it.applyUserId == me.securityId && it.status == "AUDITING" }) fail("已有待审核的申请")
        db.applies += Apply(db.id(), me.securityId, if (me.securityHmId == null) "PARENT_HM_BIND" else "APPLY_PARENT_HM_UPDATEBIND", hmId)
        "SUCCESS"
    }
    // the newest apply of the caller, or status NORMAL when there is none
    route("POST", "api/apply/newest") {
        db.applies.lastOrNull { it.applyUserId == me.securityId && (q("applyType").isNullOrEmpty() || it.applyType == q("applyType")) }
            ?: mapOf("status" to "NORMAL")
    }
    route("PUT", "api/apply/cancel/{}") {
        val a = db.applies.firstOrNull { it.securityId == p(0) && it.applyUserId == me.securityId } ?: fail("申请不存在")
        if (a.status != "AUDITING") fail("申请已处理")
        a.status = "CANCEL"
        "SUCCESS"
    }
    route("POST", "api/user/headmasters/searchTeachersByHmId") {
        val hmId = b("securityHmId") ?: fail("请先绑定校长")
        // the years codes of TeacherFilterActivity are ranges: 5年以下, 5〜10年, 10年以上
        val years = when (b("teacherYear")) { "0" -> 0 until 5; "5" -> 5 until 10; "10" -> 10..Int.MAX_VALUE; else -> null }
        // firstTime ("yyyy-MM-dd HH:mm:ss"): only the teachers who take a first lesson from that time or earlier
        val by = b("firstTime")
        val rows = seedList("teachers").filter {
            it.teachesFor(hmId) && it.matches("subject", b("subject")) && it.matches("sex", b("sex")) &&
                it.matches("teacherType", b("teacherType")) && it.matches("audition", b("audition")) &&
                (years == null || it.get("teachYear").asInt in years) && (by.isNullOrEmpty() || it.str("firstTime") <= by)
        }.map { it.at(b("latitude"), b("longitude")) }.nearestFirst()
        page(rows, b("pageNow")?.toIntOrNull(), b("pageSize")?.toIntOrNull())
    }
    route("GET", "api/user/teachers/otherInfo/{}") { teacher(p(0)).getAsJsonObject("otherInfo") }
    route("GET", "api/user/teachers/{}") { teacher(p(0)).at(me.latitude.toString(), me.longitude.toString()) }
    route("GET", "api/business/course/teacherCourse/{}") { teacher(p(0)).getAsJsonArray("courses") }
    route("GET", "api/business/course/getCoursePrice/{}") { teacher(p(0)).get("coursePrice").asDouble }
    route("GET", "api/wxshare/getQrCode") {
        val hmId = headmaster(q("userId")).str("securityHmId")
        mapOf("securityHmId" to hmId, "qrCode" to "selreto://headmaster?hmId=$hmId")
    }

    // combos and WeChat payment -------------------------------------------------------------------
    route("GET", "problem/device/combo/getParentDeviceComboList") { db.combosOf(me, q("comboCategory")) }
    route("GET", "problem/combo/getComboByCode") { combo(q("comboCode")) }
    route("GET", "problem/combo/getComboInfo4Basic") { combo("BASIC") }
    route("GET", "problem/combo/getComboItemByCategoryAndType") {
        seedList("combos").filter { it.matches("comboCategory", q("comboCategory")) && it.matches("comboType", q("comboType")) }
    }
    route("POST", "api/problem/combo/comboRecharge") { recharge("1") }
    route("POST", "api/problem/combo/capacityRecharge") { recharge("2") }
    // with comboCategory: the active combo of that category (with settleDate); without: the next settle date (ms) of the photo combo
    route("GET", "problem/device/combo/calcNextSettleDate") {
        val c = db.combosOf(me, q("comboCategory") ?: "1").firstOrNull { it.comboStatus == 10 }
        if (q("comboCategory") != null) c else c?.refresh()
    }
    route("GET", "problem/device/combo/getParentComboNotifyList/{}") {
        val list = mutableListOf<Map<String, Any>>()
        if (db.devices[me.securityId] == null) list += notice(3, "您还未绑定晓方块，绑定后即可激活套餐")
        if (me.securityHmId == null) list += notice(4, "您还未绑定微校校长，请先申请绑定")
        db.combosOf(me, null).filter { it.comboStatus == 10 }.flatMap { it.comboDetails }.filter { it.totalCapacity - it.useCapacity <= 30 }.forEach {
            list += if (it.itemCode == 1) notice(1, "您的拍照容量即将用尽，请及时扩容") else notice(2, "您的打印张数即将用尽，请及时扩印")
        }
        list
    }
    // purchase records: paid orders only
    route("GET", "problem/comboRecharge/getParentComboOrderList") {
        // Every Order keeps payTime fixed at 0 in this stub, so this filter drops every row and
        // the purchase list is always empty.
        val rows = db.orders.filter { it.owner == me.securityId && it.payTime > 0 && (q("comboCode").isNullOrEmpty() || it.comboCode == q("comboCode")) }
        page(rows.reversed(), int("pageNo"), int("pageSize"))
    }

    // shop, orders, delivery addresses ------------------------------------------------------------
    route("GET", "api/device/other/items") { seedList("items").map { it.deepCopy().apply { addProperty("picUrls", fileUrl(str("picUrls"))) } } }
    route("GET", "api/device/delivery/address/list") {
        db.addresses.filter { it.owner == me.securityId }.sortedByDescending { it.isDefault }
    }
    route("GET", "api/device/delivery/address/first") {
        db.addresses.filter { it.owner == me.securityId }.let { all -> all.firstOrNull { it.isDefault == 1 } ?: all.firstOrNull() }
    }
    // creates (no deliveryAddressId) or updates an address; a default one clears the others' flag
    route("POST", "api/device/delivery/address") {
        val name = b("receiverName")?.trim().orEmpty()
        val phone = b("receiverPhone")?.trim().orEmpty()
        val where = b("receiverAddress")?.trim().orEmpty()
        if (name.isEmpty() || phone.isEmpty() || where.isEmpty()) fail("请填写完整的收货信息")
        val a = b("deliveryAddressId")?.takeIf { it.isNotEmpty() }
            ?.let { id -> db.addresses.firstOrNull { it.deliveryAddressId == id && it.owner == me.securityId } ?: fail("地址不存在") }
            ?: Address(db.id(), me.securityId).also { db.addresses += it }
        a.receiverName = name
        a.receiverPhone = phone
        a.receiverAddress = where
        a.receiverProvince = b("receiverProvince")
        if (b("isDefault") == "true") db.addresses.filter { it.owner == me.securityId }.forEach { it.isDefault = 0 }
        a.isDefault = if (b("isDefault") == "true") 1 else 0
        a.deliveryAddressId
    }
    route("DELETE", "api/device/delivery/address/{}") {
        val a = db.addresses.firstOrNull { it.deliveryAddressId == p(0) && it.owner == me.securityId } ?: fail("地址不存在")
        db.addresses.remove(a)
        a.deliveryAddressId
    }
    // the total must be the sum of originPrice x itemCount, as BuyProductActivity computes it; where the order ships goes to the log
    route("POST", "api/device/order/createTradeOrder") {
        val a = db.addresses.firstOrNull { it.deliveryAddressId == b("deliveryAddressId") && it.owner == me.securityId } ?: fail("请选择收货地址")
        val details = body.getAsJsonArray("orderDetails")?.map { it.asJsonObject }.orEmpty().ifEmpty { fail("请选择商品") }
        val sum = details.sumOf { d ->
            val item = seedList("items").firstOrNull { it.str("itemId") == d.str("itemId") } ?: fail("商品不存在")
            item.get("originPrice").asDouble * (d.str("itemCount").toIntOrNull()?.takeIf { it > 0 } ?: fail("商品数量不正确"))
        }
        if (abs(sum - (b("totalAmount")?.toDoubleOrNull() ?: -1.0)) > 0.001) fail("订单金额不正确")
        val titles = details.joinToString("，") { d -> seedList("items").first { it.str("itemId") == d.str("itemId") }.str("title") }
        db.order(me, "ITEM", titles, sum).also { log.info("Order ${it["securityId"]} ships to ${a.receiverName} ${a.receiverPhone}, ${a.receiverProvince}${a.receiverAddress}: $titles") }
    }
}
