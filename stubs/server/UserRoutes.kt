// Stands in for the studio's REST backend: members, ticket products, member tickets with payments, booking
// history, counsels, memos and attachments (the app's UserApi).
package server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.temporal.ChronoUnit

fun Routes.userRoutes(s: Store) {
    get("/v2/staff/ticket") { r ->
        s.auth(r)
        val list = s.products.filter { r.q("is_selling_now") != "1" || it.is_selling }
        page(r, if (r.q("orderBy") == "desc") list.sortedByDescending { it.id } else list.sortedBy { it.id }) { s.productJson(it) }
    }
    get("/v2/staff/user-grade") { r -> s.auth(r); tree(s.grades.map { s.gradeJson(it.id) }) }

    get("/v2/staff/members") { r ->
        s.auth(r)
        val today = LocalDate.now()
        fun live(m: Member) = s.tickets.filter { it.member_id == m.id && s.isLive(it) }
        fun lastAttendance(m: Member) = s.bookings.filter { it.member_id == m.id && it.status == "attendance" }.mapNotNull { s.lectureDay(it) }.maxOrNull()
        var list = s.members.toList()
        r.q("search_name")?.let { k ->
            list = list.filter { it.name.orEmpty().contains(k, true) || (digits(k).isNotEmpty() && digits(it.mobile).contains(digits(k))) }
        }
        r.q("search_addr")?.let { k -> list = list.filter { "${it.address.orEmpty()} ${it.detail_address.orEmpty()}".contains(k, true) } }
        r.q("search_memo")?.let { k ->
            list = list.filter { m -> s.memos.any { it.deleted_at == null && it.ref_type == "member" && it.ref_id == m.id && it.memo.contains(k, true) } }
        }
        r.qInt("user_grade")?.let { g -> list = list.filter { it.user_grade_id == g } }
        r.qInt("remaining_coupon")?.let { n -> list = list.filter { m -> live(m).any { it.remaining_coupon <= n } } }
        r.qInt("remaining_day")?.let { n -> list = list.filter { m -> live(m).any { ChronoUnit.DAYS.between(today, it.expire_at) <= n } } }
        r.qInt("last_attendance_day")?.let { n -> list = list.filter { m -> lastAttendance(m)?.let { ChronoUnit.DAYS.between(it, today) >= n } == true } }
        r.q("course_type")?.let { t -> list = list.filter { m -> live(m).any { s.product(it.ticket_id).available_class_type == t } } }
        val active = list.filter { live(it).isNotEmpty() }
        val unpaid = list.filter { m -> s.tickets.any { it.member_id == m.id && (it.payments.lastOrNull()?.unpaid_amount ?: 0) > 0 } }
        val count = obj("total_count" to list.size, "active_count" to active.size, "holding_count" to 0,
            "inactive_count" to list.size - active.size, "unpaid_count" to unpaid.size)
        list = when {
            r.qBool("active") -> active
            r.qBool("in_holding") -> listOf()
            r.qBool("inactive") -> list - active.toSet()
            r.qBool("unpaid") -> unpaid
            else -> list
        }
        list = when (r.q("sort_date")) {
            "asc" -> list.sortedBy { it.registered_at }
            "desc" -> list.sortedByDescending { it.registered_at }
            else -> if (r.q("sort_name") == "desc") list.sortedByDescending { it.name.orEmpty() } else list.sortedBy { it.name.orEmpty() }
        }
        page(r, list) { s.userJson(it) }.apply { add("count", count) }
    }
    get("/v2/staff/members/phone/{phone}") { r ->
        s.auth(r)
        val phone = digits(r.p("phone"))
        obj("is_overlap_mobile" to (phone.isNotEmpty() && s.members.any { it.id != r.qInt("member_id") && digits(it.mobile) == phone }))
    }
    get("/v2/staff/members/{id}") { r -> s.auth(r); s.userJson(s.member(r.pInt("id"))) }
    // Answers the new member's id as plain text
    post("/staff/member") { r ->
        s.auth(r)
        val m = Member(nextId(s.members) { it.id }, stamp())
        saveMember(s, r, m)
        s.members.add(m)
        m.id.toString()
    }
    post("/staff/member/{id}") { r -> s.auth(r); saveMember(s, r, s.member(r.pInt("id"))); null }

    // A member's tickets (member_id), the tickets usable for a lecture (available_class_type, date, division_id,
    // max_trainee) or the tickets a staff member manages (staff_id)
    get("/v2/staff/userTickets") { r ->
        s.auth(r)
        val memberId = r.qInt("member_id")
        val day = parseDate(r.q("date"))
        var list: List<UserTicket> = if (memberId != null) s.tickets.filter { it.member_id == memberId } else s.tickets.filter { it.active }
        r.q("available_class_type")?.let { t -> list = list.filter { s.product(it.ticket_id).available_class_type == t } }
        r.qInt("division_id")?.let { d -> list = list.filter { s.product(it.ticket_id).division_ids.let { ids -> ids.isEmpty() || d in ids } } }
        // a private lecture of n members takes tickets for n members; group lectures take any group ticket
        r.qInt("max_trainee")?.takeIf { r.q("available_class_type") != "G" }?.let { n ->
            list = list.filter { s.product(it.ticket_id).let { p -> p.available_class_type == "P" && p.max_trainee == n } }
        }
        r.qInt("staff_id")?.let { id -> list = list.filter { id in it.staffs } }
        day?.let { d -> list = list.filter { s.isLive(it, d) } }
        tree(list.sortedWith(compareBy({ it.member_id }, { it.id })).map { s.ticketJson(it, day ?: LocalDate.now()) })
    }
    post("/v2/staff/userTickets") { r ->
        val me = s.auth(r)
        val products = r.json.getAsJsonArray("products")?.map { it.asJsonObject }.orEmpty().ifEmpty { reject(10052, "수강권을 선택해 주세요.") }
        products.forEach { b ->
            val m = s.member(b.int("user_id"))
            val p = s.product(b.int("ticket_id"))
            val start = parseDate(b.str("availability_start_at")) ?: LocalDate.now()
            val expire = parseDate(b.str("expire_at")) ?: start.plusDays(p.available_period - 1L)
            if (expire.isBefore(start)) reject(10053, "종료일은 시작일 이후여야 합니다.")
            val maxCoupon = b.int("max_coupon") ?: p.max_coupon
            val remaining = b.int("remaining_coupon") ?: maxCoupon
            val cancels = b.int("remaining_cancel") ?: p.max_cancel
            val ut = UserTicket(nextId(s.tickets) { it.id }.toLong(), m.id, p.id, maxCoupon, remaining, b.int("usable_coupon") ?: remaining,
                cancels, cancels, p.booking_limit_per_week, p.booking_limit_per_month, start, expire, b.int("is_shared") ?: 0,
                b.bool("is_show_cancel_count") ?: p.is_show_cancel_count, staffIds(s, b), mutableListOf(), stamp(), stamp())
            ut.payments.add(savePayment(Payment(nextId(s.tickets.flatMap { it.payments }) { it.id }), b))
            s.tickets.add(ut)
            s.notify(ut.staffs + me.id, "ticket", ut.id.toInt(), "수강권 발급", "${m.name} 회원에게 ${p.title} 수강권이 발급되었습니다.")
        }
        null
    }
    patch("/v2/staff/userTickets/{id}") { r ->
        val me = s.auth(r)
        val ut = s.ticket(r.pInt("id").toLong())
        val b = r.json
        val start = parseDate(b.str("availability_start_at")) ?: ut.availability_start_at
        val expire = parseDate(b.str("expire_at")) ?: ut.expire_at
        if (expire.isBefore(start)) reject(10053, "종료일은 시작일 이후여야 합니다.")
        ut.availability_start_at = start
        ut.expire_at = expire
        b.int("max_coupon")?.let { ut.max_coupon = it }
        b.int("remaining_coupon")?.let { ut.remaining_coupon = it }
        b.int("usable_coupon")?.let { ut.usable_coupon = it }
        b.int("remaining_cancel")?.let { ut.remaining_cancel = it; ut.max_cancel = maxOf(ut.max_cancel, it) }
        b.int("is_shared")?.let { ut.is_shared = it }
        b.bool("is_show_cancel_count")?.let { ut.is_show_cancel_count = it }
        if (b.given("staffs")) ut.staffs = staffIds(s, b)
        savePayment(ut.payments.lastOrNull() ?: Payment(nextId(s.tickets.flatMap { it.payments }) { it.id }).also { ut.payments.add(it) }, b)
        ut.updated_at = stamp()
        s.notify(ut.staffs + me.id, "ticket", ut.id.toInt(), "수강권 변경",
            "${s.member(ut.member_id).name} 회원의 ${s.product(ut.ticket_id).title} 수강권이 변경되었습니다.")
        null
    }
    patch("/v2/staff/payment/{id}") { r ->
        s.auth(r)
        savePayment(s.tickets.flatMap { it.payments }.firstOrNull { it.id == r.pInt("id") } ?: notFound(), r.json)
        null
    }

    // A member's bookings: reservations (status list) or the paged history, with counts by status in "kind"
    get("/v2/staff/booking") { r ->
        s.auth(r)
        val memberId = r.qInt("member_id") ?: reject(10054, "회원을 선택해 주세요.")
        var all = s.bookings.filter { it.member_id == memberId }
        r.qInt("user_ticket")?.let { t -> all = all.filter { it.user_ticket_id == t.toLong() } }
        val statuses = r.q("status")?.split(";")?.filter { it.isNotEmpty() }
        val start = { b: Booking -> s.lectures.first { it.id == b.lecture_id }.start_on }
        val list = all.filter { statuses == null || it.status in statuses }
            .let { if (r.q("orderBy") == "desc") it.sortedByDescending(start) else it.sortedBy(start) }
        val kind = obj("total_count" to all.size, "booked_count" to all.count { it.status == "booked" || it.status == "booking_confirmed" },
            "booking_waiting_count" to all.count { it.status == "booking_waiting" }, "attendance_count" to all.count { it.status == "attendance" },
            "absence_count" to all.count { it.status == "absence" }, "noshow_count" to all.count { it.status == "noshow" },
            "cancel_count" to all.count { it.status == "cancel" })
        page(r, list) { s.historyJson(it) }.apply { add("kind", kind) }
    }

    // By day (start_date/end_date): a bare array; with page or limit: the paged list
    get("/v2/staff/counsel") { r ->
        s.auth(r)
        var list = s.counsels.filter { it.deleted_at == null }
        if (r.q("page") == null && r.q("limit") == null) {
            val from = parseDate(r.q("start_date"))
            val to = parseDate(r.q("end_date")) ?: from
            if (from != null && to != null) list = list.filter { it.start_on.toLocalDate() in from..to }
            tree(list.sortedBy { it.start_on }.map { s.counselJson(it) })
        } else {
            r.q("keyword")?.let { k ->
                list = list.filter { it.name.contains(k, true) || (digits(k).isNotEmpty() && digits(it.phone).contains(digits(k))) }
            }
            r.q("channel")?.let { c -> list = list.filter { it.channel == c } }
            page(r, list.sortedByDescending { it.start_on }) { s.counselJson(it) }
        }
    }
    post("/staff/counsel") { r -> obj("counsel" to s.counselJson(saveCounsel(s, r, null))) }
    patch("/staff/counsel/{id}") { r -> saveCounsel(s, r, s.counsel(r.pInt("id"))); null }
    delete("/staff/counsel/{id}") { r -> s.auth(r); s.counsel(r.pInt("id")).deleted_at = stamp(); null }

    get("/v2/staff/memo") { r ->
        s.auth(r)
        tree(s.memos.filter { it.deleted_at == null && it.ref_type == r.q("ref_type") && it.ref_id == r.qInt("ref_id") }.map { s.memoJson(it) })
    }
    post("/v2/staff/memo") { r ->
        val me = s.auth(r)
        val b = r.json
        val refType = b.str("ref_type")
        val refId = b.int("ref_id")
        when (refType) {
            "member" -> s.member(refId)
            "lectures" -> s.lecture(refId)
            else -> reject(10055, "메모 대상이 올바르지 않습니다.")
        }
        val m = Memo(nextId(s.memos) { it.id }, refType, refId!!, memoText(b), me.id, listOf(), stamp(), stamp())
        m.attachments = s.link(b.ints("attachment").orEmpty(), "memo", m.id)
        s.memos.add(m)
        null
    }
    patch("/v2/staff/memo/{id}") { r ->
        s.auth(r)
        val m = s.memo(r.pInt("id"))
        m.memo = memoText(r.json)
        r.json.ints("attachment")?.let { m.attachments = s.link(it, "memo", m.id) }
        m.updated_at = stamp()
        null
    }
    delete("/v2/staff/memo/{id}") { r -> s.auth(r); s.memo(r.pInt("id")).deleted_at = stamp(); null }
    // Every file part is kept; the ids come back to be linked by a memo or board
    post("/v2/staff/attachment") { r ->
        s.auth(r)
        tree(r.parts.filter { it.fileName != null }.ifEmpty { reject(10056, "첨부할 파일이 없습니다.") }.map { obj("id" to s.upload(it).id) })
    }
}

