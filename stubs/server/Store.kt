// Stands in for the studio's REST backend: the in-memory data of the stub server, loaded from server/seed.json,
// and the rules shared by its routes (tokens, coupons, bookings, lectures, notifications).
package server

import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.TemporalAdjusters
import java.util.UUID

// Entities read from the seed carry defaults so that Gson can build them; property names are the JSON keys.

class Studio(var id: Int = 0, var name: String = "", var subdomain: String = "", var policy: JsonObject = JsonObject())
class Permission(var id: Int = 0, var name: String = "", var display_name: String = "")
class Role(var id: Int = 0, var name: String = "", var display_name: String = "", var is_immutable: Boolean = false, var permissions: List<Int> = listOf())
class Hours(var day_of_week: Int = 0, var start_time: String = "", var end_time: String = "")
class Staff(var id: Int = 0, var account_id: Int = 0, var identity: String = "", var password: String = "", var email: String? = null,
            var mobile: String? = null, var name: String = "", var self_introduction: String? = null, var careers: List<String> = listOf(),
            var working_hours: List<Hours> = listOf(), var rest_hours: List<Hours> = listOf(), var role_id: Int = 0,
            var avatar: Int? = null, var created_at: String = "", var password_changed_at: String? = null,
            var app_type: String? = null, var app_version: String? = null)
class Room(var id: Int = 0, var name: String = "")
class Division(var id: Int = 0, var title: String = "")
class UserGrade(var id: Int = 0, var name: String = "")
class Product(var id: Int = 0, var type: String = "T", var title: String = "", var available_class_type: String = "G", var available_period: Int = 30,
              var description: String? = null, var max_coupon: Int = 0, var max_cancel: Int = 0, var max_trainee: Int = 1, var min_trainee: Int = 1,
              var is_show_cancel_count: Boolean = true, var is_selling: Boolean = true, var original_price: Long = 0, var actual_price: Long = 0,
              var use_weekly_auto_coupon_balance: Int = 0, var booking_limit_per_week: Int = 0, var booking_limit_per_month: Int = 0,
              var daily_booking_change_limit: Int = 0, var class_period: Int = 0, var division_ids: List<Int> = listOf(), var created_at: String = "")
class ServiceNotice(var id: Int = 0, var title: String = "", var context: String = "", var created_by: String = "", var created_at: String = "", var updated_at: String? = null)
class Board(var id: Int = 0, var type: String = "qna", var title: String = "", var contents: String = "", var staff_id: Int? = null,
            var member_name: String? = null, var is_secret: Int = 0, var is_notice: Int = 0, var attachments: List<Int> = listOf(),
            var created_at: String = "", var updated_at: String? = null, var deleted_at: String? = null)

class Seed(var studio: Studio = Studio(), var permissions: List<Permission> = listOf(), var roles: List<Role> = listOf(), var staffs: List<Staff> = listOf(),
           var rooms: List<Room> = listOf(), var divisions: List<Division> = listOf(), var user_grades: List<UserGrade> = listOf(),
           var tickets: List<Product> = listOf(), var service_notices: List<ServiceNotice> = listOf(), var boards: List<Board> = listOf())

// Entities created through the app

class Member(val id: Int, val created_at: String, var registered_at: String = created_at, var name: String? = null, var mobile: String? = null,
             var gender: String? = null, var birthday: LocalDate? = null, var address: String? = null, var detail_address: String? = null,
             var user_grade_id: Int? = null, var avatar: Int? = null)
class Payment(val id: Int, var amount: Int = 0, var cash_amount: Int = 0, var card_amount: Int = 0, var wiretransfer_amount: Int = 0,
              var unpaid_amount: Int = 0, var method: String? = null, var installment_period: Int = 0, var settlement_at: String? = null)
class UserTicket(val id: Long, val member_id: Int, val ticket_id: Int, var max_coupon: Int, var remaining_coupon: Int, var usable_coupon: Int,
                 var max_cancel: Int, var remaining_cancel: Int, var booking_limit_per_week: Int, var booking_limit_per_month: Int,
                 var availability_start_at: LocalDate, var expire_at: LocalDate, var is_shared: Int, var is_show_cancel_count: Boolean,
                 var staffs: List<Int>, val payments: MutableList<Payment>, val created_at: String, var updated_at: String, var active: Boolean = true)
class Schedule(val weekday: Int, val start_time: String, val end_time: String)
class Course(val id: Int, val type: String, var title: String, var description: String?, var instructor_id: Int, var room_id: Int?, var division_id: Int?,
             var min_trainee: Int, var max_trainee: Int, var waiting_trainee_limit: Int, val start_date: LocalDate, val end_date: LocalDate,
             var is_booking_only: Boolean, val coupon_deduction: Int, val rules: JsonObject, val schedules: List<Schedule>, val created_at: String, var updated_at: String)
