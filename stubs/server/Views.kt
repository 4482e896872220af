// Stands in for the studio's REST backend: the JSON shapes the app's response classes read (keys = their
// @SerializedName keys), rendered from the stub server's store.
package server

import com.google.gson.JsonObject
import java.time.LocalDate

/** Image {host, path, name}; the app loads "$host$path/${base}_WxH.$ext", which the /files route serves. */
fun Store.image(uploadId: Int?): JsonObject? = uploads.firstOrNull { it.id == uploadId }?.let {
    obj("host" to host, "path" to "/files/${it.id}", "name" to "f${it.id}.${it.ext}")
}

fun Store.avatar(staff: Staff): JsonObject? = staff.avatar?.let {
    obj("id" to it, "owner_type" to "staff", "owner_id" to staff.id, "is_representative" to true, "image" to image(it),
        "created_at" to staff.created_at, "updated_at" to staff.created_at, "deleted_at" to null)
}

fun Store.roleJson(role: Role?): JsonObject? = role?.let {
    obj("id" to it.id, "name" to it.name, "display_name" to it.display_name, "is_immutable" to it.is_immutable,
        "permissions" to permissions.filter { p -> p.id in it.permissions }.map { p -> obj("id" to p.id, "name" to p.name, "display_name" to p.display_name) })
}

/** Staff (staff list, course instructor). */
fun Store.staffJson(s: Staff): JsonObject = obj("id" to s.id, "account_type" to "staff", "account_id" to s.account_id, "mobile" to s.mobile,
    "created_at" to s.created_at, "updated_at" to s.created_at, "deleted_at" to null,
    "profile" to obj("name" to s.name, "self_introduction" to s.self_introduction), "avatars" to listOfNotNull(avatar(s)))

/** StaffV2 {id, name, image}. */
fun Store.staffV2(id: Int?): JsonObject? = staffs.firstOrNull { it.id == id }?.let { obj("id" to it.id, "name" to it.name, "image" to image(it.avatar)) }

fun Store.boardStaff(id: Int?): JsonObject? = staffs.firstOrNull { it.id == id }?.let {
    obj("id" to it.id, "name" to it.name, "roles" to listOfNotNull(role(it)?.let { r -> obj("display_name" to r.display_name) }), "avatars" to image(it.avatar))
}

fun Store.accountJson(s: Staff): JsonObject {
    fun event(h: Hours) = obj("start_time" to h.start_time, "end_time" to h.end_time, "recurring_pattern" to obj("day_of_week" to h.day_of_week))
    return obj("id" to s.id, "account_type" to "staff", "account_id" to s.account_id, "mobile" to s.mobile,
        "created_at" to s.created_at, "updated_at" to s.created_at, "deleted_at" to null, "representative_avatar" to avatar(s),
        "contact_infos" to listOfNotNull(s.mobile?.let {
            obj("id" to s.id, "type_id" to 1, "contact" to it, "is_representative" to true, "created_at" to s.created_at, "updated_at" to s.created_at)
        }),
        "profile" to obj("name" to s.name, "self_introduction" to s.self_introduction),
        "careers" to s.careers.map { obj("career" to it) },
        "working_hour" to obj("events" to s.working_hours.map { event(it) }),
        "rest_hours" to s.rest_hours.map { obj("event" to event(it)) },
        "roles" to listOfNotNull(roleJson(role(s))),
        "account" to obj("id" to s.account_id, "studio_id" to studio.id, "identity" to s.identity, "fcm_token" to null, "web_token" to null,
            "app_type" to s.app_type, "app_version" to s.app_version, "recent_password_changed_at" to s.password_changed_at,
            "created_at" to s.created_at, "updated_at" to s.created_at, "deleted_at" to null))
}

fun Store.studioJson(): JsonObject = obj("id" to studio.id, "name" to studio.name, "subdomain" to studio.subdomain, "logo_img" to null, "policy" to studio.policy)

