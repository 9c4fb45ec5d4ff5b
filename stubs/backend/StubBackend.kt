// Stands in for the service's backend server (not served anywhere): a small working server on this machine: it keeps push keys, agreements, orders and fail logs in memory and reads platform data, texts and versions from backend-data.json.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** An order made by POST /payment/reservation; completed once POST /payment/transaction accepts it. */
data class Order(
    val orderId: String, val productId: String, val tradeId: String, val userInfo: Int,
    val clientId: String?, val clientType: String?, val token: String? = null, val completed: Boolean = false
)

/**
 * The backend on 127.0.0.1. The data file defaults to the class path resource "backend/backend-data.json",
 * else stubs/backend/backend-data.json under the working directory.
 */
class StubBackend(dataFile: File? = null) {
    private class Reply(val code: Int, val bytes: ByteArray, val type: String)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: JsonObject = JsonParser.parseString(
        dataFile?.readText() ?: StubBackend::class.java.classLoader?.getResource("backend/backend-data.json")?.readText()
            ?: File("stubs/backend/backend-data.json").readText()
    ).asJsonObject
    private val keys = ConcurrentHashMap<Pair<String, String>, String>()
    private val agreed = ConcurrentHashMap<Pair<String, String>, Map<String, String>>()
    private val orderMap = ConcurrentHashMap<String, Order>()
    private val logs = CopyOnWriteArrayList<Map<String, String>>()
    private val requestTokens = ConcurrentHashMap.newKeySet<String>()
    private val accessTokens = ConcurrentHashMap<String, JsonObject>()
    private val orderSeq = AtomicInteger()
    @Volatile private var server: HttpServer? = null

    /** (bearer token, deviceId) to the push key. */
    val pushKeys: Map<Pair<String, String>, String> get() = keys
    /** (bearer token, deviceId) to the agreement values sent (isAgreePush, isAgreePushContents) and its clientType header. */
    val agreements: Map<Pair<String, String>, Map<String, String>> get() = agreed
    /** tradeId to its order. */
    val orders: Map<String, Order> get() = orderMap
    /** Bodies of POST /payment/fail-log, oldest first. */
    val failLogs: List<Map<String, String>> get() = logs
    /** "http://127.0.0.1:PORT"; the value for the system property bomtoon.api.host. */
    val baseUrl: String get() = "http://127.0.0.1:${checkNotNull(server) { "StubBackend not started" }.address.port}"

