// Small working replacement for the app's backend server (not to be had here): see the class comment.
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * A small working stand-in for the app's backend: JSON over POST, every reply
 * BaseResponse{data, error (1 = ok), message}, all state in memory, seeded from
 * stubs/server-data.json. Runs in the app's JVM (tests, start) or alone through main.
 */
class ExhibitionServer private constructor(wantedPort: Int, private val dataFile: File?) {

    private class Fail(message: String) : Exception(message)

    private inner class Req(val body: JsonObject) {
        fun s(key: String): String {
            val e = body.get(key) ?: return ""
            return if (e.isJsonNull) "" else if (e.isJsonPrimitive) e.asString else e.toString()
        }
        fun me(): Rec = userByToken(s("uid")) ?: throw Fail(NO_USER)
        fun <T> page(list: List<T>): List<T> {
            val size = s("pagesize").toIntOrNull()?.takeIf { it > 0 } ?: 10
            val num = (s("num").toIntOrNull() ?: 1).coerceAtLeast(1)
            return list.drop((num - 1) * size).take(size)
        }
    }

    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", wantedPort), 0)
    val port: Int = http.address.port
    val baseUrl: String = "http://127.0.0.1:$port/"
    /** The file the update download serves (the url to hand to DownApkActivity). */
    val apkUrl: String = baseUrl + "download/exhibition.apk"
    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private val routes = LinkedHashMap<String, (Req) -> Any?>()
    private val uploadDir: File = Files.createTempDirectory("exhibition-upload").toFile()
    private val random = Random()

    // state, all reseeded by reset()
    private var seed: Map<String, Any?> = emptyMap()
    private var nextId = 10000
    private val codes = HashMap<String, String>()
    private val users = ArrayList<Rec>()
    private val remarks = ArrayList<Rec>()
    private val packages = ArrayList<Rec>()
    private val drawings = ArrayList<Rec>()
    private val shares = ArrayList<Rec>()
    private val demands = ArrayList<Rec>()
    private val participants = ArrayList<Rec>()
    private val follows = ArrayList<Rec>()
    private val orders = ArrayList<Rec>()
    private val records = ArrayList<Rec>()
    private val messages = ArrayList<Rec>()
    private val feedback = ArrayList<Rec>()
    private val mails = ArrayList<Rec>()

