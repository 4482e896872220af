// Stands in for the studio's REST backend: sign-in, tokens, the staff account and studio routes
// (SignApi, AccountApi, TokenAuthenticator.TokenApi), /ping and the uploaded files.
package server

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.random.Random

fun Routes.accountRoutes(s: Store) {
    get("/ping") {
        obj("timestamp" to obj("date" to LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")),
            "timezone_type" to 3, "timezone" to ZoneId.systemDefault().id))
    }
    get("/files/{id}/{name}") { r -> s.uploads.firstOrNull { it.id == r.pInt("id") } ?: notFound() }

    post("/staff/login") { r ->
        if (r.q("subdomain")?.trim()?.equals(s.studio.subdomain, true) != true) fail(400, "등록되지 않은 스튜디오입니다.")
        val staff = s.staffs.firstOrNull { it.identity == r.q("identity") && it.password == r.form["password"] }
            ?: fail(401, "아이디 또는 비밀번호가 일치하지 않습니다.")
        obj("token" to s.issue(staff), "user_id" to staff.account_id, "studio_name" to s.studio.name)
    }
    post("/staff/refresh") { r ->
        val token = s.tokens[r.bearer.orEmpty()]?.takeIf { !it.revoked } ?: fail(401, "Unauthenticated.")
        val staff = s.staff(token.staff_id)
        obj("token" to s.issue(staff), "user_id" to staff.account_id, "studio_name" to s.studio.name)
    }
    post("/staff/logout") { r ->
        s.auth(r)
        s.tokens.getValue(r.bearer!!).revoked = true
        null
    }

    get("/me/profile") { r -> s.accountJson(s.auth(r)) }
    get("/studios") { r -> s.auth(r); s.studioJson() }
    get("/studios/{studio}") { r -> s.studioOf(r.p("studio")); s.studioJson() }
    get("/staff/staff") { r -> s.auth(r); obj("staffs" to s.staffs.map { s.staffJson(it) }) }

    post("/staff/staff/{id}/avatar") { r ->
        val staff = own(s, r)
        staff.avatar = s.upload(r.file() ?: reject(10030, "사진 파일이 없습니다.")).id
        null
    }
    patch("/staff/staff/{id}/profile") { r ->
        val staff = own(s, r)
        r.json.child("staff_profile").str("name")?.takeIf { it.isNotBlank() }?.let { staff.name = it }
        null
    }
    patch("/staff/staff/account/password") { r ->
        val staff = s.auth(r)
        if (r.json.str("current_password") != staff.password) reject(10031, "현재 비밀번호가 일치하지 않습니다.")
        val password = r.json.str("new_password").orEmpty()
        if (!Regex("^(?=.*?[A-Za-z])(?=.*?[0-9]).{8,32}$").matches(password)) reject(10032, "비밀번호는 영문과 숫자를 포함해 8~32자로 입력해 주세요.")
        staff.password = password
        staff.password_changed_at = stamp()
        null
    }
    patch("/staff/staff/{id}/mobile") { r ->
        val staff = own(s, r)
        staff.mobile = checkCode(s, r.json.str("validation_id"), r.json.str("validation_code"), r.json.str("mobile"))
        null
    }

    // Public sign-screen routes

    post("/staff/staff/validation_code") { r ->
        val mobile = r.q("mobile") ?: reject(10033, "휴대폰 번호를 입력해 주세요.")
        val id = s.issueCode(mobile)
        obj("validationId" to id, "validation_id" to id)
    }
    post("/public/account") { r ->
        val account = r.json.child("user_account")
        val mobile = checkCode(s, r.json.str("validation_id"), r.json.str("validation_code"), account.str("mobile"))
        val email = account.str("email") ?: reject(10034, "이메일을 입력해 주세요.")
        if (s.staffs.any { it.identity == email }) reject(10035, "이미 가입된 계정입니다.")
        s.staffs.add(Staff(id = nextId(s.staffs) { it.id }, account_id = nextId(s.staffs) { it.account_id }, identity = email,
            password = account.str("password").orEmpty(), email = email, mobile = mobile, name = account.str("name").orEmpty(), created_at = stamp()))
        null
    }
    get("/public/staff_account") { r ->
        s.studioOf(r.q("studio_id"))
        obj("accounts" to s.staffs.filter { it.name == r.q("name")?.trim() }.map { it.identity })
    }
    get("/studios/{studio}/staff/{mobile}/identity/link") { r ->
        s.studioOf(r.p("studio"))
        val found = s.staffs.filter { digits(it.mobile) == digits(r.p("mobile")) }.ifEmpty { notFound() }
        println("[sms] ${r.p("mobile")}: 아이디 ${found.joinToString { it.identity }}")
        null
    }
    post("/studios/{studio}/staff/{account}/password/link") { r ->
        s.studioOf(r.p("studio"))
        val staff = s.staffs.firstOrNull { it.identity == r.p("account") } ?: notFound()
        println("[sms] ${staff.mobile}: 비밀번호 재설정 링크 ${r.host}/password/x/${java.util.UUID.randomUUID()}")
        null
    }
}

/** The staff named in the path, who must be the signed-in one. */
private fun own(s: Store, r: Req): Staff {
    val me = s.auth(r)
    if (r.pInt("id") != me.id) reject(10036, "본인 정보만 변경할 수 있습니다.", 403)
    return me
}

fun Store.issueCode(mobile: String): String {
    val id = java.util.UUID.randomUUID().toString()
    val code = (100000 + Random.nextInt(900000)).toString()
    validations[id] = Validation(mobile, code, now().plusMinutes(5))
    println("[sms] $mobile: 인증번호 $code")
    return id
}

/** Checks a validation id + code against the mobile it was sent to; returns that mobile. */
private fun checkCode(s: Store, id: String?, code: String?, mobile: String?): String {
    val v = s.validations[id.orEmpty()]
    if (v == null || v.code != code || v.expires.isBefore(now()) || (mobile != null && digits(mobile) != digits(v.mobile)))
        reject(10037, "인증번호가 올바르지 않습니다.")
    s.validations.remove(id)
    return mobile ?: v.mobile
}