    fun start(): StubBackend = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                try {
                    send(ex, runCatching { handle(ex) }.getOrElse { res("result" to "ERROR", "message" to it.toString(), code = 500) })
                } finally { ex.close() }
            }
            start()
        }
    }

    fun stop() { server?.stop(0); server = null }

    private fun handle(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trimEnd('/')
        val seg = path.trim('/').split('/')
        val q = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            it.substringBefore('=').let(::decode) to it.substringAfter('=', "").let(::decode)
        }
        val header = { name: String -> ex.requestHeaders.getFirst(name) }
        val get = ex.requestMethod == "GET"
        val body = if (ex.requestMethod == "POST") bodyMap(ex.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()
        val auth = header("Authorization").orEmpty()
        return when {
            get && seg.size == 3 && seg[0] == "app" && seg[1] == "localize" ->
                entry("localized", seg[2])?.let { res("result" to "SUCCESS", "localized" to it) } ?: res("result" to "ERROR")
            get && seg.size == 3 && seg[0] == "app" && seg[2] == "platform" -> entry("platforms", seg[1])?.let { reply(it) } ?: notFound()
            get && seg.size == 3 && seg[0] == "app" && seg[2] == "integrity" -> entry("integrity", seg[1])?.let { reply(it) } ?: notFound()
            get && path == "/app/version" -> version(header("version"), header("appId"))
            !get && path in setOf("/push/key", "/push/agreement", "/push/key/delete") -> push(path, auth, body, header("clientType"))
            !get && path == "/payment/reservation" -> reserve(body, header("clientId"), header("clientType"))
            get && path == "/payment/inquiry" -> res("status" to "SUCCESS")
            !get && path == "/payment/transaction" -> transaction(body)
            !get && path == "/payment/fail-log" -> { logs += body; res("result" to "SUCCESS") }
            // Only the "OAuth " prefix is checked here; a real OAuth 1.0a server also verifies the
            // consumer key and the request signature before it issues a request token.
            !get && path == "/oauth/request_token" -> if (!auth.startsWith("OAuth ")) text(401, "unauthorized") else {
                val token = newId().also { requestTokens += it }
                text(200, "oauth_token=$token&oauth_token_secret=${newId()}&oauth_callback_confirmed=true")
            }
            // The request token is read from the query, no oauth_verifier is needed, and the reply
            // always carries the first xUsers entry; under OAuth 1.0a the user must first
            // authorize the token, and the verifier must be sent back with it.
            !get && path == "/oauth/access_token" -> if (!requestTokens.remove(q["oauth_token"].orEmpty())) text(401, "unauthorized") else {
                val user = data.getAsJsonArray("xUsers")[0].asJsonObject
                val token = newId().also { accessTokens[it] = user }
                text(200, "oauth_token=$token&oauth_token_secret=${newId()}&user_id=${user["id"].asString}&screen_name=${user["screen_name"].asString}")
            }
            // The signature in the Authorization header is never checked, only oauth_token is read
            // from it, and the reply has just id_str, screen_name and email rather than a full
            // user object.
            get && path == "/1.1/account/verify_credentials.json" ->
                Regex("oauth_token=\"([^\"]*)\"").find(auth)?.let { accessTokens[decode(it.groupValues[1])] }?.let { user ->
                    res("id_str" to user["id"].asString, "screen_name" to user["screen_name"].asString,
                        "email" to user["email"]?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() })
                } ?: text(401, "unauthorized")
            get && seg.size == 2 && seg[0] == "img" && Regex("[\\w.-]+\\.png").matches(seg[1]) ->
                Reply(200, png(seg[1].hashCode() and 0xFFFFFF), "image/png")
            else -> notFound()
        }
    }

    private fun version(version: String?, appId: String?): Reply {
        val e = entry("versions", appId.orEmpty())
        if (version.isNullOrBlank() || e == null) return res("result" to "ERROR")
        val update = older(version, e["latest"].asString)
        val data = e.deepCopy().apply {
            remove("latest")
            addProperty("isUpdate", update)
            addProperty("isForced", update && e["isForced"]?.asBoolean == true)
        }
        return res("result" to "SUCCESS", "versionData" to data)
    }

    private fun push(path: String, auth: String, b: Map<String, String>, clientType: String?): Reply {
        val token = if (auth.startsWith("Bearer ")) auth.removePrefix("Bearer ").trim() else ""
        if (token.isEmpty()) return res("result" to "FAIL", code = 401)
        val id = token to b["deviceId"].orEmpty()
        val pushKey = b["pushKey"].orEmpty()
        val ok = when (path) {
            "/push/key" -> (id.second.isNotEmpty() && pushKey.isNotEmpty()).also { if (it) keys[id] = pushKey }
            "/push/agreement" -> keys.containsKey(id).also { if (it) agreed[id] = b.filterKeys { k -> k.startsWith("isAgree") } + ("clientType" to clientType.orEmpty()) }
            else -> (keys.remove(id) != null).also { if (it) agreed.remove(id) }
        }
        return res("result" to if (ok) "SUCCESS" else "FAIL")
    }

    private fun reserve(b: Map<String, String>, clientId: String?, clientType: String?): Reply {
        val productId = b["productId"]
        if (productId.isNullOrEmpty()) return res("status" to "FAIL")
        val order = Order("ORD-${System.currentTimeMillis()}-${orderSeq.incrementAndGet()}", productId, UUID.randomUUID().toString(),
            b["userId"]?.toIntOrNull() ?: 0, clientId, clientType)
        orderMap[order.tradeId] = order
        return res("status" to "SUCCESS", "payment" to mapOf("orderId" to order.orderId, "productId" to productId,
            "tradeId" to order.tradeId, "userInfo" to order.userInfo))
    }

    @Synchronized private fun transaction(b: Map<String, String>): Reply {
        val order = orderMap[b["tradeId"].orEmpty()] ?: return res("result" to "ERROR", "returnCode" to "9001")
        val token = b["token"].orEmpty()
        val product = entry("products", order.productId)
        if (order.completed || token.isEmpty() || product == null) return res("result" to "ERROR", "returnCode" to "9002")
        orderMap[order.tradeId] = order.copy(token = token, completed = true)
        val payment = data.getAsJsonObject("payment")
        val result = product.deepCopy().apply {
            addProperty("returnUrl", payment["returnUrl"].asString)
            addProperty("paymentMenu", payment["paymentMenu"].asString)
            addProperty("transactionId", "TX-" + newId())
            addProperty("status", "Completed")
        }
        return res("result" to "SUCCESS", "returnCode" to "0000", "data" to result)
    }

    private fun entry(section: String, key: String): JsonObject? =
        data.getAsJsonObject(section)?.get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    /** True when dotted version a is lower than b ("1.0.0" < "1.0.1"; missing parts count as 0). */
    private fun older(a: String, b: String): Boolean {
        val x = a.split('.').map { p -> p.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split('.').map { p -> p.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d < 0
        }
        return false
    }

    private fun bodyMap(text: String): Map<String, String> = runCatching {
        JsonParser.parseString(text).asJsonObject.entrySet().filter { !it.value.isJsonNull }
            .associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }
    }.getOrDefault(emptyMap())

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    private fun newId() = UUID.randomUUID().toString().replace("-", "")
    private fun reply(body: Any, code: Int = 200) = Reply(code, gson.toJson(body).toByteArray(), "application/json; charset=utf-8")
    private fun res(vararg pairs: Pair<String, Any?>, code: Int = 200) = reply(linkedMapOf(*pairs), code)
    private fun text(code: Int, s: String) = Reply(code, s.toByteArray(), "text/plain; charset=utf-8")
    private fun notFound() = res("result" to "ERROR", code = 404)

    private fun send(ex: HttpExchange, r: Reply) {
        ex.responseHeaders.set("Content-Type", r.type)
        ex.sendResponseHeaders(r.code, if (r.bytes.isEmpty()) -1 else r.bytes.size.toLong())
        ex.responseBody.use { it.write(r.bytes) }
    }

    /** An 8x8 PNG of one colour (0xRRGGBB). */
    private fun png(rgb: Int): ByteArray {
        val out = ByteArrayOutputStream()
        val dos = DataOutputStream(out)
        fun chunk(type: String, d: ByteArray) {
            dos.writeInt(d.size); dos.write(type.toByteArray()); dos.write(d)
            dos.writeInt(CRC32().apply { update(type.toByteArray()); update(d) }.value.toInt())
        }
        dos.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk("IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        val row = byteArrayOf(0) + ByteArray(24) { i -> (rgb shr (16 - 8 * (i % 3))).toByte() }
        chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> repeat(8) { d.write(row) } } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