class Lecture(val id: Int, val course_id: Int, val type: String, var title: String, var staff_id: Int, var room_id: Int?, var start_on: LocalDateTime,
              var end_on: LocalDateTime, var min_trainee: Int, var max_trainee: Int, var waiting_trainee_limit: Int, var is_booking_only: Boolean,
              var limits: JsonObject, var deleted_at: String? = null, var deleted_by: String? = null)
class Booking(val id: Int, val lecture_id: Int, val user_ticket_id: Long, val member_id: Int, var status: String, val created_at: String,
              var updated_at: String, var enter_at: String? = null)
class Counsel(val id: Int, var staff_id: Int, var name: String, var phone: String?, var channel: String?, var contents: String?,
              var start_on: LocalDateTime, var end_on: LocalDateTime, var member_id: Int?, val created_at: String, var updated_at: String, var deleted_at: String? = null)
class Memo(val id: Int, val ref_type: String, val ref_id: Int, var memo: String, val staff_id: Int, var attachments: List<Int>,
           val created_at: String, var updated_at: String, var deleted_at: String? = null)
class Comment(val id: Int, val board_id: Int, var contents: String, val staff_id: Int, val created_at: String, var updated_at: String, var deleted_at: String? = null)
class Upload(val id: Int, val ext: String, val type: String, val bytes: ByteArray, val created_at: String, var ref_type: String? = null, var ref_id: Int? = null)
class StaffNotice(val id: Int, val staff_id: Int, val label: String, val ref_type: String, val ref_id: Int, val message: String, val created_at: String)
class Token(val staff_id: Int, val expires: LocalDateTime, var revoked: Boolean = false)
class Validation(val mobile: String, val code: String, val expires: LocalDateTime)

/** Rule keys of a course, un-prefixed (Course JSON prefixes them with group_/private_, the policy holds both sets). */
val RULE_KEYS = listOf("booking_rule_type", "booking_cancel_rule_type", "booking_startline", "booking_cancel_startline", "booking_deadline",
    "booking_cancel_deadline", "booking_start_days", "booking_start_time", "booking_end_days", "booking_end_time", "booking_cancel_start_days",
    "booking_cancel_start_time", "booking_cancel_end_days", "booking_cancel_end_time")
val PLAIN_RULE_KEYS = listOf("autoclose_deadline", "daily_booking_change_deadline", "enter_start_deadline", "enter_end_deadline")
val BOOKING_STATUSES = listOf("booked", "booking_confirmed", "booking_waiting", "attendance", "absence", "noshow", "cancel")

fun <T> nextId(list: List<T>, id: (T) -> Number): Int = (list.maxOfOrNull { id(it).toInt() } ?: 0) + 1

class Store(seed: Seed) {
    val studio = seed.studio
    val permissions = seed.permissions
    val roles = seed.roles
    val staffs = seed.staffs.toMutableList()
    val rooms = seed.rooms
    val divisions = seed.divisions
    val grades = seed.user_grades
    val products = seed.tickets
    val serviceNotices = seed.service_notices
    val boards = seed.boards.toMutableList()
    val members = ArrayList<Member>()
    val tickets = ArrayList<UserTicket>()
    val courses = ArrayList<Course>()
    val lectures = ArrayList<Lecture>()
    val bookings = ArrayList<Booking>()
    val counsels = ArrayList<Counsel>()
    val memos = ArrayList<Memo>()
    val comments = ArrayList<Comment>()
    val uploads = ArrayList<Upload>()
    val notices = ArrayList<StaffNotice>()
    val tokens = HashMap<String, Token>()
    val validations = LinkedHashMap<String, Validation>()

    /** "http://host:port" of the request being served; images are rendered with it. */
    var host = "http://127.0.0.1"

    companion object {
        fun load(): Store = Store::class.java.getResourceAsStream("/server/seed.json")!!.reader(Charsets.UTF_8).use {
            Store(gson.fromJson(it, Seed::class.java))
        }
    }

    // Lookups; a missing or deleted entity is a 404