    init {
        reset()
        accounts(); catalogue(); follows(); orderRoutes(); wallet(); messages()
        http.createContext("/") { ex -> handle(ex) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "exhibition-server").apply { isDaemon = true } }
        // started from a daemon thread so that its dispatcher thread is a daemon too and the JVM can end
        Thread { http.start() }.apply { isDaemon = true; start(); join() }
        log("listening on $baseUrl")
    }

    // ---------------------------------------------------------------- API for tests

    /** The last verify code sent to [phone] for [type] (0 register, 1 password, 3 phone, 4 card, 6 login). */
    fun lastCode(phone: String, type: String): String? = synchronized(lock) { codes["$phone|$type"] }

    /** A copy of the account with this phone, or null. Keys as in the data file plus token, balance, bank... */
    fun user(phone: String): Map<String, Any?>? = synchronized(lock) { users.find { it.s("phone") == phone }?.let { HashMap(it) } }

    fun token(phone: String): String? = user(phone)?.get("token")?.toString()

    fun balance(phone: String): String = user(phone)?.get("balance")?.toString() ?: "0.00"

    fun orders(): List<Map<String, Any?>> = synchronized(lock) { orders.map { HashMap(it) } }

    fun messagesOf(phone: String): List<Map<String, Any?>> = synchronized(lock) {
        val u = users.find { it.s("phone") == phone }
        messages.filter { it.s("uid") == u?.s("id") }.map { HashMap(it) }
    }

    /** What the payment provider would report after a real payment: the order becomes paid (status 1). */
    fun confirmPayment(oid: String) = synchronized(lock) {
        val o = orders.find { it.s("id") == oid } ?: throw IllegalArgumentException("unknown order $oid")
        // Only this test call marks an order paid. No payment provider ever notifies this server,
        // so an order stays at status 0 until a test calls confirmPayment.
        o["status"] = "1"
        message(o.s("user2id"), "订单已支付", "订单${o.s("ordernumber")}已支付，请尽快处理。")
    }

    /** The saved file behind an upload's baseUrl or showUrl. */
    fun uploadedFile(url: String): File? = File(uploadDir, url.substringAfterLast('/')).takeIf { it.isFile }

    /** Drops all state and loads the data file again. */
    fun reset() = synchronized(lock) {
        codes.clear()
        listOf(users, remarks, packages, drawings, shares, demands, participants, follows, orders, records, messages, feedback, mails)
            .forEach { it.clear() }
        nextId = 10000
        val text = (dataFile ?: dataFileLocation())?.readText(Charsets.UTF_8)
            ?: ExhibitionServer::class.java.getResourceAsStream("/server-data.json")?.reader(Charsets.UTF_8)?.readText()
            ?: throw IllegalStateException("server-data.json not found (set -Dexhibition.server.data)")
        @Suppress("UNCHECKED_CAST")
        seed = Gson().fromJson(text, Map::class.java) as Map<String, Any?>
        fun load(key: String, into: MutableList<Rec>) = seedList(key).forEach { into.add(LinkedHashMap(it)) }
        load("users", users); load("remarks", remarks); load("packages", packages); load("drawings", drawings)
        load("shares", shares); load("demands", demands)
        users.forEach { u ->
            u.getOrPut("token") { UUID.randomUUID().toString().replace("-", "") }
            listOf("type", "typetwo", "sex", "address", "userinfo", "zheaderpic", "identity", "renzhengstatus",
                "iscompany", "realname", "idcode", "zcompany", "zaddress").forEach { k -> u.getOrPut(k) { "" } }
            u["balance"] = money(u.s("balance").toDoubleOrNull() ?: 0.0)
        }
        users.forEach { if (it.s("type") != "0" && it.s("kefu") != "1") message(it.s("id"), "欢迎使用", "欢迎来到展览服务平台。") }
        demands.forEach { d -> suppliers(d.s("ztwotype")).forEach { message(it.s("id"), "新的需求", "有新的需求：${d.s("zname")}", "1", d.s("zid")) } }
    }

    fun stop() {
        http.stop(0)
        log("stopped")
    }

    // ---------------------------------------------------------------- accounts

    private fun accounts() {
        on("user/send-code") { r ->
            val phone = r.s("phone"); val type = r.s("type")
            if (!phone.matches(Regex("1\\d{10}"))) throw Fail("手机号格式不正确")
            val known = users.any { it.s("phone") == phone }
            when (type) {
                "0" -> if (known) throw Fail("该手机号已注册")
                "1", "6" -> if (!known) throw Fail("该手机号未注册")
                "3" -> if (known) throw Fail("该手机号已被绑定")
                "4" -> r.me()
                else -> throw Fail("验证码类型错误")
            }
            val code = (100000 + random.nextInt(900000)).toString()
            codes["$phone|$type"] = code
            // Nothing is sent to the phone. The code is only printed here and kept in codes, where
            // lastCode and useCode read it.
            log("verify code for $phone (type $type): $code")
        }
        on("user/reg") { r ->
            val phone = r.s("phone")
            checkPassword(r.s("pwd"), r.s("repwd"))
            if (users.any { it.s("phone") == phone }) throw Fail("该手机号已注册")
            useCode(phone, "0", r.s("code"))
            val u = newUser(); u["phone"] = phone; u["pwd"] = r.s("pwd"); u["Zuser"] = "用户" + phone.takeLast(4)
            loginData(u)
        }
        on("user/login") { r ->
            val u = users.find { it.s("phone") == r.s("username") && it.s("kefu") != "1" } ?: throw Fail("该手机号未注册")
            when (r.s("type")) {
                "2" -> if (r.s("password").isEmpty() || r.s("password") != u.s("pwd")) throw Fail("密码错误")
                "6" -> useCode(u.s("phone"), "6", r.s("code"))
                else -> throw Fail("登录方式错误")
            }
            loginData(u)
        }
        act("user/update-pwd") { r ->
            val u = users.find { it.s("phone") == r.s("phone") } ?: throw Fail("该手机号未注册")
            checkPassword(r.s("pwd"), r.s("repwd"))
            useCode(u.s("phone"), "1", r.s("code"))
            u["pwd"] = r.s("pwd")
        }
        on("user/q-login") { r -> thirdParty(r, "userqq") }
        on("user/wx-login") { r -> thirdParty(r, "userweixin") }
        on("user/get-user-info") { r -> loginData(r.me()) }
        on("user/get-user-id") { r -> r.me().let { mapOf("zcode" to it.s("idcode"), "zname" to it.s("realname")) } }
        on("user/get-rong-msg") { r ->
            val u = userById(r.s("uid")) ?: userByToken(r.s("uid")) ?: throw Fail(NO_USER)
            mapOf("zheaderpic" to full(u.s("zheaderpic")), "zusername" to u.s("Zuser"))
        }
        on("user/user-msg") { r ->
            val u = userById(r.s("uid")) ?: throw Fail(NO_USER)
            if (u.s("type") != "2" && u.s("type") != "3") throw Fail("普通用户暂无主页信息")
            mapOf("zheaderpic" to full(u.s("zheaderpic")), "zheaderpic1" to full(u.s("zheaderpic")), "name" to u.s("Zuser"),
                "zusername" to u.s("Zuser"), "sex" to u.s("sex"), "type" to u.s("type"), "typetwo" to u.s("typetwo"),
                "userinfo" to u.s("userinfo"), "introduction" to u.s("introduction"), "zcompany" to u.s("zcompany"),
                "zaddress" to u.s("zaddress"),
                "serList" to u.l("services").mapNotNull { label(it) }.map { mapOf("bid" to it.s("bid"), "zname" to it.s("zname")) },
                "demand" to demands.filter { it.s("uid") == u.s("id") && it.s("deleted") != "1" }.reversed().map { demandBean(it) },
                "share" to shares.filter { it.s("uid") == u.s("id") }.reversed().map { shareItem(it) },
                "draw" to drawings.filter { it.s("owner") == u.s("id") }.reversed().map { drawingItem(it) })
        }
        on("user/set-nick-name") { r ->
            val me = r.me()
            if (r.s("nickname").isBlank()) throw Fail("昵称不能为空")
            me["Zuser"] = r.s("nickname").trim()
            mapOf("status" to "1", "msg" to "修改成功", "rtoken" to rtoken(me))
        }
        on("user/set-headerpic") { r ->
            val me = r.me()
            if (r.s("header").isEmpty()) throw Fail("请选择头像")
            me["zheaderpic"] = r.s("header")
            mapOf("status" to "1", "msg" to "修改成功", "rtoken" to rtoken(me))
        }
        act("user/set-sex") { r -> if (r.s("sex") !in listOf("0", "1")) throw Fail("性别错误"); r.me()["sex"] = r.s("sex") }
        act("user/set-info") { r -> r.me()["userinfo"] = r.s("userinfo") }
        act("user/set-address") { r -> if (r.s("address").isBlank()) throw Fail("请输入地址"); r.me()["address"] = r.s("address") }
        act("user/set-phone") { r ->
            val me = r.me(); val phone = r.s("phone")
            if (users.any { it.s("phone") == phone }) throw Fail("该手机号已被绑定")
            useCode(phone, "3", r.s("code"))
            me["phone"] = phone
        }
        act("user/set-idinfo") { r ->
            val me = r.me()
            if (r.s("name").isBlank()) throw Fail("请输入真实姓名")
            if (!r.s("code").matches(Regex("\\d{17}[\\dXx]"))) throw Fail("身份证号格式不正确")
            if (r.s("recode").isNotEmpty() && !r.s("recode").equals(r.s("code"), true)) throw Fail("两次输入的证件号不一致")
            me["realname"] = r.s("name").trim(); me["idcode"] = r.s("code").uppercase(); me["identity"] = "1"
        }
        act("user/feedback") { r ->
            val me = r.me()
            if (r.s("msg").isBlank()) throw Fail("请输入反馈内容")
            feedback.add(rec("uid" to me.s("id"), "msg" to r.s("msg"), "zcreated" to now()))
        }
        on("user/get-keid") { kefu() }
        on("user/get-home-page") { r ->
            val me = r.me()
            mapOf("ztype" to me.s("typetwo"), "zheaderpic" to me.s("zheaderpic"), "zheaderpicshow" to full(me.s("zheaderpic")),
                "zcompany" to me.s("zcompany"), "zaddress" to me.s("zaddress"), "zcontent" to me.s("zcontent"),
                "zusername" to me.s("Zuser"), "zworkyear" to me.s("zworkyear"),
                "adlist" to me.l("ads").map { mapOf("zpic" to full(it), "baseUrl" to it) },
                "caselist" to cases(me).map { mapOf("ztitle" to it.s("ztitle"), "zpic" to full(it.s("zpic")), "baseUrl" to it.s("zpic")) },
                "servicelist" to me.l("services").map { mapOf("zbusid" to it) })
        }
        on("user/set-home-page") { r ->
            val me = r.me()
            if (me.s("type") != "2") throw Fail("请先完成供应商认证")
            val services = json(r.s("servicelist"))?.asJsonArray?.map { it.asJsonObject.get("busid").asString }
            if (services != null) {
                services.firstOrNull { label(it)?.s("zpid") != me.s("typetwo") }?.let { throw Fail("服务项目不存在") }
                me["services"] = services
            }
            json(r.s("caselist"))?.asJsonArray?.let { a ->
                me["cases"] = a.map { c -> c.asJsonObject.let { rec("ztitle" to (it.get("name")?.asString ?: ""), "zpic" to (it.get("pic")?.asString ?: "")) } }
            }
            if (r.body.has("adlist")) me["ads"] = json(r.s("adlist"))?.asJsonObject?.entrySet()?.sortedBy { it.key }
                ?.map { it.value.asJsonObject.get("pic").asString } ?: emptyList<String>()
            mapOf("content" to "zcontent", "company" to "zcompany", "address" to "zaddress", "name" to "Zuser",
                "workyear" to "zworkyear", "headerpic" to "zheaderpic").forEach { (k, f) -> if (r.body.has(k)) me[f] = r.s(k) }
        }
        on("busine/add") { r ->
            val me = r.me()
            if (r.s("type") != "2" && r.s("type") != "3") throw Fail("认证类型错误")
            if (r.s("contactname").isBlank() || r.s("contactphone").isBlank()) throw Fail("请填写联系人信息")
            if (!r.s("contactphone").matches(Regex("[\\d-]{7,20}"))) throw Fail("联系电话格式不正确")
            if (r.s("type") == "2" && r.s("twotype") !in listOf("4", "5", "6", "7")) throw Fail("请选择供应商类型")
            me["cert"] = r.body.deepCopy()
            me["type"] = r.s("type"); me["typetwo"] = if (r.s("type") == "2") r.s("twotype") else ""
            // Certification is granted at once, and the user gets the approval message at the same
            // moment. There is no pending state while someone looks at the uploaded documents.
            me["renzhengstatus"] = "1"; me["rengzheng"] = "1"
            if (r.s("companyname").isNotEmpty()) me["zcompany"] = r.s("companyname")
            if (r.s("contactaddress").isNotEmpty()) me["zaddress"] = r.s("contactaddress")
            if (r.s("content").isNotEmpty()) me["zcontent"] = r.s("content")
            if (r.s("threetype").isNotEmpty() && label(r.s("threetype")) != null) me["services"] = listOf(r.s("threetype"))
            message(me.s("id"), "认证通过", "您的认证资料已审核通过。")
        }
        on("busine/get-info") { r ->
            val c = r.me()["cert"] as? JsonObject ?: throw Fail("暂无认证信息")
            val q = Req(c)
            val m = LinkedHashMap<String, Any?>()
            listOf("contactname", "contactphone", "type", "twotype", "threetype", "content", "contactaddress", "idcard",
                "idcardbg", "companyname", "companypic", "license").forEach { m[it] = q.s(it) }
            listOf("idcard", "idcardbg", "companypic", "license").forEach { m[it + "showurl"] = full(q.s(it)) }
            m["carte"] = (json(q.s("carte"))?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList())
                .map { mapOf("showurl" to full(it), "baseurl" to it) }
            m
        }
        on("busine/get-bus") { r ->
            seedList("labels").filter { r.s("bid").isEmpty() || it.s("zpid") == r.s("bid") }
                .map { mapOf("bid" to it.s("bid"), "zname" to it.s("zname"), "zcreated" to "2026-01-01 00:00:00", "zpid" to it.s("zpid")) }
        }
    }

    // ---------------------------------------------------------------- catalogue, shares, demands

    private fun catalogue() {
        on("navigation/get-list") { seedList("banners").map { b -> mapOf("ztitle" to b.s("ztitle"), "zpic" to full(b.s("zpic")), "zlink" to full(b.s("zlink"))) } }
        on("city/list") { seedList("provinces").map { mapOf("cid" to it.s("cid"), "cname" to it.s("cname")) } }
        on("city/get-citys") { r ->
            val p = seedList("provinces").find { it.s("cid") == r.s("cid") } ?: throw Fail("省份不存在")
            p.maps("cities").map { mapOf("cid" to it.s("cid"), "cname" to it.s("cname")) }
        }
        on("supplier/get-list") { r ->
            r.page(suppliers(r.s("usertype")).filter { u ->
                (r.s("typethree").isEmpty() || r.s("typethree") in u.l("services")) &&
                    (r.s("name").isEmpty() || u.s("zcompany").contains(r.s("name")) || u.s("Zuser").contains(r.s("name"))) &&
                    inCity(u.s("city"), r.s("city"))
            }).map { u ->
                mapOf("id" to u.s("id"), "userphone" to u.s("phone"), "zheaderpic" to full(u.s("zheaderpic")), "zcompany" to u.s("zcompany"),
                    "zaddress" to u.s("zaddress"), "zworkyear" to u.s("zworkyear"), "rengzheng" to flag(u.s("rengzheng")),
                    "zcontent" to u.s("zcontent"), "zusername" to u.s("Zuser"), "introduction" to u.s("introduction"),
                    "servicelist" to u.l("services").mapNotNull { label(it)?.s("zname") })
            }
        }
        on("supplier/get-params") { r -> seedList("labels").filter { it.s("zpid") == r.s("type") }.map { mapOf("zid" to it.s("bid"), "zval" to it.s("zname")) } }
        on("supplier/get-info") { r ->
            val u = supplier(r.s("supplierid"))
            mapOf("zuid" to u.s("id"), "zcontent" to u.s("zcontent"), "zaddress" to u.s("zaddress"), "zheaderpic" to full(u.s("zheaderpic")),
                "zcompany" to u.s("zcompany"), "zusername" to u.s("Zuser"), "rengzheng" to flag(u.s("rengzheng")),
                "baozhengjin" to flag(u.s("baozhengjin")), "shidi" to flag(u.s("shidi")), "zidstatus" to flag(u.s("identity")),
                "isflow" to followed(r, u.s("id")), "userphone" to u.s("phone"),
                "publicizelist" to u.l("ads").map { mapOf("zpic" to full(it)) },
                "serList" to u.l("services").mapNotNull { label(it) }.map { mapOf("zname" to it.s("zname")) }) + share("supplier", u.s("id"), u.s("zcompany"), u.s("zcontent"), u.s("zheaderpic"))
        }
        on("supplier/get-anli") { r -> cases(supplier(r.s("supplierid"))).map { mapOf("ztitle" to it.s("ztitle"), "zpic" to full(it.s("zpic"))) } }
        on("supplier/get-assess") { r ->
            r.page(remarksOf(r.s("supplierid")).filter { rm ->
                val st = rm.s("zstars").toDouble()
                when (r.s("type")) { "1" -> st >= 4; "2" -> st >= 3 && st < 4; "3" -> st < 3; else -> true }
            }.reversed()).map { rm ->
                val u = userById(rm.s("uid"))
                mapOf("Zuser" to (u?.s("Zuser") ?: "匿名用户"), "zheaderpic" to full(u?.s("zheaderpic") ?: ""), "zcontent" to rm.s("zcontent"),
                    "zstars" to rm.s("zstars"), "zcreated" to rm.s("zcreated"))
            }
        }
        on("supplier/get-assess-count") { r ->
            val stars = remarksOf(r.s("supplierid")).map { it.s("zstars").toDouble() }
            mapOf("good" to stars.count { it >= 4 }.toString(), "medium" to stars.count { it >= 3 && it < 4 }.toString(),
                "bad" to stars.count { it < 3 }.toString(), "score" to String.format(Locale.US, "%.1f", if (stars.isEmpty()) 5.0 else stars.average()))
        }
        on("package/get-params") { r -> seed.obj("params")[r.s("type")] as? List<*> ?: throw Fail("参数类型错误") }
        on("package/get-list") { r ->
            r.page(packages.filter { p ->
                inCity(p.s("address"), r.s("address")) && (r.s("space").isEmpty() || p.s("pspace") == r.s("space")) &&
                    (r.s("path").isEmpty() || p.s("ppath") == r.s("path"))
            }).map { packageItem(it) }
        }
        on("package/get-sy-list") { r ->
            val hot = packages.filter { it.s("pishot") == "1" }
            hot.filter { inCity(it.s("address"), r.s("address")) }.ifEmpty { hot }.map { packageItem(it) }
        }
        on("package/get-info") { r ->
            val p = packages.find { it.s("pid") == r.s("pid") } ?: throw Fail("套餐不存在")
            packageItem(p) + mapOf("pnavigation" to p.l("pnavigation").map { full(it) }, "pcontent" to p.s("pcontent"),
                "isflow" to followed(r, p.s("pid"))) + share("package", p.s("pid"), p.s("pname"), p.s("pname"), p.s("pimage"))
        }
        on("drawing/get-info") { r ->
            val d = drawing(r.s("zid"))
            drawingItem(d) + mapOf("zpiccontent" to d.s("zpiccontent"), "pic" to d.l("pics").map { mapOf("zpic" to full(it)) },
                "zusername" to d.s("zusername"), "zusercontent" to d.s("zusercontent"), "zuserheader" to full(d.s("zuserheader")),
                "isflow" to followed(r, d.s("zid")), "userphone" to (userById(d.s("owner"))?.s("phone") ?: "")) +
                share("drawing", d.s("zid"), d.s("zname"), d.s("zpiccontent"), d.l("pics").firstOrNull() ?: "")
        }
        on("drawing/get-list") { r ->
            r.page(drawings.filter { (r.s("space").isEmpty() || it.s("zspace") == r.s("space")) && (r.s("path").isEmpty() || it.s("zpath") == r.s("path")) }
                .reversed()).map { drawingItem(it) }
        }
        act("drawing/created-drawing") { r ->
            val me = r.me()
            if (r.s("zname").isBlank()) throw Fail("请输入图纸名称")
            if ((r.s("zprice").toDoubleOrNull() ?: 0.0) <= 0) throw Fail("请输入正确的价格")
            if (param("2", r.s("zspace")) == null || param("3", r.s("zpath")) == null) throw Fail("请选择适用面积和开向")
            val pics = json(r.s("zpilist"))?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: emptyList()
            if (pics.isEmpty()) throw Fail("请上传图纸")
            drawings.add(rec("zid" to newId(), "owner" to me.s("id"), "zname" to r.s("zname").trim(), "zprice" to r.s("zprice"),
                "zspace" to r.s("zspace"), "zpath" to r.s("zpath"), "zpiccontent" to r.s("zpiccontent"), "pics" to pics,
                "zusername" to r.s("zusername").ifEmpty { me.s("Zuser") }, "zusercontent" to r.s("zusercontent"),
                "zuserheader" to r.s("zuserheader").ifEmpty { me.s("zheaderpic") }, "zcreated" to now()))
        }
        on("drawing/owner-list") { r -> r.page(drawings.filter { it.s("owner") == r.me().s("id") }.reversed()).map { drawingItem(it) } }
        on("drawing/buy-list") { r ->
            val me = r.me()
            r.page(orders.filter { o ->
                o.s("type") == "2" && if (r.s("type") == "2") o.s("user2id") == me.s("id") && o.s("user2del") != "1"
                else o.s("userid") == me.s("id") && o.s("userdel") != "1"
            }.reversed()).map { o ->
                val d = drawing(o.s("drawpackid"))
                mapOf("id" to o.s("id"), "ordernumber" to o.s("ordernumber"), "drawingpic" to full(d.l("pics").firstOrNull() ?: ""),
                    "ordername" to d.s("zname"), "space" to paramName("2", d.s("zspace")), "path" to paramName("3", d.s("zpath")),
                    "price" to o.s("price"), "status" to o.s("status"), "usercancel" to o.s("usercancel"), "user2status" to o.s("user2status"))
            }
        }
        on("drawing/draw-info") { r ->
            val o = order(r, true)
            val d = drawing(o.s("drawpackid")); val owner = userById(o.s("user2id"))
            orderCommon(o) + mapOf("ordername" to d.s("zname"), "space" to paramName("2", d.s("zspace")),
                "piclist" to d.l("pics").map { mapOf("zpic" to full(it)) }, "zdrawname" to d.s("zusername"),
                "fname" to (owner?.s("Zuser") ?: ""), "fphone" to (owner?.s("phone") ?: ""), "user2status" to o.s("user2status"))
        }
        on("drawing/user2-pass") { r ->
            val o = orders.find { it.s("id") == r.s("oid") && it.s("type") == "2" } ?: throw Fail("订单不存在")
            if (o.s("user2id") != r.me().s("id")) throw Fail("订单不存在")
            if (o.s("status") == "0" || o.s("usercancel") == "1") throw Fail("订单未支付")
            if (o.s("user2status") == "1") throw Fail("订单已确认")
            o["user2status"] = "1"
            message(o.s("userid"), "图纸已完成", "设计师已确认图纸订单${o.s("ordernumber")}完成。")
        }
        on("share/add") { r ->
            val me = r.me()
            if (r.s("title").isBlank()) throw Fail("请输入标题")
            if (r.s("content").isBlank()) throw Fail("请输入内容")
            val s = rec("zid" to newId(), "uid" to me.s("id"), "ztitle" to r.s("title").trim(), "zcontent" to r.s("content"),
                "zpic" to r.s("pic"), "zcreated" to now(), "platform" to r.s("status"))
            shares.add(s)
            mapOf("shareurl" to shareUrl(s))
        }
        on("share/get-list") { r -> mapOf("status" to "1", "msg" to r.page(shares.reversed()).map { shareItem(it) }) }
        on("share/get-info") { r ->
            val s = shares.find { it.s("zid") == r.s("sid") } ?: throw Fail("分享不存在")
            mapOf("ztitle" to s.s("ztitle"), "zpic" to full(s.s("zpic")), "timestr" to s.s("zcreated"), "zcontent" to s.s("zcontent"))
        }
        on("demands/get-price") { seedList("budgets") }
        on("demands/add") { r ->
            val me = r.me()
            if (me.s("type") != "3") throw Fail("请先完成参展主体认证")
            if (r.s("ztwotype") !in listOf("4", "5", "6", "7")) throw Fail("请选择供应商类型")
            if (r.s("zcontactname").isBlank() || r.s("zcontacttel").isBlank()) throw Fail("请填写联系人信息")
            if (secs(r.s("zendtime")) in 1 until System.currentTimeMillis() / 1000 - 86400) throw Fail("结束时间不能早于当前时间")
            val d = rec("zid" to newId(), "uid" to me.s("id"), "zcreated" to now())
            listOf("zname", "ztwotype", "zthreetype", "zcity", "zaddress", "zspace", "zprice", "zcontactname", "zcontacttel", "zcontent")
                .forEach { d[it] = r.s(it) }
            d["zstarttime"] = day(r.s("zstarttime")); d["zendtime"] = day(r.s("zendtime"))
            demands.add(d)
            suppliers(d.s("ztwotype")).forEach { message(it.s("id"), "新的需求", "${me.s("Zuser")}发布了需求：${d.s("zname").ifEmpty { d.s("zthreetype") }}", "1", d.s("zid")) }
        }
        on("demands/user2-add") { r ->
            val me = r.me(); val d = demand(r.s("did"))
            if (me.s("type") != "2") throw Fail("请先完成供应商认证")
            if (d.s("uid") == me.s("id")) throw Fail("不能参与自己发布的需求")
            if (expired(d)) throw Fail("该需求已失效")
            if (participants.any { it.s("did") == d.s("zid") && it.s("uid") == me.s("id") }) throw Fail("您已参与该需求")
            participants.add(rec("zid" to newId(), "did" to d.s("zid"), "uid" to me.s("id"), "zcreated" to now()))
            message(d.s("uid"), "需求有新的参与者", "${me.s("zcompany").ifEmpty { me.s("Zuser") }}参与了您的需求：${d.s("zname")}")
        }
        on("demands/get-user2-list") { r ->
            val me = r.me()
            r.page(participants.filter { it.s("uid") == me.s("id") }.reversed().mapNotNull { p -> demands.find { it.s("zid") == p.s("did") } })
                .map { projectItem(it) }
        }
        on("demands/get-user-list") { r -> r.page(demands.filter { it.s("uid") == r.me().s("id") && it.s("deleted") != "1" }.reversed()).map { projectItem(it) } }
        act("demands/user-del") { r ->
            val d = demand(r.s("did"))
            if (d.s("uid") != r.me().s("id")) throw Fail("需求不存在")
            d["deleted"] = "1"
        }
        on("demands/user2-del") { r ->
            val me = r.me()
            if (!participants.removeAll { it.s("did") == r.s("did") && it.s("uid") == me.s("id") }) throw Fail("您未参与该需求")
        }
        listOf("demands/get-demands-info", "demands/user2-get-info", "demands/get-info-from-msg").forEach { path ->
            on(path) { r -> projectDetails(demand(r.s("did")), userByToken(r.s("uid"))) }
        }
        on("demands/user-list") { r ->
            val u = userById(r.s("uid")) ?: throw Fail(NO_USER)
            r.page(demands.filter { it.s("uid") == u.s("id") && it.s("deleted") != "1" }.reversed()).map { demandBean(it) }
        }
    }

    // ---------------------------------------------------------------- follows

    private fun follows() {
        act("supplier/follow-user") { r ->
            val me = r.me(); val id = r.s("supplierid"); val type = r.s("type")
            target(type, id)
            if (follows.any { it.s("uid") == me.s("id") && it.s("target") == id }) throw Fail("已关注")
            follows.add(rec("zid" to newId(), "uid" to me.s("id"), "type" to type, "target" to id, "typetwo" to r.s("typetwo")))
        }
        on("supplier/del-follow-from-info") { r ->
            val me = r.me()
            if (!follows.removeAll { it.s("uid") == me.s("id") && it.s("target") == r.s("supplierid") }) throw Fail("未关注")
        }
        on("supplier/get-follow-count") { r -> mapOf("count" to follows.count { it.s("uid") == r.me().s("id") }.toString()) }
        on("supplier/get-follow-list") { r ->
            val me = r.me()
            r.page(follows.filter { it.s("uid") == me.s("id") && it.s("type") == r.s("type") }.reversed()).map { f ->
                val m = blank("drawid", "drawpic", "pname", "zaddress", "kefuphone", "userphone", "pprice", "spacename", "zcompany",
                    "zusername", "zuser2id", "zheaderpic", "ztypetwo", "zprice", "pathname", "kefuid")
                m["zid"] = f.s("target")
                when (f.s("type")) {
                    "1" -> packages.find { it.s("pid") == f.s("target") }?.let { m.putAll(packageItem(it)); m["zuser2id"] = it.s("pid") }
                    "2" -> drawings.find { it.s("zid") == f.s("target") }?.let { d ->
                        m.putAll(drawingItem(d)); m["drawid"] = d.s("zid"); m["drawpic"] = full(d.l("pics").firstOrNull() ?: "")
                        m["pname"] = d.s("zname"); m["zusername"] = d.s("zusername")
                    }
                    else -> userById(f.s("target"))?.let { u ->
                        m["zuser2id"] = u.s("id"); m["ztypetwo"] = f.s("typetwo").ifEmpty { u.l("services").firstOrNull() ?: "" }
                        m["zcompany"] = u.s("zcompany"); m["zusername"] = u.s("Zuser"); m["zheaderpic"] = full(u.s("zheaderpic"))
                        m["zaddress"] = u.s("zaddress"); m["userphone"] = u.s("phone")
                    }
                }
                m
            }
        }
    }

    // ---------------------------------------------------------------- orders

    private fun orderRoutes() {
        on("orders/get-service-point") { seed.s("servicePoint") }
        on("orders/created-order") { r ->
            val me = r.me(); val type = r.s("type")
            val o = rec("id" to newId(), "userid" to me.s("id"), "type" to type, "twotype" to r.s("twotype"), "status" to "0",
                "paytype" to "", "usercancel" to "0", "user2status" to "0", "cert" to "", "created" to now())
            o["ordernumber"] = "EX" + SimpleDateFormat("yyyyMMdd").format(Date()) + o.s("id")
            var base = r.s("price").toDoubleOrNull() ?: 0.0
            var rate = 0.0
            when (type) {
                "1" -> packages.find { it.s("pid") == r.s("drawpackid") }?.let { base = it.s("pprice").toDouble(); o["user2id"] = kefu()["kefuid"] }
                    ?: throw Fail("套餐不存在")
                "2" -> drawing(r.s("drawpackid")).let {
                    if (it.s("owner") == me.s("id")) throw Fail("不能购买自己的图纸")
                    base = it.s("zprice").toDouble(); o["user2id"] = it.s("owner")
                }
                "4", "5", "6", "7" -> {
                    val u = supplier(r.s("user2id"))
                    if (u.s("id") == me.s("id")) throw Fail("不能向自己下单")
                    if (base <= 0) throw Fail("请输入正确的担保金额")
                    o["user2id"] = u.s("id")
                    // rent orders carry the fixed 8% fee that ConfirmSupplierOrderActivity shows; the others the service point
                    rate = if (type == "5") 0.08 else seed.s("servicePoint").toDouble()
                }
                else -> throw Fail("订单类型错误")
            }
            if (r.s("contacttel").isBlank()) throw Fail("请填写联系电话")
            if (r.s("isfapiao") == "1" && (r.s("fapiaoheader").isBlank() || r.s("fapiaocode").isBlank())) throw Fail("请填写发票信息")
            listOf("contactname", "contacttel", "address", "msg", "isfapiao", "fapiaoheader", "fapiaocode", "fapiaoaddress",
                "fapiaobankcode", "fapiaobankaddress", "fapiaosendaddress", "drawpackid").forEach { o[it] = r.s(it) }
            o["ordername"] = r.s("name"); o["orderstarttime"] = day(r.s("startime")); o["orderendtime"] = day(r.s("endtime"))
            o["baseprice"] = money(base); o["serviceprice"] = money(base * rate); o["price"] = money(base + base * rate)
            orders.add(o)
            message(o.s("user2id"), "新的订单", "您有一个新订单：${o.s("ordernumber")}")
            mapOf("oid" to o.s("id"))
        }
        on("orders/get-order-number-and-price") { r ->
            val o = order(r)
            mapOf("id" to o.s("id"), "ordernumber" to o.s("ordernumber"), "baseprice" to o.s("baseprice"), "price" to o.s("price"),
                "serviceprice" to o.s("serviceprice"), "status" to o.s("status"))
        }
        on("orders/set-order-pay-type") { r ->
            val o = order(r)
            if (o.s("usercancel") == "1") throw Fail("订单已取消")
            if (o.s("status") != "0") throw Fail("订单已支付")
            // The WeChat Pay and Alipay parameters built below are not real. The app id and
            // partner id are fixed, and the sign is just this nonce (uppercased for WeChat). Both
            // services need values from a merchant account and a signature computed over the
            // fields, so their app SDKs would refuse these.
            val nonce = UUID.randomUUID().toString().replace("-", "").take(16)
            val params: Map<String, Any?> = when (r.s("paytype")) {
                "0" -> seed.obj("receivingBank").let { b -> listOf("zname", "zbank", "zopen", "zcode").associateWith { b.s(it) } }
                "1" -> mapOf("appid" to "wx-stand-in", "partnerid" to "1900000000", "prepayid" to "wx" + o.s("ordernumber"),
                    "package" to "Sign=WXPay", "noncestr" to nonce, "timestamp" to (System.currentTimeMillis() / 1000).toString(),
                    "sign" to nonce.uppercase())
                "2" -> mapOf("string" to "app_id=stand-in&out_trade_no=${o.s("ordernumber")}&total_amount=${o.s("price")}&sign=$nonce")
                else -> throw Fail("支付方式错误")
            }
            o["paytype"] = r.s("paytype")
            mapOf("status" to 1, "params" to params)
        }
        on("orders/get-order-list") { r ->
            val me = r.me()
            r.page(orders.filter { o ->
                o.s("userid") == me.s("id") && o.s("userdel") != "1" &&
                    (r.s("type").isEmpty() || r.s("type") == "0" || r.s("type") == o.s("type")) &&
                    (r.s("status").isEmpty() || r.s("status") == "5" || r.s("status") == o.s("status"))
            }.reversed()).map { o ->
                val u = userById(o.s("user2id")); val k = kefu()
                val m = blank("packagename", "drawingname", "drawcompany", "drawheader", "drawstatus", "space", "path")
                m += mapOf("id" to o.s("id"), "ordernumber" to o.s("ordernumber"), "type" to o.s("type"),
                    "status" to o.s("status"), "price" to o.s("price"), "paytype" to o.s("paytype"), "usercancel" to o.s("usercancel"),
                    "user2id" to o.s("user2id"), "drawpackid" to o.s("drawpackid"), "kefuid" to k["kefuid"], "kefuphone" to k["kefuphone"],
                    "companyname" to (u?.s("zcompany") ?: ""), "companyheader" to full(u?.s("zheaderpic") ?: ""),
                    "business" to (u?.l("services") ?: emptyList()).mapNotNull { label(it)?.s("zname") })
                when (o.s("type")) {
                    "1" -> packages.find { it.s("pid") == o.s("drawpackid") }?.let {
                        m["packagename"] = it.s("pname"); m["space"] = paramName("2", it.s("pspace")); m["path"] = paramName("3", it.s("ppath"))
                    }
                    "2" -> drawings.find { it.s("zid") == o.s("drawpackid") }?.let {
                        m["drawingname"] = it.s("zname"); m["drawcompany"] = it.s("zusername"); m["drawheader"] = full(it.s("zuserheader"))
                        m["drawstatus"] = flag(u?.s("rengzheng") ?: ""); m["space"] = paramName("2", it.s("zspace")); m["path"] = paramName("3", it.s("zpath"))
                    }
                    "7" -> { m["drawingname"] = u?.s("Zuser") ?: ""; m["drawcompany"] = u?.s("zcompany") ?: ""
                        m["drawheader"] = full(u?.s("zheaderpic") ?: ""); m["drawstatus"] = flag(u?.s("rengzheng") ?: "") }
                }
                m
            }
        }
        on("orders/get-order-info") { r ->
            val o = order(r, true)
            val u = userById(o.s("user2id")); val k = kefu()
            val p = packages.find { it.s("pid") == o.s("drawpackid") && o.s("type") == "1" }
            val d = drawings.find { it.s("zid") == o.s("drawpackid") && o.s("type") == "2" }
            orderCommon(o) + mapOf("id" to o.s("id"), "baseprice" to o.s("baseprice"), "serviceprice" to o.s("serviceprice"),
                "type" to o.s("type"), "twotype" to o.s("twotype"), "ordername" to o.s("ordername"), "address" to o.s("address"),
                "orderstarttime" to o.s("orderstarttime"), "orderendtime" to o.s("orderendtime"), "user2id" to o.s("user2id"),
                "space" to paramName("2", p?.s("pspace") ?: d?.s("zspace") ?: ""), "path" to paramName("3", p?.s("ppath") ?: d?.s("zpath") ?: ""),
                "packagename" to (p?.s("pname") ?: ""), "drawingname" to (d?.s("zname") ?: if (o.s("type") == "7") u?.s("Zuser") ?: "" else ""), "companyname" to (u?.s("zcompany") ?: ""),
                "companyaddress" to (u?.s("zaddress") ?: ""), "fname" to (u?.s("Zuser") ?: ""), "fphone" to (u?.s("phone") ?: ""),
                "servicename" to (label(o.s("twotype"))?.s("zname") ?: ""), "kefuid" to k["kefuid"], "kefuphone" to k["kefuphone"],
                "comment" to (o["comment"] as? Map<*, *>))
        }
        on("orders/send-mail") { r ->
            val o = order(r, true)
            if (!r.s("mail").matches(Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))) throw Fail("邮箱格式不正确")
            mails.add(rec("oid" to o.s("id"), "mail" to r.s("mail"), "zcreated" to now()))
            // No mail is sent. The request is only appended to mails and logged.
            log("order ${o.s("ordernumber")} sent to ${r.s("mail")}")
        }
        act("orders/qx-order") { r ->
            val o = order(r)
            if (o.s("usercancel") == "1") throw Fail("订单已取消")
            if (o.s("status") != "0") throw Fail("已支付的订单不能取消")
            o["usercancel"] = "1"
        }
        act("orders/comment") { r ->
            val o = order(r)
            if (o.s("status") != "2") throw Fail("订单当前不能评价")
            val stars = r.s("start").toDoubleOrNull()?.takeIf { it in 1.0..5.0 } ?: throw Fail("请选择评分")
            if (r.s("content").isBlank()) throw Fail("请输入评价内容")
            val star = Math.round(stars).toString()
            o["comment"] = rec("zstars" to star, "zcontent" to r.s("content")); o["status"] = "3"
            val target = if (o.s("type") == "1" || o.s("type") == "2") o.s("drawpackid") else o.s("user2id")
            remarks.add(rec("target" to target, "uid" to o.s("userid"), "zstars" to star, "zcontent" to r.s("content"), "zcreated" to now()))
        }
        act("orders/del-orders") { r ->
            val o = order(r)
            if (o.s("status") == "1" && o.s("usercancel") != "1") throw Fail("订单进行中，不能删除")
            o["userdel"] = "1"
        }
        on("orders/set-pass") { r ->
            val o = order(r)
            if (o.s("status") != "1") throw Fail(if (o.s("status") == "0") "订单未支付" else "订单已确认")
            o["status"] = "2"
            val seller = userById(o.s("user2id"))
            if (seller != null) {
                val income = o.s("baseprice").toDouble()
                seller["balance"] = money(seller.s("balance").toDouble() + income)
                records.add(rec("zid" to newId(), "uid" to seller.s("id"), "zinout" to "1", "zprice" to money(income), "zstatus" to "1",
                    "zcont" to "订单收入", "zordernumber" to o.s("ordernumber"), "zbankcode" to "", "zcreated" to now()))
                message(seller.s("id"), "订单已完成", "订单${o.s("ordernumber")}已确认完成，款项已转入钱包。")
            }
        }
        act("orders/user2-delete") { r ->
            val o = orders.find { it.s("id") == r.s("oid") && it.s("user2id") == r.me().s("id") } ?: throw Fail("订单不存在")
            if (o.s("status") == "1" && o.s("usercancel") != "1") throw Fail("订单进行中，不能删除")
            o["user2del"] = "1"
        }
        on("orders/user2-list") { r ->
            val me = r.me()
            r.page(orders.filter { o ->
                o.s("user2id") == me.s("id") && o.s("user2del") != "1" && o.s("type") != "2" &&
                    (r.s("status").isEmpty() || r.s("status") == "5" || r.s("status") == o.s("status"))
            }.reversed()).map { o ->
                mapOf("id" to o.s("id"), "ordernumber" to o.s("ordernumber"), "ordername" to o.s("ordername"), "address" to o.s("address"),
                    "contactname" to o.s("contactname"), "contacttel" to o.s("contacttel"), "orderstarttime" to o.s("orderstarttime"),
                    "orderendtime" to o.s("orderendtime"), "price" to o.s("price"), "status" to o.s("status"), "userid" to o.s("userid"))
            }
        }
        act("orders/set-cert") { r ->
            val o = order(r)
            if (o.s("status") != "0" || o.s("usercancel") == "1") throw Fail("订单当前不能上传凭证")
            if (r.s("cert").isBlank()) throw Fail("请上传凭证")
            o["cert"] = r.s("cert"); o["paytype"] = "0"
        }
    }

    // ---------------------------------------------------------------- wallet

    private fun wallet() {
        on("price/get-user-price") { r -> mapOf("price" to r.me().s("balance")) }
        on("price/get-list") { r ->
            val me = r.me()
            r.page(records.filter { it.s("uid") == me.s("id") && (r.s("type").isEmpty() || r.s("type") == "0" || it.s("zinout") == r.s("type")) }
                .reversed()).map { rc -> listOf("zid", "zcont", "zcreated", "zinout", "zprice", "zstatus").associateWith { rc.s(it) } }
        }
        on("price/get-bank-list") { seedList("banks") }
        on("price/get-bank-info") { r ->
            val b = r.me()["bank"] as? Map<*, *> ?: throw Fail("还未绑定银行卡")
            mapOf("zcode" to b["bankcode"].toString().takeLast(4), "zname" to b["bankname"])
        }
        on("price/get-id-info") { r -> r.me().let { mapOf("zcode" to it.s("idcode"), "zname" to it.s("realname"), "userphone" to it.s("phone")) } }
        act("price/save-bank") { r ->
            val me = r.me()
            if (me.s("identity") != "1") throw Fail("请先完成实名认证")
            val bank = seedList("banks").find { it.s("zid") == r.s("bankid") } ?: throw Fail("请选择开户银行")
            val number = r.s("bankcode").replace(" ", "")
            if (!number.matches(Regex("\\d{12,19}"))) throw Fail("银行卡号格式不正确")
            if (r.s("bankaddress").isBlank()) throw Fail("请输入开户行")
            useCode(me.s("phone"), "4", r.s("code"))
            me["bank"] = mapOf("bankid" to bank.s("zid"), "bankname" to bank.s("zname"), "bankcode" to number, "bankaddress" to r.s("bankaddress"))
        }
        on("price/get-withdraw-info") { r ->
            val me = r.me()
            val rc = records.find { it.s("zid") == r.s("zid") && it.s("uid") == me.s("id") } ?: throw Fail("记录不存在")
            listOf("zid", "zcont", "zcreated", "zinout", "zprice", "zstatus", "zordernumber", "zbankcode").associateWith { rc.s(it) } + mapOf("zuid" to me.s("id"))
        }
        act("price/user-withdraw") { r ->
            val me = r.me()
            val amount = r.s("price").toDoubleOrNull()?.takeIf { it > 0 } ?: throw Fail("请输入正确的金额")
            val bank = me["bank"] as? Map<*, *> ?: throw Fail("还未绑定银行卡")
            val balance = me.s("balance").toDouble()
            if (amount > balance + 1e-9) throw Fail("提现金额不能大于余额")
            me["balance"] = money(balance - amount)
            // The withdrawal stays at status 0 forever. No money moves anywhere; only the balance
            // above is lowered.
            records.add(rec("zid" to newId(), "uid" to me.s("id"), "zinout" to "2", "zprice" to money(amount), "zstatus" to "0",
                "zcont" to "提现", "zordernumber" to "TX" + System.currentTimeMillis(), "zbankcode" to bank["bankcode"].toString(), "zcreated" to now()))
        }
    }

    // ---------------------------------------------------------------- messages (message/MessageService)

    private fun messages() {
        on("message/get-list") { r ->
            val me = r.me()
            r.page(messages.filter { it.s("uid") == me.s("id") && (r.s("isread") !in listOf("0", "1") || it.s("zstatus") == r.s("isread")) }
                .reversed()).map { m -> listOf("zid", "ztitle", "zcontent", "zcreated", "ztype", "zdemandsid", "zstatus").associateWith { m.s(it) } }
        }
        act("message/set-read") { r ->
            val m = messages.find { it.s("zid") == r.s("zid") && it.s("uid") == r.me().s("id") } ?: throw Fail("消息不存在")
            m["zstatus"] = "1"
        }
        on("message/get-unread-count") { r -> mapOf("count" to messages.count { it.s("uid") == r.me().s("id") && it.s("zstatus") == "0" }.toString()) }
        act("user/set-registration-id") { r -> if (r.s("regid").isEmpty()) throw Fail("推送注册ID为空"); r.me()["regid"] = r.s("regid") }
    }

    // ---------------------------------------------------------------- helpers over the state

    private fun on(path: String, f: (Req) -> Any?) { routes[path] = f }
    private fun act(path: String, f: (Req) -> Unit) { routes[path] = { r -> f(r); "" } }

    private fun newId() = (++nextId).toString()
    private fun blank(vararg keys: String): Rec = keys.associateWithTo(LinkedHashMap<String, Any?>()) { "" }
    private fun rec(vararg kv: Pair<String, Any?>): Rec = linkedMapOf(*kv)
    private fun userById(id: String) = if (id.isEmpty()) null else users.find { it.s("id") == id }
    private fun userByToken(t: String) = if (t.isEmpty()) null else users.find { it.s("token") == t }
    private fun suppliers(type: String) = users.filter { it.s("type") == "2" && (type.isEmpty() || it.s("typetwo") == type) }
    private fun supplier(id: String) = userById(id)?.takeIf { it.s("type") == "2" } ?: throw Fail("服务商不存在")
    private fun drawing(id: String) = drawings.find { it.s("zid") == id } ?: throw Fail("图纸不存在")
    private fun demand(id: String) = demands.find { it.s("zid") == id && it.s("deleted") != "1" } ?: throw Fail("需求不存在")
    private fun label(bid: String) = seedList("labels").find { it.s("bid") == bid }
    private fun param(type: String, id: String) = seed.obj("params").maps(type).find { it.s("zid") == id }
    private fun paramName(type: String, id: String) = param(type, id)?.s("zval") ?: ""
    private fun cases(u: Rec) = u.maps("cases")
    private fun remarksOf(target: String) = remarks.filter { it.s("target") == target }
    private fun seedList(key: String): List<Map<String, Any?>> = seed.maps(key)
    private fun flag(v: String) = if (v == "1") "1" else "0"
    private fun rtoken(u: Rec) = "rong-" + u.s("id")
    private fun followed(r: Req, id: String): String {
        val me = userByToken(r.s("uid")) ?: return "0"
        return if (follows.any { it.s("uid") == me.s("id") && it.s("target") == id }) "1" else "0"
    }

    private fun kefu(): Map<String, Any?> = users.first { it.s("kefu") == "1" }.let { mapOf("kefuid" to it.s("id"), "kefuphone" to it.s("phone")) }

    private fun newUser(): Rec = rec("id" to newId(), "token" to UUID.randomUUID().toString().replace("-", ""), "type" to "0",
        "typetwo" to "", "sex" to "0", "address" to "", "userinfo" to "", "zheaderpic" to "", "identity" to "0", "renzhengstatus" to "0",
        "iscompany" to "", "realname" to "", "idcode" to "", "zcompany" to "", "zaddress" to "", "balance" to "0.00", "phone" to "")
        .also { users.add(it); message(it.s("id"), "欢迎使用", "欢迎来到展览服务平台，完成认证后可发布需求或接单。") }

    private fun thirdParty(r: Req, field: String): Any {
        if (r.s("unionid").isBlank()) throw Fail("授权失败")
        val u = users.find { it.s(field) == r.s("unionid") } ?: newUser().also {
            it[field] = r.s("unionid"); it["Zuser"] = r.s("nickname").ifBlank { "用户" + it.s("id") }
            it["zheaderpic"] = r.s("headimgurl"); it["sex"] = if (r.s("sex") == "1") "1" else "0"
        }
        return loginData(u)
    }

    private fun loginData(u: Rec): Map<String, Any?> = mapOf("id" to u.s("id"), "rtoken" to rtoken(u), "Zuser" to u.s("Zuser"),
        "type" to u.s("type"), "typetwo" to u.s("typetwo"), "userphone" to u.s("phone"), "userqq" to u.s("userqq"),
        "userweixin" to u.s("userweixin"), "userappkey" to u.s("token"), "zheaderpic" to full(u.s("zheaderpic")),
        "iscompany" to u.s("iscompany"), "sex" to u.s("sex"), "address" to u.s("address"), "identity" to flag(u.s("identity")),
        "renzhengstatus" to u.s("renzhengstatus").ifEmpty { "0" }, "userinfo" to u.s("userinfo"))

    private fun checkPassword(pwd: String, repwd: String) {
        if (pwd.length < 6) throw Fail("密码不能少于6位")
        if (pwd != repwd) throw Fail("两次输入的密码不一致")
    }

    private fun useCode(phone: String, type: String, code: String) {
        if (code.isEmpty() || codes["$phone|$type"] != code) throw Fail("验证码错误")
        codes.remove("$phone|$type")
    }

    private fun target(type: String, id: String) {
        when (type) {
            "1" -> packages.find { it.s("pid") == id } ?: throw Fail("套餐不存在")
            "2" -> drawing(id)
            "4", "5", "6", "7" -> supplier(id)
            else -> throw Fail("关注类型错误")
        }
    }

    private fun order(r: Req, sellerToo: Boolean = false): Rec {
        val me = r.me()
        return orders.find { it.s("id") == r.s("oid") && (it.s("userid") == me.s("id") || sellerToo && it.s("user2id") == me.s("id")) }
            ?: throw Fail("订单不存在")
    }

    private fun orderCommon(o: Rec): Map<String, Any?> = listOf("ordernumber", "status", "price", "created", "paytype", "drawpackid",
        "usercancel", "contactname", "contacttel", "msg", "isfapiao", "fapiaoheader", "fapiaocode", "fapiaoaddress", "fapiaobankcode",
        "fapiaobankaddress", "fapiaosendaddress").associateWith { o.s(it) } +
        mapOf("cert" to full(o.s("cert")), "zdzbank" to seed.obj("receivingBank"))

    private fun packageItem(p: Rec): Map<String, Any?> {
        val k = kefu()
        return mapOf("pid" to p.s("pid"), "pname" to p.s("pname"), "pspace" to p.s("pspace"), "ppath" to p.s("ppath"),
            "pprice" to p.s("pprice"), "pimage" to full(p.s("pimage")), "pishot" to flag(p.s("pishot")), "addressname" to cityName(p.s("address")),
            "spacename" to paramName("2", p.s("pspace")), "pathname" to paramName("3", p.s("ppath")),
            "kefuid" to k["kefuid"], "kefuphone" to k["kefuphone"], "zid" to p.s("pid"))
    }

    private fun drawingItem(d: Rec): Map<String, Any?> = mapOf("zid" to d.s("zid"), "zname" to d.s("zname"), "zprice" to d.s("zprice"),
        "spacename" to paramName("2", d.s("zspace")), "pathname" to paramName("3", d.s("zpath")),
        "zpic" to full(d.l("pics").firstOrNull() ?: ""), "zstatus" to "1")

    private fun shareItem(s: Rec): Map<String, Any?> {
        val u = userById(s.s("uid"))
        return mapOf("zid" to s.s("zid"), "zuid" to s.s("uid"), "ztitle" to s.s("ztitle"), "zpic" to full(s.s("zpic")),
            "Zuser" to (u?.s("Zuser") ?: ""), "zheaderpic" to full(u?.s("zheaderpic") ?: ""), "timestr" to s.s("zcreated").take(10),
            "zcreated" to s.s("zcreated"), "shareurl" to shareUrl(s))
    }

    private fun shareUrl(s: Rec) = baseUrl + "share/page?id=" + s.s("zid")

    private fun share(kind: String, id: String, title: String, content: String, pic: String) = mapOf(
        "sharelink" to baseUrl + "page/$kind?id=$id", "sharetitle" to title, "sharecontent" to content.take(40), "sharepic" to full(pic))

    private fun expired(d: Rec) = secs(d.s("zendtime")).let { it in 1 until System.currentTimeMillis() / 1000 - 86400 }

    private fun demandBean(d: Rec) = listOf("zid", "zname", "zcity", "zstarttime", "zspace", "zcontent", "zcreated").associateWith { d.s(it) }

    private fun projectItem(d: Rec) = listOf("zid", "zname", "zstarttime", "zspace", "zcity", "zthreetype", "zcontent", "zcreated")
        .associateWith { d.s(it) } + mapOf("zstatus" to "1", "expired" to flag(if (expired(d)) "1" else "0"), "zisend" to "0",
            "zstarttime" to d.s("zstarttime").take(10) + " 00:00:00") // the project lists read a full date-time

    private fun projectDetails(d: Rec, me: Rec?): Map<String, Any?> {
        val joined = participants.filter { it.s("did") == d.s("zid") }
        val list = joined.mapNotNull { p -> userById(p.s("uid"))?.let { u ->
            mapOf("zid" to p.s("zid"), "zuserid" to u.s("id"), "zheaderpic" to full(u.s("zheaderpic")), "typetwo" to u.s("typetwo"),
                "typethree" to (u.l("services").firstOrNull() ?: ""), "zaddress" to u.s("zaddress"), "zcompany" to u.s("zcompany"),
                "rengzheng" to flag(u.s("rengzheng")))
        } }
        val canJoin = me != null && me.s("type") == "2" && me.s("id") != d.s("uid") && !expired(d) && joined.none { it.s("uid") == me.s("id") }
        return listOf("zid", "zname", "ztwotype", "zthreetype", "zcontent", "zspace", "zcity", "zcontacttel", "zcontactname", "zaddress",
            "zstarttime", "zprice").associateWith { d.s(it) } + mapOf("user2list" to list, "count" to list.size.toString(),
            "iscan" to if (canJoin) 1 else 0, "zstatus" to "1", "zcompany" to (userById(d.s("uid"))?.s("zcompany") ?: ""))
    }

    private fun message(uid: String?, title: String, content: String, type: String = "0", demandId: String = "") {
        if (uid.isNullOrEmpty()) return
        messages.add(rec("zid" to newId(), "uid" to uid, "ztitle" to title, "zcontent" to content, "zcreated" to now(),
            "ztype" to type, "zdemandsid" to demandId, "zstatus" to "0"))
    }

    private fun inCity(itemCity: String, wanted: String): Boolean {
        if (wanted.isEmpty() || wanted == "0" || wanted == "全国") return true
        if (itemCity == wanted) return true
        val p = seedList("provinces").find { p -> p.maps("cities").any { it.s("cid") == itemCity } } ?: return false
        return p.s("cid") == wanted || p.s("cname") == wanted || p.maps("cities").any { it.s("cid") == itemCity && it.s("cname") == wanted }
    }

    private fun cityName(cid: String) = seedList("provinces").flatMap { it.maps("cities") }.find { it.s("cid") == cid }?.s("cname") ?: ""

    /** Stored pictures are kept relative (upload/..., img/...); replies carry them as full urls. */
    private fun full(v: String) = when {
        v.isEmpty() || v.startsWith("http://") || v.startsWith("https://") -> v
        else -> baseUrl + v.removePrefix("/")
    }

    private fun json(v: String) = if (v.isBlank()) null else try { JsonParser().parse(v) } catch (e: Exception) { throw Fail("数据格式错误") }

    // ---------------------------------------------------------------- http

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim('/')
            if (ex.requestMethod == "GET" || ex.requestMethod == "HEAD") return serveGet(ex, path)
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            val bytes = ex.requestBody.readBytes()
            val route = routes[path]
            if (route == null && path != "file/upload") {
                log("no route for POST /$path")
                return send(ex, 404, JSON, gson.toJson(mapOf("error" to 0, "message" to "接口不存在：$path")).toByteArray())
            }
            val reply = try {
                val data = synchronized(lock) {
                    if (path == "file/upload") upload(type, bytes)
                    else route!!(Req(json(String(bytes, Charsets.UTF_8))?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()))
                }
                mapOf("data" to (if (data == null || data == Unit) "" else data), "error" to 1, "message" to "操作成功")
            } catch (f: Fail) {
                log("/$path failed: ${f.message}")
                mapOf("error" to 0, "message" to f.message)
            }
            send(ex, 200, JSON, gson.toJson(reply).toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            try { send(ex, 500, JSON, gson.toJson(mapOf("error" to 0, "message" to "服务器错误")).toByteArray()) } catch (ignored: Exception) {}
        }
    }

    private fun serveGet(ex: HttpExchange, path: String) {
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val name = path.substringAfterLast('/')
        when {
            path.startsWith("upload/") -> File(uploadDir, name).takeIf { it.isFile && !name.startsWith(".") }
                ?.let { send(ex, 200, mime(name), it.readBytes()) } ?: send(ex, 404, "text/plain", "not found".toByteArray())
            // Every img/ path gets a generated 96×96 PNG of one colour, picked from the name's
            // hash, so any name works and no stored picture is read.
            path.startsWith("img/") -> send(ex, 200, "image/png", png(name))
            path == "file/show-yx" -> {
                // The agreement page holds only a title from the seed's protocols map and one
                // fixed sentence, whatever the type.
                val title = (seed["protocols"] as? Map<*, *>)?.get(q["type"] ?: "")?.toString() ?: "协议"
                html(ex, title, "<p>本页为「$title」（类型 ${q["type"] ?: ""}）。使用本服务即表示您同意本协议的全部条款。</p>")
            }
            path == "share/page" -> synchronized(lock) { shares.find { it.s("zid") == q["id"] } }
                ?.let { html(ex, it.s("ztitle"), it.s("zcontent")) } ?: send(ex, 404, "text/plain", "not found".toByteArray())
            path.startsWith("page/") -> html(ex, "展览服务", "<p>${path.removePrefix("page/")} ${q["id"] ?: ""}</p>")
            // The download is 32,000 bytes of one repeated 32-character line, not a real package,
            // so Android's package installer would refuse to install it.
            path.startsWith("download/") -> send(ex, 200, "application/vnd.android.package-archive",
                "PK\u0003\u0004 exhibition update stand-in\n".repeat(1000).toByteArray())
            path.isEmpty() -> html(ex, "ExhibitionServer", "<p>${routes.size} routes</p>")
            else -> send(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun upload(type: String, body: ByteArray): Any {
        val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
        if (!type.startsWith("multipart/") || boundary.isEmpty()) throw Fail("未选择文件")
        val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val files = LinkedHashMap<String, Any?>()
        var pos = indexOf(body, delim, 0)
        while (pos >= 0) {
            val start = pos + delim.size + 2
            if (start > body.size || body[start - 2] == '-'.code.toByte()) break
            val next = indexOf(body, delim, start)
            if (next < 0) break
            val head = indexOf(body, "\r\n\r\n".toByteArray(), start).takeIf { it in start until next } ?: break
            val headers = String(body, start, head - start, Charsets.UTF_8)
            val disp = headers.lines().firstOrNull { it.lowercase().startsWith("content-disposition") } ?: ""
            val part = Regex("(?:^|[;\\s])name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)
            if (fileName != null) {
                val ext = fileName.substringAfterLast('.', "").lowercase().takeIf { it.matches(Regex("[a-z0-9]{1,5}")) } ?: "jpg"
                val saved = "${newId()}.$ext"
                File(uploadDir, saved).writeBytes(body.copyOfRange(head + 4, next - 2))
                files[part] = mapOf("baseUrl" to "upload/$saved", "showUrl" to baseUrl + "upload/$saved")
                log("upload $part ($fileName) -> upload/$saved")
            }
            pos = next
        }
        if (files.isEmpty()) throw Fail("未选择文件")
        return mapOf("status" to "1", "files" to files)
    }

    private fun html(ex: HttpExchange, title: String, body: String) = send(ex, 200, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3>$body</body></html>"
            .toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(code, -1); ex.close(); return }
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun png(name: String): ByteArray {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = java.awt.Color(Math.floorMod(name.hashCode(), 0xCCCCCC) + 0x202020)
        g.fillRect(0, 0, 96, 96); g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun mime(name: String) = when (name.substringAfterLast('.')) {
        "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "webp" -> "image/webp"
        else -> "application/octet-stream"
    }

    private fun log(s: String) = println("[ExhibitionServer] $s")

    companion object {
        const val PROPERTY = "exhibition.server"
        private const val JSON = "application/json; charset=utf-8"
        private const val NO_USER = "未找到用户"
        @Volatile private var shared: ExhibitionServer? = null

        /** Starts a server on a free loopback port and points the app at it (system property exhibition.server). */
        @JvmStatic
        fun start(): ExhibitionServer = start(0)

        @JvmStatic
        fun start(port: Int, data: File? = null): ExhibitionServer =
            ExhibitionServer(port, data).also { System.setProperty(PROPERTY, it.baseUrl) }

        /**
         * One server per JVM: ServiceFactory reads the property once, so tests share this instance
         * and call reset() to start from the seed again.
         */
        @JvmStatic
        @Synchronized
        fun shared(): ExhibitionServer = shared ?: start().also { shared = it }

        /** Alone: `ExhibitionServer [port] [data file]`; Ctrl-C stops it. */
        @JvmStatic
        fun main(args: Array<String>) {
            start(args.getOrNull(0)?.toIntOrNull() ?: 8090, args.getOrNull(1)?.let { File(it) })
            Thread.currentThread().join()
        }

        private fun dataFileLocation(): File? = listOfNotNull(System.getProperty("exhibition.server.data"),
            System.getProperty("basedir")?.let { "$it/stubs/server-data.json" }, "stubs/server-data.json", "../stubs/server-data.json")
            .map { File(it) }.firstOrNull { it.isFile }

        private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
            outer@ for (i in from..a.size - b.size) {
                for (j in b.indices) if (a[i + j] != b[j]) continue@outer
                return i
            }
            return -1
        }

        private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        private fun money(v: Double) = String.format(Locale.US, "%.2f", v)

        /** Dates come as unix seconds from the app; they are kept as yyyy-MM-dd. */
        private fun day(v: String) = if (v.matches(Regex("\\d{9,}"))) SimpleDateFormat("yyyy-MM-dd").format(Date(v.toLong() * 1000)) else v

        private fun secs(v: String): Long = if (v.matches(Regex("\\d{9,}"))) v.toLong()
            else try { SimpleDateFormat("yyyy-MM-dd").parse(v).time / 1000 } catch (e: Exception) { 0L }
    }
}

private typealias Rec = MutableMap<String, Any?>

private fun Map<String, Any?>.s(k: String): String = this[k]?.let { if (it is Double && it == Math.floor(it)) it.toLong().toString() else it.toString() } ?: ""
private fun Map<*, *>.l(k: String): List<String> = (this[k] as? List<*>)?.map { it.toString() } ?: emptyList()
@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.maps(k: String): List<Map<String, Any?>> = (this[k] as? List<Map<String, Any?>>) ?: emptyList()
@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.obj(k: String): Map<String, Any?> = (this[k] as? Map<String, Any?>) ?: emptyMap()
