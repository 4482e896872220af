// Stands in for the studio's REST backend: staff notifications, the studio board (notices, Q&A, comments) and
// the service notices (the app's BoardApi).
package server

import java.time.LocalDateTime

fun Routes.boardRoutes(s: Store) {
    // Newest first; type filters on ref_type
    get("/v2/staff/staffNotices") { r ->
        val me = s.auth(r)
        val mine = s.notices.filter { it.staff_id == me.id }
        val list = mine.filter { n -> r.q("type").let { it == null || it == n.ref_type } }.sortedByDescending { it.id }
        page(r, list) { noticeJson(it) }.apply { addProperty("unchecked_count", mine.size) }
    }

    get("/v2/staff/board") { r ->
        s.auth(r)
        val list = s.boards.filter { b -> b.deleted_at == null && r.q("type").let { it == null || it == b.type } && b.title.contains(r.q("title").orEmpty(), true) }
        page(r, list.sortedWith(compareByDescending<Board> { it.created_at }.thenByDescending { it.id })) { s.boardJson(it) }
    }
    get("/v2/staff/board/{id}") { r -> s.auth(r); s.boardJson(s.board(r.pInt("id"))) }
    post("/v2/staff/board") { r ->
        val me = s.auth(r)
        val b = Board(id = nextId(s.boards) { it.id }, type = r.json.str("type") ?: "notice", staff_id = me.id, created_at = stamp())
        saveBoard(s, r, b)
        s.boards.add(b)
        s.notify(s.staffs.map { it.id }, "board", b.id, "공지사항", "새 공지사항 '${b.title}'이(가) 등록되었습니다.")
        null
    }
    patch("/v2/staff/board/{id}") { r -> s.auth(r); saveBoard(s, r, s.board(r.pInt("id"))); null }
    delete("/v2/staff/board/{id}") { r -> s.auth(r); s.board(r.pInt("id")).deleted_at = stamp(); null }

    // The comment travels in the query
    post("/v2/staff/comment") { r ->
        val me = s.auth(r)
        val board = s.board(r.qInt("board_id"))
        val text = r.q("contents")?.takeIf { it.isNotBlank() } ?: reject(10080, "댓글 내용을 입력해 주세요.")
        s.comments.add(Comment(nextId(s.comments) { it.id }, board.id, text, me.id, stamp(), stamp()))
        s.notify(listOfNotNull(board.staff_id, me.id), "board", board.id, "댓글", "'${board.title}' 글에 댓글이 등록되었습니다.")
        null
    }
    patch("/v2/staff/comment/{id}") { r ->
        s.auth(r)
        val c = s.comment(r.pInt("id"))
        c.contents = r.json.str("contents")?.takeIf { it.isNotBlank() } ?: reject(10080, "댓글 내용을 입력해 주세요.")
        c.updated_at = stamp()
        null
    }
    delete("/v2/staff/comment/{id}") { r -> s.auth(r); s.comment(r.pInt("id")).deleted_at = stamp(); null }

    // With limit or all: the flat paginator {data, current_page, last_page}; else (home popup) the bare array of
    // notices created or updated after target_date
    get("/v2/staff/notice") { r ->
        s.auth(r)
        var list = s.serviceNotices.sortedByDescending { it.updated_at ?: it.created_at }
        if (r.q("limit") != null || r.q("all") != null) {
            r.q("search")?.let { k -> list = list.filter { it.title.contains(k, true) || it.context.contains(k, true) } }
            val paged = page(r, list) { it }
            val meta = paged.getAsJsonObject("meta")
            obj("data" to paged.get("data"), "current_page" to meta.get("current_page"), "last_page" to meta.get("last_page"),
                "per_page" to meta.get("per_page"), "total" to meta.get("total"))
        } else {
            val since = parseDateTime(r.q("target_date")) ?: LocalDateTime.MIN
            tree(list.filter { (parseDateTime(it.updated_at ?: it.created_at) ?: LocalDateTime.MIN) > since })
        }
    }
}

private fun saveBoard(s: Store, r: Req, b: Board) {
    b.title = r.json.str("title")?.takeIf { it.isNotBlank() } ?: reject(10081, "제목을 입력해 주세요.")
    b.contents = r.json.str("contents")?.takeIf { it.isNotBlank() } ?: reject(10082, "내용을 입력해 주세요.")
    r.json.ints("attachment")?.let { b.attachments = s.link(it, "board", b.id) }
    b.updated_at = stamp()
}