fun Store.divisionJson(d: Division?): JsonObject? = d?.let {
    obj("id" to it.id, "studio_id" to studio.id, "title" to it.title, "updated_for" to null,
        "created_at" to studio.policy.str("created_at"), "updated_at" to studio.policy.str("created_at"), "deleted_at" to null)
}

fun Store.productJson(p: Product): JsonObject = gson.toJsonTree(p).asJsonObject.apply {
    remove("division_ids")
    add("divisions", tree(p.division_ids.mapNotNull { divisionJson(division(it)) }))
    add("updated_at", tree(p.created_at))
    add("deleted_at", null)
}

fun Store.gradeJson(id: Int?): JsonObject? = grade(id)?.let { obj("id" to it.id, "name" to it.name) }

/** MemberV2 (also the members list/detail User, which adds the tickets). */
fun Store.memberJson(m: Member): JsonObject = obj("id" to m.id, "mobile" to m.mobile, "has_user_account" to false, "account_id" to null,
    "avatars" to image(m.avatar), "name" to m.name, "email" to null, "gender" to m.gender, "birthday" to m.birthday?.toString(),
    "registered_at" to m.registered_at, "address" to m.address, "detail_address" to m.detail_address, "deleted_at" to null,
    "user_grade" to gradeJson(m.user_grade_id), "memo" to null)

fun Store.userJson(m: Member): JsonObject = memberJson(m).apply {
    val list = tree(tickets.filter { it.member_id == m.id }.map { ticketJson(it) })
    add("userTickets", list)
    add("tickets", list)
    add("user_tickets", list)
}

/** UserTicketV2, with its booking counters taken on the given day (the lecture's or the asked date). */
fun Store.ticketJson(ut: UserTicket, day: LocalDate = LocalDate.now()): JsonObject {
    val held = bookings.filter { holdsSeat(it.status) }
    val mine = held.filter { it.user_ticket_id == ut.id }.mapNotNull { lectureDay(it) }
    return obj("id" to ut.id, "studio_id" to studio.id, "ticket_id" to ut.ticket_id, "ticket" to productJson(product(ut.ticket_id)),
        "change_daily_booking_count" to 0,
        "ticket_week_booking_count" to mine.count { weekStart(it) == weekStart(day) },
        "ticket_month_booking_count" to mine.count { it.year == day.year && it.month == day.month },
        "ticket_daily_booking_count" to mine.count { it == day },
        "member_daily_booking_count" to held.filter { it.member_id == ut.member_id }.count { lectureDay(it) == day },
        "max_coupon" to ut.max_coupon, "remaining_coupon" to ut.remaining_coupon, "usable_coupon" to ut.usable_coupon,
        "max_cancel" to ut.max_cancel, "remaining_cancel" to ut.remaining_cancel,
        "booking_limit_per_week" to ut.booking_limit_per_week, "booking_limit_per_month" to ut.booking_limit_per_month,
        "availability_start_at" to ut.availability_start_at.toString(), "expire_at" to ut.expire_at.toString(),
        "active" to ut.active, "inactive_reason" to null, "is_shared" to ut.is_shared, "is_show_cancel_count" to ut.is_show_cancel_count,
        "deleted_at" to null, "booking_count_per_week" to null, "status" to null,
        "staffs" to ut.staffs.mapNotNull { staffV2(it) }, "member" to memberJson(member(ut.member_id)),
        "holdings" to listOf<Any>(), "is_holding" to false, "now_holding" to null,
        "payments" to ut.payments, "created_at" to ut.created_at, "updated_at" to ut.updated_at)
}

fun Store.roomJson(id: Int?): JsonObject? = room(id)?.let { obj("id" to it.id, "name" to it.name) }

