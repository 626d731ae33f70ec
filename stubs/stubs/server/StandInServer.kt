// Stand-in for the app's server (the JSON API that app.api.BaseApi posts to at ApiConfig.baseUrl)
// and for the zip-code lookup that app.api.ZipCloudApi calls (GET /api/search?zipcode=): a small
// HTTP server on 127.0.0.1 that keeps members, cards, coupons, topics, notices, rewards and
// settings, seeded from stubs/stubs/server/seed.json, checks what each request sends and answers
// from that state, changing it on updates. A request's member is the one whose access_token is
// the Authorization bearer, or whose terminal_id the body carries; none gives HTTP 403. It can be
// put into maintenance (result_code 10) or a forced update (result_code 11). It also stands in
// for the linked-account login site (GET/POST /auth/payout_param, GET /logout_sender): a plain
// page whose form of member ID and password, checked against the members, redirects to the app's
// return link wespo://wester/result with mode=1 and the member's access token (a wrong password
// shows the form again); logout redirects with mode=2. Start it from code (start/stop) or alone
// (main).
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

class StandInServer(seed: File = defaultSeed()) {

    /** The whole state; tests may read it (e.g. member("taro")) to see what requests changed. */
    val state: JsonObject = JsonParser.parseString(seed.readText(Charsets.UTF_8)).asJsonObject
    private var server: HttpServer? = null
    val port: Int get() = server?.address?.port ?: -1
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Starts on the given port (0 = a free one) and returns the port bound. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange(it) }
        s.createContext("/auth/payout_param") { loginPage(it) }
        s.createContext("/logout_sender") { redirect(it, "mode=2") }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        s.start()
        server = s
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** While on, every API request is answered with result_code 10 (maintenance). */
    fun setMaintenance(on: Boolean) = synchronized(state) { state.addProperty("maintenance", on) }

    /** While on, requests from app versions below the required one get result_code 11. */
    fun setForcedUpdate(on: Boolean, requiredVersion: String = "99.0.0") =
        synchronized(state) { state.addProperty("required_version", if (on) requiredVersion else "0") }

    /** While set, requests to this path (e.g. "get_nickname") get HTTP 408, as a request that timed out. */
    fun setTimingOut(path: String?) = synchronized(state) { state.addProperty("timing_out", path) }

    fun member(nicknameOrMail: String): JsonObject? = synchronized(state) {
        members().firstOrNull { it.s("nickname") == nicknameOrMail || it.s("mail_address") == nicknameOrMail }
    }

    /**
     * The loot-box vending machine reading a code shown by get_qr_code: the reward is used up and
     * the app's next get_qr_result reports it unlocking, with the rank won and the locker to open.
     */
    fun readQr(qr: String, rank: Int, lockerNo: String): Boolean = synchronized(state) {
        val rr = members().flatMap { it.arr("retained_rewards").objs() }.firstOrNull { it.s("qr") == qr && it.i("qr_status") == 1 }
            ?: return false
        rr.addProperty("qr_status", 3); rr.addProperty("rank", rank); rr.addProperty("locker_no", lockerNo)
        rr.addProperty("reward_status", 2); rr.addProperty("used_at", today())
        true
    }

    /** Mails the server has sent (nickname reminders, one-time passwords), newest last. */
    fun outbox(): List<JsonObject> = synchronized(state) { state.arr("outbox").objs() }

    /** The survey site taking a member's answer to a questionnaire: it is answered and its reward coins are added. */
    fun answerQuestionnaire(nickname: String, id: Int): Boolean = synchronized(state) {
        val m = member(nickname) ?: return false
        val q = find("questionnaires", "id", id) ?: return false
        m.arr("answered_questionnaires").toggle(id, true); addCoins(m, q.i("reward_amount"), "questionnaire")
        true
    }

    /** The API paths requested so far, oldest first. */
    val requested: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    // ---- protocol ---------------------------------------------------------------------------

    private class Refusal(val http: Int, val body: JsonObject) : Exception()

    private inner class Req(val path: String, val body: JsonObject, private val token: String?) {
        val member: JsonObject? by lazy {
            val tid = body.s("terminal_id")
            members().firstOrNull { m -> token != null && token.isNotEmpty() && m.s("access_token") == token }
                ?: members().firstOrNull { m -> tid.isNotEmpty() && m.s("terminal_id") == tid }
        }
        /** The member the request comes from; an unknown terminal gets HTTP 403. */
        val m: JsonObject get() = member ?: throw Refusal(403, JsonObject())
        fun s(k: String) = body.s(k)
        fun i(k: String) = body.get(k)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
        fun b(k: String) = body.get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        fun a(k: String): JsonArray = body.get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        fun o(k: String): JsonObject = body.get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    private fun exchange(ex: HttpExchange) {
        val (status, text) = try {
            val path = ex.requestURI.path.removePrefix("/api/").removePrefix("/api")
            if (ex.requestMethod == "GET" && path == "search") {
                200 to zipSearch(query(ex.requestURI.rawQuery)["zipcode"] ?: "").toString()
            } else {
                val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val body = if (raw.isBlank()) JsonObject() else JsonParser.parseString(raw).asJsonObject
                val token = ex.requestHeaders["Authorization"]?.firstOrNull()?.removePrefix("Bearer ")?.trim()
                200 to synchronized(state) { answer(Req(path, body, token)) }.toString()
            }
        } catch (r: Refusal) {
            r.http to r.body.toString()
        } catch (e: Exception) {
            400 to JsonObject().toString()
        }
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // ---- the linked-account login site -------------------------------------------------------
    // PayoutWesterLinkerApi sends the browser to /auth/payout_param?wester_linker=… to log in and
    // to /logout_sender?wester_linker=… to log out. Both end at the app's return link.

    private val returnLink = "wespo://wester/result"

    /** A form of member ID (nickname or mail address) and password, posted back here; a match redirects with mode=1. */
    private fun loginPage(ex: HttpExchange) {
        val posted = ex.requestMethod == "POST"
        val form = query(if (posted) ex.requestBody.readBytes().toString(Charsets.UTF_8) else ex.requestURI.rawQuery)
        val token = if (!posted) null else synchronized(state) {
            member(form["member_id"] ?: "")?.takeIf { it.s("password").isNotEmpty() && it.s("password") == form["password"] }
                ?.let { m -> m.s("access_token").ifEmpty { token("A").also { m.addProperty("access_token", it) } } }
        }
        if (token != null) return redirect(ex, "mode=1&access_token=" + URLEncoder.encode(token, "UTF-8"))
        val linker = (form["wester_linker"] ?: "").replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
        val html = "<html><body><form method=\"post\" action=\"/auth/payout_param\">" +
            (if (posted) "<p>The member ID or password is wrong.</p>" else "") +
            "<input type=\"hidden\" name=\"wester_linker\" value=\"$linker\">" +
            "<p>Member ID <input name=\"member_id\"></p><p>Password <input type=\"password\" name=\"password\"></p>" +
            "<button type=\"submit\">Log in</button></form></body></html>"
        val bytes = html.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun redirect(ex: HttpExchange, query: String) {
        ex.responseHeaders.add("Location", "$returnLink?$query")
        ex.sendResponseHeaders(302, -1)
        ex.close()
    }

    private fun answer(r: Req): JsonObject {
        requested.add(r.path)
        if (state.bool("maintenance")) return result(10)
        if (older(r.s("version"), state.s("required_version"))) return result(11)
        if (r.path == state.s("timing_out")) throw Refusal(408, JsonObject())
        val handler = handlers[r.path] ?: throw Refusal(404, JsonObject())
        return handler(r)
    }

    private fun result(code: Int) = JsonObject().apply { addProperty("result_code", code) }

    /** A refusal with a result code the app handles, carrying the service centre's contacts. */
    private fun refuse(code: Int): Nothing = throw Refusal(200, result(code).apply {
        add("result_info", JsonObject().apply { add("contacts", state.arr("contacts")) })
    })

    /** A form error: result_code 0 with one entry in "errors" (input_id and error_code as the app maps them). */
    private fun fieldError(inputId: Int, errorCode: Int, message: String): Nothing = throw Refusal(200, result(0).apply {
        add("errors", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("input_id", inputId); addProperty("error_code", errorCode); addProperty("error_message", message)
            })
        })
    })

    /** A refused reward exchange: a code from 4100 to 4103 with the title and message the app shows. */
    private fun refuseExchange(code: Int, title: String, message: String): Nothing = throw Refusal(200, result(code).apply {
        add("exchange_reward_error", JsonObject().apply { addProperty("title", title); addProperty("message", message) })
    })

    /** A request the app never sends that way (an unknown id): HTTP 400. */
    private fun badRequest(): Nothing = throw Refusal(400, JsonObject())

    private fun ok(vararg fields: Pair<String, Any?>) = result(0).apply {
        fields.forEach { (k, v) -> if (v != null) add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
    }

    // ---- state helpers ----------------------------------------------------------------------

    private fun members() = state.arr("members").objs()
    private fun nextId(): Int = (state.get("next_id")?.asInt ?: 1000).also { state.addProperty("next_id", it + 1) }
    private fun token(prefix: String) = prefix + UUID.randomUUID().toString().replace("-", "")
    private fun today() = SimpleDateFormat("yyyyMMdd").format(Date())
    private fun now() = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
    private fun find(list: String, key: String, id: Int) = state.arr(list).objs().firstOrNull { it.i(key) == id }
    private fun cardType(kgCd: String) = state.arr("card_types").objs().firstOrNull { it.s("kg_cd") == kgCd }
    private fun originatorsOf(m: JsonObject) = m.arr("cards").objs().flatMap { c -> c.arr("cms_originator_ids").map { it.asInt } }.toSet()
    private fun kgCodes(m: JsonObject) = m.arr("cards").objs().map { it.s("kg_cd") }.toSet()
    private fun visible(item: JsonObject, m: JsonObject) =
        !item.has("kg_cd") || item.s("kg_cd") in kgCodes(m) || item.s("kg_cd").isEmpty()

    private fun mail(to: String, subject: String, text: String) = state.arr("outbox").add(JsonObject().apply {
        addProperty("to", to); addProperty("subject", subject); addProperty("text", text)
    })

    private fun copyFields(from: JsonObject, to: JsonObject, keys: List<String>) =
        keys.forEach { k -> from.get(k)?.let { to.add(k, it) } }

    // ---- handlers: one per API path -----------------------------------------------------------

    private val kaiinInfoKeys = listOf("last_name", "first_name", "last_name_kana", "first_name_kana", "gender",
        "zip_code", "prefectures", "address", "address_detail", "phone_number", "magazine_setting", "direct_mail_setting")

    private infix fun String.answers(handler: (Req) -> JsonObject) = this to handler

    private val handlers: Map<String, (Req) -> JsonObject> = mapOf(
        // start
        "get_service_term_info" answers { _ -> ok("service_term_version" to state.s("service_term_version")) },
        "payout_dummy_id" answers { _ ->
            val m = JsonObject().apply {
                addProperty("kaiin_no", "9" + nextId().toString().padStart(9, '0'))
                addProperty("kaiin_status", 4); addProperty("jwest_status", 0)
                addProperty("access_token", token("D")); addProperty("terminal_id", token("T"))
            }
            state.arr("members").add(m)
            ok("access_token" to m.s("access_token"), "terminal_id" to m.s("terminal_id"))
        },
        "get_offline_info" answers { r ->
            val m = r.m
            ok("access_token" to m.s("access_token"), "jwest_status" to m.i("jwest_status"),
                "kaiin_status" to m.i("kaiin_status"), "kaiin_no" to m.s("kaiin_no"),
                "card_list" to m.arr("cards").objs().map { c -> c.pick("kaiin_no", "card_status", "card_name", "kg_cd", "cms_originator_ids") })
        },
        "get_rank_list" answers { r ->
            ok("card_list" to r.m.arr("cards").objs().map { c ->
                c.pick("kg_cd").apply {
                    addProperty("level", rankOf(c).first.i("level")); addProperty("card_rank_name", rankOf(c).first.s("rank_text"))
                    addProperty("card_img", cardType(c.s("kg_cd"))?.s("card_image") ?: "")
                }
            })
        },
        "get_card_list" answers { r ->
            ok("card_data" to state.arr("card_types"), "is_birthday_velify_third_faild" to if (r.m.i("birthday_failures") >= 3) 1 else 0)
        },
        "get_registered_wespo_kaiin_info" answers { r ->
            r.m.obj("kaiin_info").deepCopy().apply {
                addProperty("result_code", 0)
                addProperty("mail_address", r.m.s("mail_address")); addProperty("birthday", r.m.s("birthday"))
            }
        },
        "get_onetime_password_status" answers { r ->
            ok("confirmed_status" to if (r.m.bool("mail_confirmed")) 2 else 1, "mail_address" to r.m.s("mail_address"))
        },
        "push_token" answers { r -> r.m.addProperty("push_token", r.s("push_token")); ok() },
        "update_banner_count" answers { r ->
            val banner = find("banners", "id", r.i("banner_id")) ?: badRequest()
            banner.addProperty("tap_count", banner.i("tap_count") + 1); ok()
        },
        "get_home_version" answers { r ->
            // No home: originator 0, enabled. A home whose originator was disabled: originator 0,
            // not enabled, with the member's other originators to choose from.
            val o = find("originators", "id", r.m.i("top_originator_id"))?.takeIf { it.bool("is_enabled") }
            val removed = o == null && r.m.i("top_originator_id") != 0
            ok("originator_id" to (o?.i("id") ?: 0), "last_update_at" to o?.s("last_update_at"), "is_enabled" to !removed,
                "resetting_originator_list" to if (!removed) null else originatorsOf(r.m).mapNotNull { find("originators", "id", it) }
                    .filter { it.bool("is_enabled") }
                    .map { it.pick("id", "originator_name", "image_path").apply { addProperty("is_favorite", it.i("id") in r.m.ints("favorites")) } })
        },
        "get_home_info" answers { r ->
            val o = find("originators", "id", r.m.i("top_originator_id"))?.takeIf { it.bool("is_enabled") }
            ok("originator_info" to o?.let {
                it.pick("last_update_at", "screen_design").apply {
                    addProperty("originator_id", it.i("id")); addProperty("has_multi_sc", scsOf(it.i("id")).size > 1)
                }
            })
        },
        "get_nickname" answers { r -> ok("nickname" to r.m.s("nickname")) },
        "daily_login_bonus" answers { r ->
            if (r.m.s("bonus_date") != today()) {
                r.m.addProperty("bonus_date", today()); addCoins(r.m, state.i("daily_bonus_coins"), "daily login bonus")
            }
            ok()
        },
        // login
        "login" answers { r ->
            val m = member(r.s("nickname"))
            if (m == null || m.s("password").isEmpty() || m.s("password") != r.s("password"))
                fieldError(4, 43, "nickname or password is wrong")
            if (m.bool("suspended")) refuse(4001)
            if (m.s("terminal_id").isEmpty()) m.addProperty("terminal_id", token("T"))
            if (m.s("access_token").isEmpty()) m.addProperty("access_token", token("A"))
            ok("access_token" to m.s("access_token"), "terminal_id" to m.s("terminal_id"))
        },
        "logout" answers { r -> r.m.addProperty("access_token", ""); r.m.addProperty("terminal_id", ""); ok() },
        "auth/payout_wester_linker" answers { r ->
            if (r.i("mode") !in 1..2) badRequest()
            ok("wester_linker" to token("L").also { r.member?.addProperty("wester_linker", it) })
        },
        "get_reward_presentation_status" answers { r ->
            ok("is_reward_presentation" to (r.m.i("kaiin_status") !in listOf(3, 6) && !r.m.bool("register_reward_given")),
                "reward_image" to state.s("register_reward_image"))
        },
        // forgotten nickname / password
        "send_nickname" answers { r ->
            val m = members().firstOrNull { it.s("mail_address") == r.s("email") && it.s("birthday") == r.s("birthday") } ?: refuse(2001)
            mail(m.s("mail_address"), "nickname", m.s("nickname")); ok()
        },
        "reset_password" answers { r ->
            val m = members().firstOrNull { it.s("kaiin_no") == r.s("kaiin_no") && it.s("nickname") == r.s("nickname") && it.s("birthday") == r.s("birthday") }
                ?: refuse(153)
            if (r.s("new_password") != r.s("confirm_password")) fieldError(5, 46, "passwords differ")
            m.addProperty("password", r.s("new_password")); ok()
        },
        // registration
        "issue_one_time_password" answers { r ->
            val mail = r.s("mail_address")
            if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(mail)) fieldError(7, 121, "mail address format")
            if (members().any { it !== r.m && it.s("mail_address") == mail && it.bool("mail_confirmed") }) refuse(22)
            val code = (100000..999999).random().toString()
            r.m.addProperty("pending_mail", mail); r.m.addProperty("otp", code)
            mail(mail, "one-time password", code); ok()
        },
        "auth_one_time_password" answers { r ->
            val m = r.m
            val passed = m.s("otp").isNotEmpty() && m.s("pending_mail") == r.s("mail_address") && m.s("otp") == r.s("password")
            if (passed) {
                m.addProperty("mail_address", r.s("mail_address")); m.addProperty("mail_confirmed", true); m.remove("otp")
            }
            ok("auth_result" to if (passed) 1 else 0,
                "access_token" to if (passed) m.s("access_token") else null, "terminal_id" to if (passed) m.s("terminal_id") else null)
        },
        "update_wespo_account" answers { r -> register(r, 3); ok() },
        "register_wester" answers { r -> register(r, 6); ok("wester_id" to r.m.s("wester_id").ifEmpty { "W" + nextId() }.also { r.m.addProperty("wester_id", it) }) },
        // cards
        "get_card_status" answers { r ->
            val m = r.m
            val card = state.arr("issued_cards").objs().firstOrNull { it.s("kg_cd") == r.s("kg_cd") && it.s("card_number") == r.s("card_number") }
                ?: fieldError(6, 32, "card number not found")
            if (members().any { o -> o.arr("cards").objs().any { it.s("kaiin_no") == card.s("card_number") } }) refuse(4007)
            val pinOk = !r.b("is_pin_number_exist") || card.s("pin_number") == r.s("pin_number")
            val birthdayOk = card.s("birthday") == r.s("birthday")
            if (!birthdayOk) m.addProperty("birthday_failures", m.i("birthday_failures") + 1)
            val body = ok("kg_cd" to card.s("kg_cd"), "card_number" to card.s("card_number"),
                "is_birthday_velify_third_faild" to if (m.i("birthday_failures") >= 3) 1 else 0)
            when {
                !pinOk && !birthdayOk -> body.apply { addProperty("result_code", 4010) }
                !pinOk -> body.apply { addProperty("result_code", 4005) }
                !birthdayOk -> body.apply { addProperty("result_code", 4006) }
                else -> body.also { m.arr("verified_cards").add(card.s("card_number")) }
            }
        },
        "add_card" answers { r ->
            val m = r.m
            val type = cardType(r.s("kg_cd")) ?: fieldError(6, 31, "unknown card")
            if (r.s("kg_cd") in kgCodes(m)) refuse(4011)
            val kaiinNo = if (r.i("card_type") == 2) {
                if (!type.bool("enable_digital_card")) refuse(3001)
                type.s("kg_cd") + nextId().toString().padStart(type.i("kaiin_no_length").coerceAtLeast(4) - type.s("kg_cd").length, '0')
            } else {
                r.s("kaiin_no").takeIf { no -> m.arr("verified_cards").any { it.asString == no } } ?: refuse(4004)
            }
            m.arr("cards").add(JsonObject().apply {
                addProperty("kg_cd", type.s("kg_cd")); addProperty("kaiin_no", kaiinNo); addProperty("card_status", 1); addProperty("card_type", r.i("card_type"))
                addProperty("card_name", type.s("card_name")); add("cms_originator_ids", type.arr("cms_originator_ids"))
                addProperty("points", 0)
            })
            if (m.i("top_originator_id") == 0) m.addProperty("top_originator_id", type.arr("cms_originator_ids").firstOrNull()?.asInt ?: 0)
            ok("kaiin_no" to kaiinNo)
        },
        "get_retention_card_list" answers { r ->
            ok("is_announced_portacube" to true, "card_data" to r.m.arr("cards").objs().map { c ->
                val t = cardType(c.s("kg_cd")) ?: JsonObject()
                c.pick("card_name", "kg_cd", "kaiin_no").apply {
                    addProperty("status", c.i("card_status").toString()); addProperty("is_wespo", false)
                    addProperty("card_image", t.s("card_image")); addProperty("logo_image", t.s("card_image"))
                    addProperty("jwest_flag", false); addProperty("is_integrate_agreed", true)
                }
            })
        },
        "get_mail_magazine_info" answers { r -> magazine(r.m, r.s("kg_cd")).deepCopy().apply { addProperty("result_code", 0) } },
        "update_mail_magazine_info" answers { r ->
            val mag = magazine(r.m, r.s("kg_cd"))
            mag.addProperty("delivery_type", r.i("delivery_type")); mag.addProperty("delivery_dm", r.i("delivery_dm"))
            val chosen = r.a("select_item_values").map { it.asInt }
            mag.arr("sc_magazine_receive_settings").objs().forEach { it.addProperty("is_magazine_receive", if (it.i("select_item_value") in chosen) 1 else 0) }
            ok()
        },
        "get_sc_list" answers { r ->
            val m = r.m
            val origin = r.s("originator_id").toIntOrNull()
            val ids = origin?.let { setOf(it) } ?: if (r.s("kg_cd").isNotEmpty())
                cardType(r.s("kg_cd"))?.arr("cms_originator_ids")?.map { it.asInt }?.toSet() ?: emptySet() else originatorsOf(m)
            ok("sc_list" to ids.flatMap { scsOf(it) }.map { sc -> scView(sc, m) })
        },
        "get_sc_group_list" answers { _ -> ok("sc_group_list" to state.arr("sc_groups")) },
        "get_originator_group_list" answers { _ -> ok("originator_group_list" to state.arr("originator_groups")) },
        "get_originator_list" answers { r ->
            val m = r.m
            val mine = originatorsOf(m)
            ok("is_announced_portacube" to true, "originator_list" to state.arr("originators").objs()
                .filter { (r.body.has("originator_id") && it.i("id") == r.i("originator_id")) || (!r.body.has("originator_id") && it.i("id") in mine) }
                .filter { r.s("kg_cd").isEmpty() || it.s("kg_cd") == r.s("kg_cd") }
                .map { o ->
                    o.pick("id", "kg_cd", "originator_name", "image_path", "selected_image_path", "originator_group_id", "search_string_list").apply {
                        addProperty("has_multiple_sc", scsOf(o.i("id")).size > 1)
                        addProperty("is_top_originator", m.i("top_originator_id") == o.i("id"))
                        addProperty("is_favorite", o.i("id") in m.ints("favorites"))
                        addProperty("is_push_configured", scsOf(o.i("id")).any { m.obj("push").has(it.i("id").toString()) })
                    }
                })
        },
        "update_top_originator" answers { r ->
            find("originators", "id", r.i("originator_id")) ?: badRequest()
            r.m.addProperty("top_originator_id", r.i("originator_id")); ok()
        },
        "update_favorite_originator" answers { r ->
            find("originators", "id", r.i("originator_id")) ?: badRequest()
            r.m.arr("favorites").toggle(r.i("originator_id"), r.b("is_favorite")); ok()
        },
        "update_frequently_sc" answers { r -> r.a("sc_list").objs().forEach { r.m.arr("frequently").toggle(it.i("sc_id"), it.bool("is_frequently")) }; ok() },
        "update_push_setting" answers { r -> r.a("sc_list").objs().forEach { r.m.obj("push").addProperty(it.i("sc_id").toString(), it.bool("is_push_send")) }; ok() },
        "initialized_push_setting" answers { r -> originatorsOf(r.m).flatMap { scsOf(it) }.forEach { r.m.obj("push").addProperty(it.i("id").toString(), true) }; ok() },
        "update_notice_disp_settings" answers { r -> r.a("sc_list").objs().forEach { r.m.arr("notice_hidden").toggle(it.i("sc_id"), !it.bool("is_disp")) }; ok() },
        "update_coupon_disp_settings" answers { r -> r.a("sc_list").objs().forEach { r.m.arr("coupon_hidden").toggle(it.i("sc_id"), !it.bool("is_disp")) }; ok() },
        "initialize_coupon_disp_settings" answers { r -> r.m.arr("coupon_hidden"); ok() },
        "register_store_code" answers { r ->
            val card = r.m.arr("cards").objs().firstOrNull { it.s("kg_cd") == r.s("kg_cd") } ?: fieldError(6, 31, "card not registered")
            val valid = !r.body.has("store_code") || state.arr("store_codes").objs().any { it.s("kg_cd") == r.s("kg_cd") && it.s("store_code") == r.s("store_code") }
            if (valid) card.addProperty("store_code", r.s("store_code"))
            ok("auth_result" to if (valid) 1 else 0)
        },
        // profile, withdrawal
        "update_nickname" answers { r ->
            val nick = r.s("nickname")
            if (nick.isEmpty()) fieldError(3, 30, "nickname required")
            if (members().any { it !== r.m && it.s("nickname") == nick }) refuse(21)
            r.m.addProperty("nickname", nick); ok("nickname" to nick)
        },
        "update_password" answers { r ->
            if (r.s("current_password") != r.m.s("password")) fieldError(4, 43, "current password is wrong")
            if (r.s("new_password") != r.s("confirm_password")) fieldError(5, 46, "passwords differ")
            r.m.addProperty("password", r.s("new_password")); ok("access_token" to r.m.s("access_token"))
        },
        "withdraw_account" answers { r ->
            if (r.s("password") != r.m.s("password")) refuse(2102)
            state.arr("members").remove(r.m); ok()
        },
        "get_point_list" answers { r ->
            val cards = r.m.arr("cards").objs().filter { it.i("points") > 0 }
            ok("total_points" to cards.sumOf { it.i("points") }, "point_info_list" to cards.map { it.pick("kg_cd", "points", "card_name") })
        },
        "get_rank_info" answers { r ->
            val card = r.m.arr("cards").objs().firstOrNull { it.s("kg_cd") == r.s("kg_cd") } ?: fieldError(6, 31, "card not registered")
            val t = cardType(card.s("kg_cd")) ?: JsonObject()
            ok("card_image_path" to t.s("card_image"), "background_image_path" to t.s("card_image"), "text_color_type" to 0,
                "rank_info" to rankOf(card).let { (rank, next) ->
                    rank.pick("rank_text", "graph_color1", "graph_color2", "link_url").apply {
                        addProperty("total_money", card.i("points")); addProperty("next_rank_text", next?.s("rank_text") ?: "")
                        addProperty("max_point", next?.i("min_point") ?: card.i("points"))
                        addProperty("required_money_next_rank", (next?.i("min_point") ?: 0) - card.i("points"))
                    }
                })
        },
        "get_wester_user_setting_page" answers { _ -> ok("wester_user_setting_page" to state.s("wester_url") + "/settings") },
        "get_wester_withdraw_url" answers { _ -> ok("wester_withdraw_url" to state.s("wester_url") + "/withdraw") },
        "get_wester_facility_url" answers { _ -> ok("wester_facility_url" to state.s("wester_url") + "/facility") },
        "get_details_wester_id_url" answers { _ -> ok("details_wester_id_url" to state.s("wester_url") + "/details") },
        "get_integrated_portacube_dialog_status" answers { r -> ok("integrated_portacube_dialog_flag" to !r.m.bool("portacube_dialog_shown")) },
        // home contents
        "get_banner_list" answers { r -> ok("banner_list" to state.arr("banners").objs().filter { !r.body.has("originator_id") || it.i("originator_id") == r.i("originator_id") }) },
        "get_service_list" answers { r -> ok("service_list" to state.arr("services").objs().filter { it.i("originator_id") == r.i("originator_id") }) },
        "update_service_count" answers { r ->
            val service = find("services", "id", r.i("service_id")) ?: badRequest()
            service.addProperty("tap_count", service.i("tap_count") + 1); ok()
        },
        "get_tab_bar_info" answers { r ->
            val m = r.m
            ok("tab_bar_info" to JsonObject().apply {
                val unread = notices(m).count { !it.bool("is_read") }
                addProperty("has_unread_notifications", unread > 0); addProperty("unread_notice_count", unread)
                addProperty("has_unread_coupon", coupons(m).any { it.bool("is_new") })
                addProperty("has_unread_discoveries", topics(m).any { it.bool("is_new") }); addProperty("has_expiring_points", m.arr("expiring_points").size() > 0)
                val now = now()
                addProperty("unread_otoku_ni_go", state.arr("campaigns").objs().any { it.bool("is_new") && it.s("start_datetime") <= now && now <= it.s("end_datetime") })
            })
        },
        // coupons
        "get_coupon_list" answers { r ->
            val cond = r.o("search_condition")
            val tags = cond.arr("tag_list").map { it.asString }
            ok("coupon" to coupons(r.m).filter { c ->
                (!cond.bool("is_bookmark") || c.bool("is_bookmark")) && (cond.i("category_id") == 0 || c.i("category_id") == cond.i("category_id")) &&
                    (tags.isEmpty() || c.arr("tags").any { it.asString in tags }) && (!r.body.has("sc_id") || c.ints("sc_ids").contains(r.i("sc_id")))
            })
        },
        "get_coupon_info" answers { r ->
            val c = coupons(r.m).firstOrNull { it.i("coupon_id") == r.i("coupon_id") } ?: badRequest()
            r.m.arr("read_coupons").toggle(c.i("coupon_id"), true)
            c.pick("card_name", "coupon_status", "is_bookmark", "coupon_number", "detail_url", "is_shareable", "share_image", "share_title", "is_store_code").apply {
                addProperty("result_code", 0); addProperty("is_disp_button", c.i("coupon_status") != 3); addProperty("used_count", usedCount(r.m, c))
            }
        },
        "update_coupon_bookmark" answers { r ->
            val c = coupons(r.m).firstOrNull { it.i("coupon_id") == r.i("coupon_id") } ?: badRequest()
            r.m.arr("coupon_bookmarks").toggle(c.i("coupon_id"), r.b("is_bookmark"))
            ok("coupon" to JsonObject().apply { addProperty("coupon_id", c.i("coupon_id")); addProperty("is_bookmark", r.b("is_bookmark")) })
        },
        "update_coupon_usage_status" answers { r ->
            val c = coupons(r.m).firstOrNull { it.i("coupon_id") == r.i("coupon_id") } ?: refuse(143)
            if (c.i("coupon_status") == 3) refuse(143)
            if (c.bool("is_store_code") && state.arr("store_codes").objs().none { it.s("store_code") == r.s("store_code") }) refuse(143)
            r.m.arr("used_coupons").add(c.i("coupon_id")); ok()
        },
        "get_coupon_store_code_flag" answers { r ->
            val known = state.arr("store_codes").objs().any { it.s("store_code") == r.s("store_code") }
            ok("is_coupon_store_code_link" to known, "store_code" to r.s("store_code"))
        },
        "get_coupon_category_list" answers { r -> ok("category_list" to state.arr("coupon_categories"), "has_bookmark" to (r.m.arr("coupon_bookmarks").size() > 0)) },
        "get_coupon_hash_tag" answers { r -> ok("tag_info_list" to hashTags(coupons(r.m))) },
        "get_hash_tag" answers { r -> ok("tag_info_list" to hashTags(topics(r.m).filter { !r.body.has("originator_id") || it.i("originator_id") == r.i("originator_id") })) },
        "get_tag_suggest" answers { r ->
            val all = (coupons(r.m) + topics(r.m)).flatMap { c -> c.arr("tags").map { it.asString } }.distinct().filter { it.contains(r.s("tag")) }
            ok("tags" to all.mapIndexed { i, t -> mapOf("sort_no" to i + 1, "tag" to t) })
        },
        // topics
        "get_topics_list" answers { r ->
            val cond = r.o("search_condition")
            val tags = cond.arr("tag_list").map { it.asString }
            val list = topics(r.m).filter { t ->
                (cond.i("originator_id") == 0 || t.i("originator_id") == cond.i("originator_id")) && (cond.i("category_id") == 0 || t.i("category_id") == cond.i("category_id")) &&
                    (!cond.bool("is_bookmark") || t.bool("is_bookmark")) && (tags.isEmpty() || t.arr("tags").any { it.asString in tags })
            }
            ok("disp_type" to 0, "section" to listOf(mapOf("section_code" to 1, "section_title" to "", "sort_no" to 1, "has_more" to false,
                "topics" to list.map { it.pick("topics_id", "title", "url", "image_path", "image_aspect", "publish_start_datetime", "is_new", "sc_info") })))
        },
        "get_mypage_topics_list" answers { r -> ok("topics_list" to topics(r.m).filter { it.bool("is_bookmark") || it.bool("is_new") }) },
        "get_topics_category_list" answers { r -> ok("category_list" to state.arr("topics_categories"), "has_bookmark" to (r.m.arr("topics_bookmarks").size() > 0)) },
        "topics_bookmark" answers { r ->
            val t = topics(r.m).firstOrNull { it.i("topics_id") == r.i("topics_id") } ?: badRequest()
            if (r.body.has("is_bookmark")) r.m.arr("topics_bookmarks").toggle(t.i("topics_id"), r.b("is_bookmark"))
            ok("topics" to mapOf("topics_id" to t.i("topics_id"), "originator_id" to t.i("originator_id"),
                "is_bookmark" to (t.i("topics_id") in r.m.ints("topics_bookmarks")), "is_card_holding" to (t.i("originator_id") in originatorsOf(r.m))))
        },
        "get_topics_reaction" answers { r -> ok("topics" to mapOf("topics_id" to r.i("topics_id"), "is_reaction" to (r.i("topics_id") in r.m.ints("reactions")))) },
        "update_topics_reaction" answers { r ->
            val t = topics(r.m).firstOrNull { it.i("topics_id") == r.i("topics_id") } ?: badRequest()
            r.m.arr("reactions").toggle(t.i("topics_id"), true); ok("topics" to mapOf("topics_id" to t.i("topics_id")))
        },
        "get_topics_share_info" answers { r ->
            val t = topics(r.m).firstOrNull { it.i("topics_id") == r.i("topics_id") } ?: badRequest()
            ok("topics_id" to t.i("topics_id"), "is_shareable" to true, "share_title" to t.s("title"), "image_path" to t.s("image_path"))
        },
        "update_read_flag_for_topic" answers { r ->
            if (r.i("topics_id") != 0) r.m.arr("read_topics").toggle(r.i("topics_id"), true)
            if (r.i("notice_id") != 0) r.m.arr("read_notices").toggle(r.i("notice_id"), true)
            ok()
        },
        "get_campaign_encryption_info" answers { r ->
            ok("encryption_info" to java.util.Base64.getUrlEncoder().encodeToString("${r.m.s("kaiin_no")}:${r.i("originator_id")}".toByteArray()))
        },
        "get_modal_info" answers { r -> ok("modal" to state.arr("modals").objs().firstOrNull { it.i("caller_type") == r.i("caller_type") && it.i("modal_id") !in r.m.ints("seen_modals") }
            ?.also { r.m.arr("seen_modals").add(it.i("modal_id")) }) },
        // notices
        "get_notice_header_list" answers { r ->
            val list = notices(r.m)
            ok("notice_categories" to state.arr("notice_categories").objs().map { cat ->
                cat.deepCopy().apply { add("notices", gson.toJsonTree(list.filter { it.i("notice_category_id") == cat.i("notice_category_id") })) }
            })
        },
        "get_notice_detail" answers { r ->
            val n = notices(r.m).firstOrNull { it.i("notice_id") == r.i("notice_id") } ?: badRequest()
            r.m.arr("read_notices").toggle(n.i("notice_id"), true)
            ok("notice_detail" to n.pick("title", "date", "content", "detail_url", "image_path", "image_aspect"))
        },
        // my page, questionnaires
        "get_questionnaire_list" answers { r -> ok("questionnaires" to state.arr("questionnaires").objs().map { q ->
            q.deepCopy().apply { if (q.i("id") in r.m.ints("answered_questionnaires")) addProperty("answered_at", today()) } }) },
        "update_read_questionnaire" answers { r -> r.m.arr("read_questionnaires").toggle(r.i("id"), true); ok() },
        "get_coaching_comment_list" answers { _ -> ok("coaching_comment_list" to state.arr("coaching_comments")) },
        "get_staff_start_list" answers { r ->
            ok("staff_start_title" to state.s("staff_start_title"), "staff_start_url" to state.s("wester_url") + "/staff",
                "staff_start_list" to state.arr("staff_start").objs().filter { it.i("originator_id") == r.i("cms_originator_id") })
        },
        // rewards
        "get_reward_coin" answers { r -> ok("reword_coin" to r.m.i("coins"), "add_reword_coin" to r.m.i("unseen_coins").also { r.m.addProperty("unseen_coins", 0) }) },
        "get_exchange_reward_list" answers { r -> ok("available_coin_amount" to r.m.i("coins"), "exchange_reward_list" to state.arr("rewards").objs().map {
            it.pick("reward_id", "reward_type", "reward_name", "image_path", "coin_amount", "label_text", "exchange_expiration_at", "reward_expiration_at") }) },
        "get_exchange_reward_detail" answers { r ->
            val rw = find("rewards", "reward_id", r.i("reward_id")) ?: badRequest()
            val now = now()
            rw.deepCopy().apply {
                addProperty("result_code", 0); addProperty("exchange_to_at", rw.s("exchange_expiration_at")); addProperty("after_exchange_expiration_at", rw.s("reward_expiration_at"))
                addProperty("is_exchangeable", rw.s("exchange_from_at") <= now && now <= rw.s("exchange_expiration_at") && rw.i("exchange_remaining_limit") != 0)
            }
        },
        "get_valid_reward_temporary_key" answers { r -> ok("temporary_key" to token("K").also { r.m.addProperty("temporary_key", it) }) },
        "post_exchange_reward" answers { r ->
            val rw = find("rewards", "reward_id", r.i("reward_id")) ?: badRequest()
            if (r.s("temporary_key").isEmpty() || r.s("temporary_key") != r.m.s("temporary_key")) refuseExchange(4102, "The exchange has expired", "Please try again.")
            if (rw.i("exchange_remaining_limit") == 0) refuseExchange(4101, "Out of stock", "This reward can no longer be exchanged.")
            if (r.m.i("coins") < rw.i("coin_amount")) refuseExchange(4100, "Not enough coins", "Collect more coins to exchange this reward.")
            if (rw.i("exchange_remaining_limit") > 0) rw.addProperty("exchange_remaining_limit", rw.i("exchange_remaining_limit") - 1)
            r.m.remove("temporary_key")
            addCoins(r.m, -rw.i("coin_amount"), rw.s("reward_name"))
            r.m.arr("retained_rewards").add(JsonObject().apply {
                addProperty("retained_reward_id", nextId()); addProperty("reward_id", rw.i("reward_id")); addProperty("reward_status", 1)
                addProperty("acquisition_at", today()); addProperty("used_at", "")
            })
            ok()
        },
        "get_retained_reward_list" answers { r -> ok("retained_reward_list" to retained(r.m).filter { it.i("reward_status") == 1 }) },
        "get_retained_reward_history_list" answers { r -> ok("retained_rewards_history_list" to retained(r.m)) },
        "get_retained_reward_detail" answers { r ->
            val rr = retained(r.m).firstOrNull { it.i("retained_reward_id") == r.i("retained_reward_id") } ?: badRequest()
            rr.apply { addProperty("result_code", 0) }
        },
        "get_is_reward_usable" answers { r ->
            val rr = retained(r.m).firstOrNull { it.i("retained_reward_id") == r.i("retained_reward_id") } ?: badRequest()
            val usable = rr.i("reward_status") == 1 && (!rr.bool("is_store_code_required") || state.arr("store_codes").objs().any { it.s("store_code") == r.s("store_code") })
            ok("is_reward_usable" to usable, "dialog_type" to if (usable) 0 else if (rr.i("reward_status") == 1) 2 else 1)
        },
        "update_to_use_retained_reward" answers { r ->
            val rr = r.m.arr("retained_rewards").objs().firstOrNull { it.i("retained_reward_id") == r.i("retained_reward_id") && it.i("reward_status") == 1 }
                ?: badRequest()
            rr.addProperty("reward_status", 2); rr.addProperty("used_at", today()); ok()
        },
        "get_qr_code" answers { r ->
            val rr = r.m.arr("retained_rewards").objs().firstOrNull { it.i("retained_reward_id") == r.i("kaiin_info_reward_id") && it.i("reward_status") == 1 }
                ?: badRequest()
            rr.addProperty("qr", token("Q")); rr.addProperty("qr_status", 1)
            ok("qr" to rr.s("qr"), "manual_url" to state.s("wester_url") + "/lootbox")
        },
        "get_qr_result" answers { r ->
            val rr = r.m.arr("retained_rewards").objs().firstOrNull { it.i("retained_reward_id") == r.i("kaiin_info_reward_id") && it.has("qr") } ?: badRequest()
            ok("status" to rr.i("qr_status"), "rank" to rr.get("rank"), "locker_no" to rr.get("locker_no"))
        },
        "get_ribbon_history" answers { r -> ok("has_more" to false, "ribbon_history" to r.m.arr("coin_history").objs().filter {
            r.s("target_year_month").isEmpty() || it.s("datetime").replace("-", "").startsWith(r.s("target_year_month").replace("-", "")) }.reversed()) },
        "get_earliest_year_month_in_ribbon_history" answers { r -> ok("earliest_year_month" to r.m.arr("coin_history").objs().firstOrNull()?.s("datetime")?.take(6)) },
        // WESTER status
        "show_wester" answers { r ->
            val pts = r.m.arr("cards").objs().sumOf { it.i("points") }
            // The member's expiring points (point_type 1 normal, 2 limited), soonest first; the list shows its dates as they come.
            val expiring = r.m.arr("expiring_points").objs().sortedBy { it.s("expiration_date") }
            val limited = expiring.filter { it.i("point_type") == 2 }.sumOf { it.i("point") }
            val soonest = expiring.firstOrNull()?.s("expiration_date")
            ok("point" to pts + limited, "normal_point" to pts, "limited_point" to limited, "expire_date" to soonest,
                "expire_soon_points" to expiring.filter { it.s("expiration_date") == soonest }.sumOf { it.i("point") },
                "expiration_points" to expiring.map { e -> e.deepCopy().apply {
                    addProperty("expiration_date", SimpleDateFormat("yyyy/M/d").format(SimpleDateFormat("yyyyMMdd").parse(e.s("expiration_date")))) } },
                "enabled_point_use" to true, "enabled_add_card" to (state.arr("card_types").size() > r.m.arr("cards").size()),
                "available_facility_url" to state.s("wester_url") + "/facility", "point_use_history_url" to state.s("wester_url") + "/history")
        },
        // good deals
        "otoku_ni_go/get_campaign_categories" answers { _ -> ok("categories" to state.arr("campaign_categories")) },
        "otoku_ni_go/get_campaigns" answers { r ->
            val ids = r.a("category_ids").map { it.asInt }
            ok("campaigns" to state.arr("campaigns").objs().filter { ids.isEmpty() || it.i("category_id") in ids })
        },
        "otoku_ni_go/get_contents" answers { _ -> ok("contents" to state.obj("contents")) },
    )

    private fun register(r: Req, status: Int) {
        val m = r.m
        if (r.s("password").isNotEmpty() && r.s("password") != r.s("password_confirm")) fieldError(32, 46, "passwords differ")
        if (!m.bool("mail_confirmed")) refuse(152)
        copyFields(r.body, m.obj("kaiin_info"), kaiinInfoKeys)
        if (r.s("birthday").isNotEmpty()) m.addProperty("birthday", r.s("birthday"))
        if (r.s("password").isNotEmpty()) m.addProperty("password", r.s("password"))
        if (!m.bool("register_reward_given")) {
            m.addProperty("register_reward_given", true); addCoins(m, state.i("register_reward_coins"), "registration")
        }
        m.addProperty("kaiin_status", status)
    }

    private fun addCoins(m: JsonObject, amount: Int, label: String) {
        if (amount == 0) return
        m.addProperty("coins", m.i("coins") + amount)
        if (amount > 0) m.addProperty("unseen_coins", m.i("unseen_coins") + amount)
        m.arr("coin_history").add(JsonObject().apply {
            addProperty("amount", amount); addProperty("transaction_type", if (amount > 0) 1 else 2)
            addProperty("label", label); addProperty("datetime", now())
        })
    }

    private fun magazine(m: JsonObject, kgCd: String): JsonObject {
        if (kgCd !in kgCodes(m)) fieldError(6, 31, "card not registered")
        return m.obj("magazines").let { all ->
            all.get(kgCd)?.asJsonObject ?: JsonObject().also { mag ->
                listOf("delivery_type", "delivery_dm", "delivery_mail_form_type").forEach { mag.addProperty(it, 1) }
                mag.add("sc_magazine_receive_settings", gson.toJsonTree(cardType(kgCd)!!.ints("cms_originator_ids").flatMap { scsOf(it) }.map {
                    mapOf("select_item_label" to it.s("sc_name"), "select_item_value" to it.i("id"), "is_magazine_receive" to 1)
                }))
                all.add(kgCd, mag)
            }
        }
    }

    /** The card's rank from its points (the card type's ranks by min_point), and the next rank if any. */
    private fun rankOf(card: JsonObject): Pair<JsonObject, JsonObject?> {
        val ranks = (cardType(card.s("kg_cd"))?.arr("ranks")?.objs() ?: emptyList()).sortedBy { it.i("min_point") }
        val index = ranks.indexOfLast { it.i("min_point") <= card.i("points") }
        return (ranks.getOrNull(index) ?: JsonObject()) to ranks.getOrNull(index + 1)
    }

    private fun scsOf(originatorId: Int) = state.arr("scs").objs().filter { it.i("originator_id") == originatorId }

    private fun scView(sc: JsonObject, m: JsonObject) = sc.pick("id", "sc_name", "sc_group_id", "image_path", "coupon_image_path", "search_string_list", "sort_coupon").apply {
        val id = sc.i("id")
        addProperty("is_push_send", m.obj("push").get(id.toString())?.asBoolean ?: false)
        addProperty("is_frequently", id in m.ints("frequently"))
        addProperty("is_disp_notice", id !in m.ints("notice_hidden"))
        addProperty("is_disp_coupon", id !in m.ints("coupon_hidden"))
    }

    /** The coupons of the member's cards, with the member's own flags. */
    private fun coupons(m: JsonObject) = state.arr("coupons").objs().filter { visible(it, m) }
        .filter { c -> c.ints("sc_ids").none { it in m.ints("coupon_hidden") } || c.ints("sc_ids").isEmpty() }
        .map { c ->
            c.deepCopy().apply {
                val id = c.i("coupon_id")
                addProperty("is_bookmark", id in m.ints("coupon_bookmarks")); addProperty("is_new", id !in m.ints("read_coupons"))
                addProperty("coupon_status", if (c.i("usable_limit") in 1..usedCount(m, c)) 3 else 1)
            }
        }

    private fun usedCount(m: JsonObject, c: JsonObject) = m.ints("used_coupons").count { it == c.i("coupon_id") }

    private fun topics(m: JsonObject) = state.arr("topics").objs().map { t ->
        t.deepCopy().apply {
            val id = t.i("topics_id")
            addProperty("is_bookmark", id in m.ints("topics_bookmarks")); addProperty("is_new", id !in m.ints("read_topics"))
        }
    }

    private fun notices(m: JsonObject) = state.arr("notices").objs()
        .filter { n -> n.i("sc_id") == 0 || (n.i("sc_id") !in m.ints("notice_hidden") && n.i("sc_id") in originatorsOf(m).flatMap { scsOf(it) }.map { it.i("id") }) }
        .map { n -> n.deepCopy().apply { addProperty("is_read", n.i("notice_id") in m.ints("read_notices")) } }

    private fun retained(m: JsonObject) = m.arr("retained_rewards").objs().mapNotNull { rr ->
        find("rewards", "reward_id", rr.i("reward_id"))?.let { rw ->
            rw.deepCopy().apply { rr.entrySet().forEach { (k, v) -> add(k, v) }; addProperty("expiration_at", rw.s("reward_expiration_at")); addProperty("comment", rw.s("comments")) }
        }
    }

    private fun hashTags(items: List<JsonObject>) = listOf(mapOf("tag_type_title" to "", "sort_no" to 1,
        "tags" to items.flatMap { c -> c.arr("tags").map { it.asString } }.distinct()))

    private fun zipSearch(zip: String): JsonObject = JsonObject().apply {
        if (!Regex("\\d{7}").matches(zip)) {
            addProperty("status", 400); addProperty("message", "zipcode must be 7 digits"); return@apply
        }
        addProperty("status", 200)
        val hits = state.arr("zip_codes").objs().filter { it.s("zipcode") == zip }
        // When no entry matches, this stub leaves out "results", and a successful answer always
        // leaves out "message". The public zipcloud service sends both keys with the value null in
        // those cases.
        if (hits.isNotEmpty()) add("results", gson.toJsonTree(hits))
    }

    companion object {
        private val gson = Gson()

        /** The seed file: system property "wespo.stub.seed", else stubs/stubs/server/seed.json under the working dir or a parent. */
        fun defaultSeed(): File {
            System.getProperty("wespo.stub.seed")?.let { return File(it) }
            var dir: File? = File(System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                File(dir, "stubs/stubs/server/seed.json").takeIf { it.isFile }?.let { return it }
                dir = dir.parentFile
            }
            return File("stubs/stubs/server/seed.json")
        }

        private fun query(raw: String?) = (raw ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

        /** True when the app's version is below the required one (dotted numbers). */
        private fun older(version: String, required: String): Boolean {
            val a = version.split(".").map { it.toIntOrNull() ?: 0 }
            val b = required.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (d != 0) return d < 0
            }
            return false
        }

        /** Runs the server alone: `StandInServer [port]` (default: system property wespo.api.port, else 8080). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: System.getProperty("wespo.api.port")?.toInt() ?: 8080
            val server = StandInServer()
            println("stand-in server on http://127.0.0.1:${server.start(port)}")
            Thread.currentThread().join()
        }
    }
}

private fun JsonObject.s(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
private fun JsonObject.i(k: String): Int = get(k)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
private fun JsonObject.bool(k: String): Boolean = get(k)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
private fun JsonObject.arr(k: String): JsonArray = get(k)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(k, it) }
private fun JsonObject.obj(k: String): JsonObject = get(k)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject().also { add(k, it) }
private fun JsonObject.ints(k: String): List<Int> = arr(k).map { it.asInt }
private fun JsonObject.pick(vararg keys: String) = JsonObject().also { o -> keys.forEach { k -> get(k)?.let { o.add(k, it) } } }
private fun JsonArray.objs(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }
private fun JsonArray.toggle(id: Int, on: Boolean) {
    val present = firstOrNull { it.asInt == id }
    if (on && present == null) add(id)
    if (!on && present != null) remove(present)
}
