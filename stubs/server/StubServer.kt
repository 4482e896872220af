// Stands in for the studio's REST backend, which can't be had: a small working server on 127.0.0.1 with every
// route the app calls, keeping its data in memory from server/seed.json (routes in *Routes.kt, data in Store.kt).
package server

import com.google.gson.JsonElement
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Clock
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer private constructor(port: Int) {
    private val mStore = Store.load()
    private val mRoutes = Routes().apply {
        accountRoutes(mStore)
        lectureRoutes(mStore)
        userRoutes(mStore)
        boardRoutes(mStore)
    }
    private val mExecutor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
    private val mServer: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
        executor = mExecutor
        start()
    }

    /** "http://127.0.0.1:PORT/", the value for the app's service_domain. */
    val url: String = "http://127.0.0.1:${mServer.address.port}/"

    fun stop() {
        mServer.stop(0)
        mExecutor.shutdownNow()
    }

    /** The last code "sent by SMS" to a mobile (the server prints it too), for whoever plays the phone. */
    fun validationCode(mobile: String): String? = synchronized(mStore) {
        mStore.validations.values.lastOrNull { digits(it.mobile) == digits(mobile) }?.code
    }

    /** Moves the server's clock by [by] (negative moves it back). */
    fun moveClock(by: Duration) = synchronized(mStore) { clock = Clock.offset(clock, by) }

    private fun handle(exchange: HttpExchange) {
        var status = 200
        var type = "application/json; charset=utf-8"
        val bytes: ByteArray = try {
            val req = Req(exchange, exchange.requestBody.readBytes())
            when (val result = synchronized(mStore) { mStore.host = req.host; mRoutes.dispatch(req) }) {
                is Upload -> result.bytes.also { type = result.type }
                is String -> result.toByteArray().also { type = "text/plain; charset=utf-8" }
                is JsonElement -> gson.toJson(result).toByteArray()
                else -> "{}".toByteArray()
            }
        } catch (e: ApiError) {
            status = e.status
            e.body.toString().toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            status = 500
            obj("code" to 10099, "message" to "서버 오류: ${e.message}").toString().toByteArray()
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts on 127.0.0.1; port 0 takes a free one. */
        fun start(port: Int = 0): StubServer = StubServer(port)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Stub server running at ${server.url}")
            Thread.currentThread().join()
        }
    }
}