/** Course (GET /staff/course/{id}); rule keys carry the group_/private_ prefix of its type. */
fun Store.courseJson(c: Course): JsonObject {
    val prefix = if (c.type == "G") "group_" else "private_"
    return obj("id" to c.id, "studio_id" to studio.id, "facility_id" to studio.id, "instructor_id" to c.instructor_id, "room_id" to c.room_id,
        "division_id" to c.division_id, "division" to divisionJson(division(c.division_id)), "type" to c.type, "attendance_type" to null,
        "is_booking_only" to c.is_booking_only, "title" to c.title, "description" to c.description, "min_trainee" to c.min_trainee,
        "max_trainee" to c.max_trainee, "waiting_trainee_limit" to c.waiting_trainee_limit,
        "start_date" to c.start_date.toString(), "end_date" to c.end_date.toString(),
        "booking_deadline" to (c.rules.int("booking_deadline") ?: 0), "cancel_deadline" to (c.rules.int("booking_cancel_deadline") ?: 0),
        "coupon_deduction" to c.coupon_deduction, "active" to true, "close_at" to null,
        "created_at" to c.created_at, "updated_at" to c.updated_at, "deleted_at" to null,
        "schedules" to c.schedules.map { obj("weekday" to it.weekday, "start_time" to it.start_time, "end_time" to it.end_time) },
        "instructor" to staffJson(staff(c.instructor_id))).apply {
        RULE_KEYS.forEach { add(prefix + it, c.rules.get(it)) }
        PLAIN_RULE_KEYS.forEach { add(it, c.rules.get(it)) }
    }
}

/** CourseV2 (lecture.course): un-prefixed rule keys. */
fun Store.courseV2(c: Course): JsonObject = obj("id" to c.id, "studio_id" to studio.id, "facility_id" to studio.id, "instructor_id" to c.instructor_id,
    "room_id" to c.room_id, "division_id" to c.division_id, "type" to c.type, "attendance_type" to null, "is_booking_only" to c.is_booking_only,
    "title" to c.title, "description" to c.description, "min_trainee" to c.min_trainee, "max_trainee" to c.max_trainee,
    "waiting_trainee_limit" to c.waiting_trainee_limit, "start_date" to c.start_date.toString(), "end_date" to c.end_date.toString(),
    "coupon_deduction" to c.coupon_deduction, "active" to true, "created_at" to c.created_at, "updated_at" to c.updated_at, "deleted_at" to null
).apply { (RULE_KEYS + PLAIN_RULE_KEYS).forEach { add(it, c.rules.get(it)) } }

/** LectureV2; the detail adds its bookings (in booking order, which numbers the waiting list). */
fun Store.lectureJson(l: Lecture, withBookings: Boolean = false): JsonObject {
    val c = course(l.course_id)
    return obj("id" to l.id, "course_id" to l.course_id, "course" to courseV2(c), "title" to l.title, "type" to l.type,
        "booking_rule_type" to c.rules.str("booking_rule_type"), "booking_cancel_rule_type" to c.rules.str("booking_cancel_rule_type"),
        "description" to c.description, "max_trainee" to l.max_trainee, "min_trainee" to l.min_trainee,
        "waiting_trainee_limit" to l.waiting_trainee_limit,
        "current_trainee_count" to bookings.count { it.lecture_id == l.id && holdsSeat(it.status) },
        "hasMemo" to memos.any { it.ref_type == "lectures" && it.ref_id == l.id && it.deleted_at == null },
        "room" to roomJson(l.room_id), "start_on" to fmt(l.start_on), "end_on" to fmt(l.end_on), "is_booking_only" to l.is_booking_only,
        "staff" to staffV2(l.staff_id), "deleted_at" to l.deleted_at, "deleted_by" to l.deleted_by, "deleted_for" to null
    ).apply {
        l.limits.entrySet().forEach { (k, v) -> add(k, v) }
        if (withBookings) add("bookings", tree(bookings.filter { it.lecture_id == l.id }.map { b ->
            val ut = ticketJson(ticket(b.user_ticket_id), l.start_on.toLocalDate())
            obj("id" to b.id, "status" to b.status, "member" to memberJson(member(b.member_id)), "userTicket" to ut, "user_ticket" to ut,
                "enter_at" to b.enter_at, "created_at" to b.created_at, "updated_at" to b.updated_at)
        }))
    }
}