private fun memoText(b: JsonObject): String = b.str("memo")?.takeIf { it.isNotBlank() } ?: reject(10057, "메모 내용을 입력해 주세요.")

private fun staffIds(s: Store, b: JsonObject): List<Int> = b.ints("staffs").orEmpty().filter { id -> s.staffs.any { it.id == id } }

/** Multipart member fields; an absent part leaves the value as it is. */
private fun saveMember(s: Store, r: Req, m: Member) {
    r.part("profile[name]")?.let { m.name = it.trim() }
    if (m.name.isNullOrBlank()) reject(10050, "회원 이름을 입력해 주세요.")
    r.part("mobile")?.let { mobile ->
        val phone = digits(mobile)
        if (phone.isNotEmpty() && s.members.any { it !== m && digits(it.mobile) == phone }) reject(10051, "이미 등록된 휴대폰 번호입니다.")
        m.mobile = mobile.takeIf { phone.isNotEmpty() }
    }
    r.part("user_grade")?.let { g -> m.user_grade_id = g.toIntOrNull()?.takeIf { s.grade(it) != null } }
    r.part("profile[gender]")?.let { m.gender = it.takeIf { g -> g == "M" || g == "F" } }
    r.part("profile[birthday]")?.let { m.birthday = parseDate(it) }
    r.part("profile[registered_at]")?.let { m.registered_at = fmt(parseDateTime(it)) ?: m.registered_at }
    r.part("address[address]")?.let { m.address = it }
    r.part("address[detail_address]")?.let { m.detail_address = it }
    if (r.part("representativeAvatar") == "-1") m.avatar = null
    r.file()?.let { m.avatar = s.upload(it).id }
}

