// Stands in for the studio's REST backend: courses, the lectures they generate, bookings and waiting lists,
// rooms and divisions (the app's LectureApi).
package server

import com.google.gson.JsonObject
import java.time.LocalDate

private val STATUS_LABELS = mapOf("booked" to "예약", "booking_confirmed" to "예약확정", "booking_waiting" to "예약대기",
    "attendance" to "출석", "absence" to "결석", "noshow" to "노쇼", "cancel" to "예약취소")

fun Routes.lectureRoutes(s: Store) {
    get("/staff/lecture/counts_by_date") { r ->
        s.auth(r)
        val from = parseDate(r.q("start_date")) ?: reject(10040, "날짜가 올바르지 않습니다.")
        val to = parseDate(r.q("end_date")) ?: from
        val lectures = s.lectures.filter { it.deleted_at == null }.groupingBy { it.start_on.toLocalDate() }.eachCount()
        // the calendar lists visit counsels only, so only those make a dot
        val counsels = s.counsels.filter { it.deleted_at == null && it.channel == "visit" }.groupingBy { it.start_on.toLocalDate() }.eachCount()
        val days = (lectures.keys + counsels.keys).filter { it in from..to }.sorted()
        obj("counts_by_date" to days.map {
            obj("date" to it.toString(), "lecture" to (lectures[it] ?: 0), "counseling" to (counsels[it] ?: 0), "lectures_count" to (lectures[it] ?: 0))
        })
    }
    // One day's lectures, or (with week_day / period_time / staff_room_id) the lectures a new schedule would clash with
    get("/v2/staff/lectures") { r ->
        s.auth(r)
        val from = parseDate(r.q("start_date")) ?: reject(10040, "날짜가 올바르지 않습니다.")
        val to = parseDate(r.q("end_date")) ?: from
        var list = s.lectures.filter { it.deleted_at == null && it.start_on.toLocalDate() in from..to }
        r.qInt("week_day")?.let { day -> list = list.filter { it.start_on.dayOfWeek.value % 7 == day } }
        r.q("period_time")?.split(",")?.let { t ->
            val start = parseTime(t.getOrNull(0))
            val end = parseTime(t.getOrNull(1))
            if (start != null && end != null) list = list.filter { it.start_on.toLocalTime() < end && start < it.end_on.toLocalTime() }
        }
        r.q("staff_room_id")?.split(",")?.let { ids ->
            val staffId = ids.getOrNull(0)?.toIntOrNull()
            val roomId = ids.getOrNull(1)?.toIntOrNull()
            list = list.filter { it.staff_id == staffId || (roomId != null && it.room_id == roomId) }
        }
        tree(list.sortedBy { it.start_on }.map { s.lectureJson(it) })
    }
    get("/v2/staff/lectures/{id}") { r -> s.auth(r); s.lectureJson(s.lecture(r.pInt("id")), true) }
    get("/staff/course/{id}") { r -> s.auth(r); obj("course" to s.courseJson(s.course(r.pInt("id")))) }

    // Group class: a lecture on every day of the period whose weekday has a schedule
    post("/staff/course") { r ->
        val me = s.auth(r)
        val b = r.json.child("course")
        val from = parseDate(b.str("start_date")) ?: reject(10043, "수업 기간을 입력해 주세요.")
        val to = parseDate(b.str("end_date")) ?: from
        val schedules = b.getAsJsonArray("schedules")?.mapNotNull { e ->
            val o = e.asJsonObject
            val start = parseTime(o.str("start_time"))
            val end = parseTime(o.str("end_time"))
            if (start == null || end == null || o.int("weekday") == null) null else Schedule(o.int("weekday")!!, fmt(start), fmt(end))
        }.orEmpty()
        if (schedules.isEmpty()) reject(10044, "수업 일정을 입력해 주세요.")
        if (schedules.any { parseTime(it.end_time)!! <= parseTime(it.start_time)!! }) reject(10042, "종료 시간은 시작 시간 이후여야 합니다.")
        val times = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.flatMap { day ->
            schedules.filter { it.weekday == day.dayOfWeek.value % 7 }.map { day.atTime(parseTime(it.start_time)!!) to day.atTime(parseTime(it.end_time)!!) }
        }.toList()
        if (times.isEmpty()) reject(10045, "수업 기간에 해당 요일이 없습니다.")
        val c = newCourse(s, b, b.str("type") ?: "G", from, to, schedules, s.rulesFrom(b, "group_"))
        val first = times.map { s.addLecture(c, it.first, it.second) }.first()
        s.notify(listOf(c.instructor_id, me.id), "course", c.id, "수업 개설", "${c.title} 수업이 개설되었습니다. (${from} ~ ${to}, ${times.size}회)")
        obj("course_id" to c.id, "first_lecture_id" to first.id)
    }
    // Private lecture(s) with a booking for every given user ticket (path: comma-joined ticket ids, may be empty)
    post("/staff/course/booking/{ids}") { r ->
        val me = s.auth(r)
        val b = r.json.child("course")
        val tickets = r.p("ids").split(",").filter { it.isNotBlank() }.map { s.ticket(it.trim().toLongOrNull()) }
        val times = b.getAsJsonArray("lectures")?.mapNotNull { e ->
            val o = e.asJsonObject
            val start = parseDateTime(o.str("start_on"))
            val end = parseDateTime(o.str("end_on"))
            if (start == null || end == null) null else start to end
        }.orEmpty()
        if (times.isEmpty()) reject(10044, "수업 일정을 입력해 주세요.")
        if (times.any { !it.second.isAfter(it.first) }) reject(10042, "종료 시간은 시작 시간 이후여야 합니다.")
        if (times.any { t -> tickets.any { !s.isLive(it, t.first.toLocalDate()) } }) reject(10011, "수업일에 사용할 수 있는 수강권이 아닙니다.")
        val rules = s.rulesFrom(b, "private_").apply {
            b.int("booking_deadline")?.let { addProperty("booking_deadline", it) }
            b.int("cancel_deadline")?.let { addProperty("booking_cancel_deadline", it) }
        }
        val c = newCourse(s, b, "P", parseDate(b.str("start_date")) ?: times.first().first.toLocalDate(),
            parseDate(b.str("end_date")) ?: times.last().first.toLocalDate(), listOf(), rules)
        val lectures = times.map { s.addLecture(c, it.first, it.second) }
        lectures.forEach { l -> tickets.forEach { s.book(l, it, "booked", me) } }
        s.notify(listOf(c.instructor_id, me.id), "course", c.id, "수업 개설", "${s.lectureText(lectures.first())} 프라이빗 수업이 개설되었습니다.")
        obj("course_id" to c.id, "first_lecture_id" to lectures.first().id)
    }
    patch("/staff/lecture/{id}") { r ->
        val me = s.auth(r)
        val l = s.lecture(r.pInt("id"))
        val b = r.json.child("lecture")
        val start = parseDateTime(b.str("start_on")) ?: l.start_on
        val end = parseDateTime(b.str("end_on")) ?: l.end_on
        if (!end.isAfter(start)) reject(10042, "종료 시간은 시작 시간 이후여야 합니다.")
        val moved = start != l.start_on || end != l.end_on
        l.start_on = start
        l.end_on = end
        b.int("instructor_id")?.let { l.staff_id = staffOf(s, it).id }
        b.str("title")?.takeIf { it.isNotBlank() }?.let { l.title = it }
        b.int("waiting_trainee_limit")?.let { l.waiting_trainee_limit = it }
        b.int("max_trainee")?.let { l.max_trainee = it }
        b.int("min_trainee")?.let { l.min_trainee = it }
        b.int("room_id")?.let { l.room_id = it.takeIf { id -> s.room(id) != null } }
        b.bool("is_booking_only")?.let { l.is_booking_only = it }
        val limitKeys = l.limits.keySet().filter { b.given(it) }
        if (limitKeys.isEmpty() && moved) l.limits = s.limits(s.course(l.course_id).rules, start, end)
        limitKeys.forEach { l.limits.addProperty(it, fmt(parseDateTime(b.str(it)))) }
        s.notify(listOf(l.staff_id, me.id), "lecture", l.id, "수업 변경", "${s.lectureText(l)} 수업이 변경되었습니다.")
        null
    }
    // Only the changed fields are sent; room/division -1 clears them. Applied to the course's lectures yet to start.
    patch("/staff/course/{id}") { r ->
        val me = s.auth(r)
        val c = s.course(r.pInt("id"))
        val b = r.json.child("course")
        val future = s.lectures.filter { it.course_id == c.id && it.deleted_at == null && it.start_on.isAfter(now()) }
        b.str("title")?.takeIf { it.isNotBlank() }?.let { v -> c.title = v; future.forEach { it.title = v } }
        b.int("instructor_id")?.let { v -> c.instructor_id = staffOf(s, v).id; future.forEach { it.staff_id = v } }
        if (b.given("description")) c.description = b.str("description")
        b.int("room_id")?.let { v -> c.room_id = v.takeIf { s.room(it) != null }; future.forEach { it.room_id = c.room_id } }
        b.int("division_id")?.let { v -> c.division_id = v.takeIf { s.division(it) != null } }
        b.int("waiting_trainee_limit")?.let { v -> c.waiting_trainee_limit = v; future.forEach { it.waiting_trainee_limit = v } }
        b.int("max_trainee")?.let { v -> c.max_trainee = v; future.forEach { it.max_trainee = v } }
        b.int("min_trainee")?.let { v -> c.min_trainee = v; future.forEach { it.min_trainee = v } }
        b.bool("is_booking_only")?.let { v -> c.is_booking_only = v; future.forEach { it.is_booking_only = v } }
        val prefix = if (c.type == "G") "group_" else "private_"
        val ruleKeys = RULE_KEYS.filter { b.given(prefix + it) }.onEach { c.rules.add(it, b.get(prefix + it).deepCopy()) } +
            PLAIN_RULE_KEYS.filter { b.given(it) }.onEach { c.rules.add(it, b.get(it).deepCopy()) }
        if (ruleKeys.isNotEmpty()) future.forEach { it.limits = s.limits(c.rules, it.start_on, it.end_on) }
        c.updated_at = stamp()
        s.notify(listOf(c.instructor_id, me.id), "course", c.id, "수업 변경", "${c.title} 수업 정보가 변경되었습니다.")
        null
    }
    delete("/staff/lecture/{id}") { r -> s.deleteLecture(s.lecture(r.pInt("id")), s.auth(r)); null }

    post("/staff/booking") { r -> bookFrom(s, r, "booked") }
    post("/staff/booking/waiting") { r -> bookFrom(s, r, "booking_waiting") }
    // Body {lecture_ids, user_ticket_id} only repeats what the booking holds
    // Cancelling the last active booking of a private lecture deletes the lecture, as the app's confirm says
    delete("/staff/booking/{id}") { r ->
        val me = s.auth(r)
        val b = s.booking(r.pInt("id"))
        val wasActive = b.status != "cancel"
        changeStatus(s, b, "cancel", me)
        val l = s.lectures.first { it.id == b.lecture_id }
        if (wasActive && l.type == "P" && s.bookings.none { it.lecture_id == l.id && it.status != "cancel" }) s.deleteLecture(l, me)
        null
    }
    patch("/staff/booking/{id}/status") { r ->
        val me = s.auth(r)
        val status = r.json.str("status")?.takeIf { it in BOOKING_STATUSES } ?: reject(10041, "예약 상태가 올바르지 않습니다.")
        changeStatus(s, s.booking(r.pInt("id")), status, me)
        null
    }

    get("/staff/room") { r -> s.auth(r); tree(s.rooms.map { s.roomJson(it.id) }) }
    // Rooms no lecture occupies in [start_date, end_date) ("yyyy-M-d HH:mm")
    get("/staff/room/empty") { r ->
        s.auth(r)
        val start = parseDateTime(r.q("start_date"))
        val end = parseDateTime(r.q("end_date"))
        tree(s.rooms.filter { room ->
            start == null || end == null || s.lectures.none { it.deleted_at == null && it.room_id == room.id && it.start_on < end && start < it.end_on }
        }.map { s.roomJson(it.id) })
    }
    get("/v2/staff/division") { r -> s.auth(r); tree(s.divisions.map { s.divisionJson(it) }) }
}