/** History row of a member's booking list. */
fun Store.historyJson(b: Booking): JsonObject {
    val l = lectures.first { it.id == b.lecture_id }
    val ut = ticketJson(ticket(b.user_ticket_id), l.start_on.toLocalDate())
    return obj("id" to b.id, "status" to b.status, "studio_name" to studio.name, "userTicket" to ut, "user_ticket" to ut,
        "updated_at" to b.updated_at, "created_at" to b.created_at, "enter_at" to b.enter_at, "lecture" to lectureJson(l))
}

fun Store.counselJson(c: Counsel): JsonObject = obj("id" to c.id, "name" to c.name, "phone" to c.phone, "channel" to c.channel,
    "contents" to c.contents, "start_on" to fmt(c.start_on), "end_on" to fmt(c.end_on), "staff" to staffV2(c.staff_id),
    "member_id" to c.member_id, "created_at" to c.created_at, "updated_at" to c.updated_at, "deleted_at" to null)

/** Attachment: the key "path" holds the Image. */
fun Store.attachmentJson(id: Int): JsonObject? = uploads.firstOrNull { it.id == id }?.let {
    obj("id" to it.id, "ref_type" to it.ref_type, "ref_id" to it.ref_id, "path" to image(it.id),
        "created_at" to it.created_at, "updated_at" to it.created_at, "deleted_at" to null)
}

fun Store.memoJson(m: Memo): JsonObject = obj("id" to m.id, "ref_type" to m.ref_type, "ref_id" to m.ref_id, "memo" to m.memo,
    "attachments" to m.attachments.mapNotNull { attachmentJson(it) }, "created_at" to m.created_at, "updated_at" to m.updated_at,
    "deleted_at" to null, "staff" to staffV2(m.staff_id), "roles" to staffs.firstOrNull { it.id == m.staff_id }?.let { role(it)?.display_name })

fun Store.commentJson(c: Comment): JsonObject = obj("id" to c.id, "contents" to c.contents, "is_secret" to 0,
    "staff" to boardStaff(c.staff_id), "member" to null, "created_at" to c.created_at, "updated_at" to c.updated_at)

fun Store.boardJson(b: Board): JsonObject {
    val list = comments.filter { it.board_id == b.id && it.deleted_at == null }
    return obj("id" to b.id, "user_id" to b.staff_id, "studio_id" to studio.id, "parent_id" to null, "title" to b.title, "contents" to b.contents,
        "is_secret" to b.is_secret, "is_notice" to b.is_notice, "is_comment" to if (list.isEmpty()) 0 else 1, "type" to b.type,
        "user_type" to if (b.staff_id != null) "staff" else "member", "staff" to boardStaff(b.staff_id),
        "member" to b.member_name?.let { obj("name" to it, "avatars" to null) },
        "attachments" to b.attachments.mapNotNull { attachmentJson(it) }, "comments" to list.map { commentJson(it) },
        "created_at" to b.created_at, "updated_at" to (b.updated_at ?: b.created_at))
}

fun noticeJson(n: StaffNotice): JsonObject = obj("id" to n.id, "staff_id" to n.staff_id, "label" to n.label, "msg_type" to n.ref_type,
    "ref_type" to n.ref_type, "ref_id" to n.ref_id, "message" to n.message, "is_checked" to 0, "checked_at" to null, "created_at" to n.created_at)

/** Paged wrapper {data, links, meta}; page is 1-based, no limit means one page with everything. */
fun <T> page(r: Req, items: List<T>, render: (T) -> Any?): JsonObject {
    val limit = r.qInt("limit")?.takeIf { it > 0 } ?: maxOf(items.size, 1)
    val last = maxOf(1, (items.size + limit - 1) / limit)
    val current = (r.qInt("page") ?: 1).coerceAtLeast(1)
    val data = items.drop((current - 1) * limit).take(limit).map(render)
    return obj("data" to data, "links" to obj(),
        "meta" to obj("current_page" to current, "last_page" to last, "per_page" to limit, "total" to items.size))
}