/** Payment amounts; tolerates method and installment_period sent the other way round. */
private fun savePayment(p: Payment, b: JsonObject): Payment {
    b.int("cash_amount")?.let { p.cash_amount = it }
    b.int("card_amount")?.let { p.card_amount = it }
    b.int("wiretransfer_amount")?.let { p.wiretransfer_amount = it }
    b.int("unpaid_amount")?.let { p.unpaid_amount = it }
    p.amount = b.int("amount") ?: (p.cash_amount + p.card_amount + p.wiretransfer_amount)
    var method = b.str("method")
    var months = b.str("installment_period")
    if (method?.toIntOrNull() != null && months?.toIntOrNull() == null) method = months.also { months = method }
    method?.let { p.method = it }
    months?.toIntOrNull()?.let { p.installment_period = it }
    p.settlement_at = b.str("settlement_at")?.let { fmt(parseDateTime(it)) } ?: p.settlement_at ?: stamp()
    return p
}

/** Creates or changes a counsel; a clash with another counsel of the same staff member is a 403. */
private fun saveCounsel(s: Store, r: Req, existing: Counsel?): Counsel {
    val me = s.auth(r)
    val b = r.json.child("counsel")
    val staffId = b.int("staff_id") ?: existing?.staff_id ?: me.id
    if (s.staffs.none { it.id == staffId }) reject(10060, "담당자를 선택해 주세요.")
    val start = parseDateTime(b.str("start_on")) ?: existing?.start_on ?: reject(10061, "상담 시간을 입력해 주세요.")
    val end = parseDateTime(b.str("end_on")) ?: existing?.end_on ?: reject(10061, "상담 시간을 입력해 주세요.")
    if (!end.isAfter(start)) reject(10062, "종료 시간은 시작 시간 이후여야 합니다.")
    if (s.counsels.any { it !== existing && it.deleted_at == null && it.staff_id == staffId && it.start_on < end && start < it.end_on })
        fail(403, "담당자의 다른 상담과 시간이 겹칩니다.")
    val name = b.str("name")?.takeIf { it.isNotBlank() } ?: existing?.name ?: reject(10063, "고객 이름을 입력해 주세요.")
    val c = existing ?: Counsel(nextId(s.counsels) { it.id }, staffId, name, null, null, null, start, end, null, stamp(), stamp()).also { s.counsels.add(it) }
    c.staff_id = staffId
    c.name = name
    c.start_on = start
    c.end_on = end
    if (b.given("phone")) c.phone = b.str("phone")
    if (b.given("channel")) c.channel = b.str("channel")
    if (b.given("contents")) c.contents = b.str("contents")
    c.member_id = s.members.firstOrNull { digits(it.mobile).isNotEmpty() && digits(it.mobile) == digits(c.phone) }?.id
    c.updated_at = stamp()
    s.notify(listOf(staffId, me.id), "counsel", c.id, if (existing == null) "상담 등록" else "상담 변경",
        "${c.name} 고객 상담(${c.start_on.toLocalDate()} ${c.start_on.toLocalTime()})이 ${if (existing == null) "등록" else "변경"}되었습니다.")
    return c
}
