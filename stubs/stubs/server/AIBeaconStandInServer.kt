// Stand-in for the AIBeacon SDK's servers (its node server and its push server, whose addresses
// AIDefines takes from the system properties aibeacon.node.baseUrl and aibeacon.push.baseUrl): a
// small HTTP server on 127.0.0.1 answering the SDK's gzipped JSON POSTs (AIAPIManager's
// Since20180515 requests) from state seeded from stubs/stubs/server/aibeacon-seed.json: the apps
// (app id and API key; any other pair gets HTTP 401), the devices registered at Areg/ with their
// custom parameters from Areg/custom-params/, and the beacon messages that Sns/get-detail/ gives
// for a push's place id and number. Start it from code (start/stop) or alone (main).
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

class AIBeaconStandInServer(seed: File = defaultSeed()) {

    /** The whole state; tests may read it (e.g. device(...)) to see what requests changed. */
    val state: JsonObject = JsonParser.parseString(seed.readText(Charsets.UTF_8)).asJsonObject
    private var server: HttpServer? = null
    val port: Int get() = server?.address?.port ?: -1

    /** Starts on the given port (0 = a free one) and returns the port bound. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange(it) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "aibeacon-stand-in").apply { isDaemon = true } }
        s.start()
        server = s
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The registered devices, each with its deviceId, appId, token and customParameters. */
    fun devices(): List<JsonObject> = synchronized(state) { state.getAsJsonArray("devices").map { it.asJsonObject } }

    private class Refusal(val http: Int) : Exception()

    private fun exchange(ex: HttpExchange) {
        val (status, text) = try {
            val body = JsonParser.parseString(GZIPInputStream(ex.requestBody).readBytes().toString(Charsets.UTF_8)).asJsonObject
            val app = ex.requestHeaders.getFirst("X-AIB-APP-ID").orEmpty() to ex.requestHeaders.getFirst("X-AIB-API-KEY").orEmpty()
            if (state.getAsJsonArray("apps").none { it.asJsonObject.s("appId") to it.asJsonObject.s("apiKey") == app } ||
                body.s("appId") to body.s("apiKey") != app) throw Refusal(401)
            200 to synchronized(state) { answer(ex.requestURI.path, body) }.toString()
        } catch (r: Refusal) {
            r.http to JsonObject().toString()
        } catch (e: Exception) {
            400 to JsonObject().toString()
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, body: JsonObject): JsonObject = when (path) {
        "/Areg/" -> device(body).apply {
            addProperty("appId", body.s("appId")); addProperty("token", body.s("token"))
        }.let { JsonObject().apply { addProperty("deviceId", it.s("deviceId")) } }
        "/Areg/custom-params/" -> device(body).apply {
            val params = get("customParameters")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add("customParameters", it) }
            body.getAsJsonObject("customParameters")?.entrySet()?.forEach { (k, v) -> params.add(k, v) }
        }.let { JsonObject().apply { add("customParameters", it.get("customParameters")) } }
        "/Sns/get-detail/" -> state.getAsJsonArray("messages").map { it.asJsonObject }
            .firstOrNull { it.s("placeId") == body.s("placeId") && it.get("num").asInt == body.get("num")?.asInt }
            ?: throw Refusal(404)
        else -> throw Refusal(404)
    }

    /** The device the request comes from, added on its first request. */
    private fun device(body: JsonObject): JsonObject = state.getAsJsonArray("devices").map { it.asJsonObject }
        .firstOrNull { it.s("deviceId") == body.s("deviceId") }
        ?: JsonObject().apply { addProperty("deviceId", body.s("deviceId")) }.also { state.getAsJsonArray("devices").add(it) }

    private fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    companion object {
        /** The seed file: stubs/stubs/server/aibeacon-seed.json under the working dir or a parent. */
        fun defaultSeed(): File {
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                File(dir, "stubs/stubs/server/aibeacon-seed.json").takeIf { it.isFile }?.let { return it }
                dir = dir.parentFile
            }
            return File("stubs/stubs/server/aibeacon-seed.json")
        }

        /** Runs the server alone: `AIBeaconStandInServer [port]` (default 8081). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AIBeaconStandInServer()
            println("AIBeacon stand-in server on http://127.0.0.1:${server.start(args.firstOrNull()?.toInt() ?: 8081)}/")
            Thread.currentThread().join()
        }
    }
}
