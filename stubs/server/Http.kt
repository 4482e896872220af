// Stands in for the studio's REST backend (the app's Retrofit APIs): request parsing, routing, JSON and
// date helpers of the stub server.
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** A non-2xx answer; its body is always a JSON object, as the app's TokenInterceptor parses every error body. */
class ApiError(val status: Int, val body: JsonObject) : RuntimeException(body.toString())

/** An error the app handles by its status alone (login 400/401, 401, 403 counsel clash, 404): no code, no dialog text. */
fun fail(status: Int, message: String): Nothing = throw ApiError(status, JsonObject().apply { addProperty("message", message) })

/** An error whose message the app shows in a dialog (code >= 10000). */
fun reject(code: Int, message: String, status: Int = 400): Nothing =
    throw ApiError(status, JsonObject().apply { addProperty("code", code); addProperty("message", message) })

fun notFound(): Nothing = fail(404, "요청한 정보를 찾을 수 없습니다.")

class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

class Req(val exchange: HttpExchange, val body: ByteArray) {
    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, String> = parseQuery(exchange.requestURI.rawQuery)
    var params: Map<String, String> = emptyMap()
    val host: String get() = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1")
    val bearer: String? get() = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()

    val json: JsonObject by lazy {
        val text = String(body, Charsets.UTF_8)
        if (text.isBlank()) JsonObject() else runCatching { JsonParser.parseString(text).asJsonObject }.getOrElse { reject(10000, "요청 형식이 올바르지 않습니다.") }
    }
    val parts: List<Part> by lazy { parseMultipart(exchange.requestHeaders.getFirst("Content-Type"), body) }
    /** The fields of an application/x-www-form-urlencoded body. */
    val form: Map<String, String> by lazy { parseQuery(String(body, Charsets.UTF_8)) }

    /** A query value; empty means no filter. */
    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
    fun qInt(name: String): Int? = q(name)?.toIntOrNull()
    fun qBool(name: String): Boolean = q(name).let { it == "true" || it == "1" }
    fun p(name: String): String = params.getValue(name)
    fun pInt(name: String): Int = params[name]?.toIntOrNull() ?: notFound()
    fun part(name: String): String? = parts.firstOrNull { it.name == name && it.fileName == null }?.text
    fun file(): Part? = parts.firstOrNull { it.fileName != null }
}

private fun decode(s: String): String = runCatching { URLDecoder.decode(s, "UTF-8") }.getOrDefault(s)

fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
}

/** Splits a multipart/form-data body; bytes go through ISO-8859-1, which maps every byte one to one. */
fun parseMultipart(contentType: String?, body: ByteArray): List<Part> {
    val boundary = contentType?.substringAfter("boundary=", "")?.substringBefore(";")?.trim('"', ' ')
    if (boundary.isNullOrEmpty()) return emptyList()
    return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { raw ->
        val headerEnd = raw.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val headers = raw.substring(0, headerEnd).lines()
        val disposition = headers.firstOrNull { it.startsWith("content-disposition", true) }.orEmpty()
        val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
        val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            ?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) }
        val type = headers.firstOrNull { it.startsWith("content-type", true) }?.substringAfter(":")?.trim()
        Part(name, fileName, type, raw.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
}

/** Method + path patterns ("{x}" captures a segment), tried in the order they were added. */
class Routes {
    private val mRoutes = ArrayList<Triple<String, List<String>, (Req) -> Any?>>()

    private fun add(method: String, path: String, handler: (Req) -> Any?) {
        mRoutes.add(Triple(method, path.removePrefix("/").split("/"), handler))
    }

    fun get(path: String, handler: (Req) -> Any?) = add("GET", path, handler)
    fun post(path: String, handler: (Req) -> Any?) = add("POST", path, handler)
    fun patch(path: String, handler: (Req) -> Any?) = add("PATCH", path, handler)
    fun delete(path: String, handler: (Req) -> Any?) = add("DELETE", path, handler)

    fun dispatch(req: Req): Any? {
        val segments = req.path.removePrefix("/").split("/").map { decode(it) }
        for ((method, pattern, handler) in mRoutes) {
            if (method != req.method || pattern.size != segments.size) continue
            val params = HashMap<String, String>()
            val match = pattern.indices.all { i ->
                val p = pattern[i]
                if (p.startsWith("{")) { params[p.trim('{', '}')] = segments[i]; true } else p == segments[i]
            }
            if (match) {
                req.params = params
                return handler(req)
            }
        }
        notFound()
    }
}

// JSON building and reading

fun tree(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is String -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Iterable<*> -> JsonArray().apply { v.forEach { add(tree(it)) } }
    else -> gson.toJsonTree(v)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, tree(v)) } }

fun JsonObject.given(key: String): Boolean = get(key)?.isJsonNull == false

fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

fun JsonObject.int(key: String): Int? = str(key)?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }

fun JsonObject.bool(key: String): Boolean? = str(key)?.let { it == "true" || it == "1" }

fun JsonObject.ints(key: String): List<Int>? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asString.toIntOrNull() }

fun JsonObject.child(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()

// Dates: zone-less local wall-clock time, as the app reads and writes them

val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** The server's clock; StubServer.moveClock moves it, so that a run can see time pass (tokens expire after 12 hours). */
var clock: Clock = Clock.systemDefaultZone()

fun now(): LocalDateTime = LocalDateTime.now(clock).withNano(0)
fun stamp(): String = now().format(DATE_TIME)
fun fmt(t: LocalDateTime?): String? = t?.format(DATE_TIME)
fun fmt(t: LocalTime): String = t.format(DateTimeFormatter.ofPattern("HH:mm:ss"))

private val DATE_RE = Regex("^(\\d{4})-?(\\d{1,2})-?(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?")
private val TIME_RE = Regex("^(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?")

/** Accepts yyyyMMdd, yyyy-MM-dd, yyyy-M-d, each optionally followed by " HH:mm[:ss]"; anything else is null. */
fun parseDateTime(s: String?): LocalDateTime? {
    val g = DATE_RE.find(s?.trim() ?: return null)?.groupValues ?: return null
    return runCatching {
        LocalDateTime.of(g[1].toInt(), g[2].toInt(), g[3].toInt(), g[4].toIntOrNull() ?: 0, g[5].toIntOrNull() ?: 0, g[6].toIntOrNull() ?: 0)
    }.getOrNull()
}

fun parseDate(s: String?): LocalDate? = parseDateTime(s)?.toLocalDate()

fun parseTime(s: String?): LocalTime? {
    val g = TIME_RE.find(s?.trim() ?: return null)?.groupValues ?: return null
    return runCatching { LocalTime.of(g[1].toInt(), g[2].toInt(), g[3].toIntOrNull() ?: 0) }.getOrNull()
}

fun digits(s: String?): String = s.orEmpty().filter { it.isDigit() }