    fun staff(id: Int?) = staffs.firstOrNull { it.id == id } ?: notFound()
    fun member(id: Int?) = members.firstOrNull { it.id == id } ?: notFound()
    fun ticket(id: Long?) = tickets.firstOrNull { it.id == id } ?: notFound()
    fun product(id: Int?) = products.firstOrNull { it.id == id } ?: notFound()
    fun course(id: Int?) = courses.firstOrNull { it.id == id } ?: notFound()
    fun lecture(id: Int?) = lectures.firstOrNull { it.id == id && it.deleted_at == null } ?: notFound()
    fun booking(id: Int?) = bookings.firstOrNull { it.id == id } ?: notFound()
    fun counsel(id: Int?) = counsels.firstOrNull { it.id == id && it.deleted_at == null } ?: notFound()
    fun memo(id: Int?) = memos.firstOrNull { it.id == id && it.deleted_at == null } ?: notFound()
    fun board(id: Int?) = boards.firstOrNull { it.id == id && it.deleted_at == null } ?: notFound()
    fun comment(id: Int?) = comments.firstOrNull { it.id == id && it.deleted_at == null } ?: notFound()
    fun role(staff: Staff) = roles.firstOrNull { it.id == staff.role_id }
    fun room(id: Int?) = rooms.firstOrNull { it.id == id }
    fun division(id: Int?) = divisions.firstOrNull { it.id == id }
    fun grade(id: Int?) = grades.firstOrNull { it.id == id }

    /** Studio by id or by subdomain (the sign screens send the typed subdomain). */
    fun studioOf(key: String?): Studio =
        studio.takeIf { key != null && (key == studio.id.toString() || key.trim().equals(studio.subdomain, true)) } ?: notFound()

    // Tokens: every issued token stays valid until it expires or is logged out; expired ones can still be refreshed

    fun issue(staff: Staff): String {
        val token = UUID.randomUUID().toString().replace("-", "")
        tokens[token] = Token(staff.id, now().plusHours(12))
        return token
    }

    fun auth(r: Req): Staff {
        val token = tokens[r.bearer.orEmpty()]?.takeIf { !it.revoked && it.expires.isAfter(now()) } ?: fail(401, "Unauthenticated.")
        // The account keeps the app type and version its staff calls come from (AppType / AppVersion headers).
        return staff(token.staff_id).apply {
            r.exchange.requestHeaders.getFirst("AppType")?.let { app_type = it }
            r.exchange.requestHeaders.getFirst("AppVersion")?.let { app_version = it }
        }
    }

    // Tickets and bookings

    fun isLive(ut: UserTicket, day: LocalDate = LocalDate.now()) =
        ut.active && !day.isBefore(ut.availability_start_at) && !day.isAfter(ut.expire_at) && ut.remaining_coupon > 0

    /** A booking holds a seat (and a coupon) unless it is waiting or cancelled. */
    fun holdsSeat(status: String) = status != "booking_waiting" && status != "cancel"

    fun lectureDay(b: Booking): LocalDate? = lectures.firstOrNull { it.id == b.lecture_id }?.start_on?.toLocalDate()

    /** Moves a booking to a status, taking or giving back the coupon of a count ticket as the seat is taken or freed. */
    fun setStatus(b: Booking, status: String) {
        val ut = ticket(b.user_ticket_id)
        val deducts = product(ut.ticket_id).type == "T" && course(lectures.first { it.id == b.lecture_id }.course_id).coupon_deduction == 1
        val delta = (if (holdsSeat(status)) 1 else 0) - (if (holdsSeat(b.status)) 1 else 0)
        if (deducts && delta != 0) {
            ut.remaining_coupon -= delta
            ut.usable_coupon -= delta
        }
        if (status == "attendance" && b.enter_at == null) b.enter_at = stamp()
        b.status = status
        b.updated_at = stamp()
    }

    fun book(l: Lecture, ut: UserTicket, status: String, actor: Staff): Booking {
        if (ut.is_shared == 0 && bookings.any { it.lecture_id == l.id && it.user_ticket_id == ut.id && it.status != "cancel" })
            reject(10010, "이미 예약된 회원입니다.")
        if (!isLive(ut, l.start_on.toLocalDate())) reject(10011, "수업일에 사용할 수 있는 수강권이 아닙니다.")
        val p = product(ut.ticket_id)
        val division = course(l.course_id).division_id
        if (p.available_class_type != l.type || (division != null && p.division_ids.isNotEmpty() && division !in p.division_ids))
            reject(10014, "이 수업에 사용할 수 없는 수강권입니다.")
        if (status == "booking_waiting" && l.waiting_trainee_limit > 0 &&
            bookings.count { it.lecture_id == l.id && it.status == "booking_waiting" } >= l.waiting_trainee_limit)
            reject(10012, "예약대기 인원이 가득 찼습니다.")
        val b = Booking(nextId(bookings) { it.id }, l.id, ut.id, ut.member_id, "cancel", stamp(), stamp())
        bookings.add(b)
        setStatus(b, status)
        val label = if (status == "booking_waiting") "예약대기" else "예약"
        notify(listOf(l.staff_id, actor.id) + ut.staffs, "booking", b.id, label,
            "${member(ut.member_id).name} 회원이 ${lectureText(l)} 수업에 ${label}되었습니다.")
        return b
    }