private fun staffOf(s: Store, id: Int?): Staff = s.staffs.firstOrNull { it.id == id } ?: reject(10047, "담당 강사를 선택해 주세요.")

private fun newCourse(s: Store, b: JsonObject, type: String, from: LocalDate, to: LocalDate, schedules: List<Schedule>, rules: JsonObject): Course {
    val c = Course(nextId(s.courses) { it.id }, type, b.str("title")?.takeIf { it.isNotBlank() } ?: reject(10046, "수업명을 입력해 주세요."),
        b.str("description"), staffOf(s, b.int("instructor_id")).id, b.int("room_id")?.takeIf { s.room(it) != null },
        b.int("division_id")?.takeIf { s.division(it) != null }, b.int("min_trainee") ?: 0, b.int("max_trainee") ?: 1,
        b.int("waiting_trainee_limit") ?: 0, from, to, b.bool("is_booking_only") ?: false, b.int("coupon_deduction") ?: 1, rules, schedules, stamp(), stamp())
    s.courses.add(c)
    return c
}

private fun bookFrom(s: Store, r: Req, status: String): Any? {
    val me = s.auth(r)
    s.book(s.lecture(r.json.int("lecture_id")), s.ticket(r.json.str("user_ticket_id")?.toLongOrNull()), status, me)
    return null
}

private fun changeStatus(s: Store, b: Booking, status: String, me: Staff) {
    if (b.status == status) return
    val l = s.lectures.first { it.id == b.lecture_id }
    val ut = s.ticket(b.user_ticket_id)
    if (s.holdsSeat(status) && !s.holdsSeat(b.status) && ut.remaining_coupon <= 0 && s.product(ut.ticket_id).type == "T")
        reject(10013, "수강권의 잔여 횟수가 없습니다.")
    s.setStatus(b, status)
    val label = STATUS_LABELS.getValue(status)
    s.notify(listOf(l.staff_id, me.id) + ut.staffs, if (status == "attendance") "enter" else "booking", b.id, label,
        "${s.member(b.member_id).name} 회원의 ${s.lectureText(l)} 수업 예약이 '${label}' 상태로 변경되었습니다.")
}