    fun lectureText(l: Lecture) = "${l.title}(${l.start_on.toLocalDate()} ${l.start_on.toLocalTime()})"

    // Lectures

    /** Booking, cancel, auto-close, change and check-in times of a lecture from its course's rules (deadlines in minutes). */
    fun limits(rules: JsonObject, start: LocalDateTime, end: LocalDateTime): JsonObject {
        fun before(key: String) = rules.int(key)?.let { start.minusMinutes(it.toLong()) }
        fun daysBefore(prefix: String, edge: String) = rules.int("${prefix}${edge}_days")?.let {
            start.toLocalDate().minusDays(it.toLong()).atTime(parseTime(rules.str("${prefix}${edge}_time")) ?: LocalTime.MIDNIGHT)
        }
        fun window(prefix: String): Pair<LocalDateTime?, LocalDateTime?> = when (rules.str("${prefix}rule_type")) {
            "RR" -> before("${prefix}startline") to before("${prefix}deadline")
            "A" -> null to daysBefore(prefix, "end")
            "AR" -> daysBefore(prefix, "start") to daysBefore(prefix, "end")
            else -> null to before("${prefix}deadline")
        }
        val booking = window("booking_")
        val cancel = window("booking_cancel_")
        return obj("booking_start_at" to fmt(booking.first), "booking_end_at" to fmt(booking.second),
            "booking_cancel_start_at" to fmt(cancel.first), "booking_cancel_end_at" to fmt(cancel.second),
            "autoclose_at" to fmt(before("autoclose_deadline")), "daily_change_booking_end_at" to fmt(before("daily_booking_change_deadline")),
            "enter_start_at" to fmt(before("enter_start_deadline")),
            "enter_end_at" to fmt(rules.int("enter_end_deadline")?.let { end.plusMinutes(it.toLong()) }))
    }

    /** Course rules from a request (keys with prefix), falling back to the studio policy's. */
    fun rulesFrom(body: JsonObject, prefix: String): JsonObject = JsonObject().apply {
        RULE_KEYS.forEach { k -> add(k, (body.get(prefix + k)?.takeIf { !it.isJsonNull } ?: studio.policy.get(prefix + k))?.deepCopy()) }
        PLAIN_RULE_KEYS.forEach { k -> add(k, (body.get(k)?.takeIf { !it.isJsonNull } ?: studio.policy.get(k))?.deepCopy()) }
    }

    fun addLecture(c: Course, start: LocalDateTime, end: LocalDateTime): Lecture {
        val l = Lecture(nextId(lectures) { it.id }, c.id, c.type, c.title, c.instructor_id, c.room_id, start, end, c.min_trainee, c.max_trainee,
            c.waiting_trainee_limit, c.is_booking_only, limits(c.rules, start, end))
        lectures.add(l)
        return l
    }

    fun deleteLecture(l: Lecture, actor: Staff) {
        bookings.filter { it.lecture_id == l.id && it.status != "cancel" }.forEach { setStatus(it, "cancel") }
        l.deleted_at = stamp()
        l.deleted_by = actor.name
        notify(listOf(l.staff_id, actor.id), "lecture", l.id, "수업 삭제", "${lectureText(l)} 수업이 삭제되었습니다.")
    }

    /** Sunday-first week, as the app's weekday numbering (0 = Sunday). */
    fun weekStart(day: LocalDate): LocalDate = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))

    // Staff notifications

    fun notify(staffIds: List<Int>, refType: String, refId: Int, label: String, message: String) {
        staffIds.distinct().filter { id -> staffs.any { it.id == id } }.forEach {
            notices.add(StaffNotice(nextId(notices) { n -> n.id }, it, label, refType, refId, message, stamp()))
        }
    }

    // Uploads

    fun upload(part: Part): Upload {
        val ext = part.fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.isNotEmpty() && it.all(Char::isLetterOrDigit) }
            ?: part.contentType?.substringAfter('/')?.substringBefore(';')?.replace("jpeg", "jpg")?.takeIf { it.all(Char::isLetterOrDigit) } ?: "jpg"
        val u = Upload(nextId(uploads) { it.id }, ext, part.contentType ?: "application/octet-stream", part.bytes, stamp())
        uploads.add(u)
        return u
    }

    /** Points the given uploads at their owner (memo or board). */
    fun link(ids: List<Int>, refType: String, refId: Int): List<Int> {
        ids.forEach { id -> uploads.firstOrNull { it.id == id }?.let { it.ref_type = refType; it.ref_id = refId } }
        return ids.filter { id -> uploads.any { it.id == id } }
    }
}
