/*
 * Wraps BoardApi for injection and fills in fixed values that callers never choose: a page size of
 * 30, the board type, and the all flag for service notices. Board add and edit calls turn a title,
 * contents and a list of attachment ids into a JSON body. Comment edits build a similar body, and
 * the remaining calls pass straight through.
 */
package kr.privovio.manager.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import javax.inject.Inject
import kr.privovio.manager.data.response.Board
import kr.privovio.manager.data.response.BoardListResponse
import kr.privovio.manager.data.response.NotificationResponse
import kr.privovio.manager.data.response.SaveImageData
import kr.privovio.manager.data.response.ServiceNotice
import kr.privovio.manager.data.response.ServiceNoticeResponse
import okhttp3.MultipartBody
import retrofit2.Response

class BoardConnector @Inject constructor(private val api: BoardApi) {
    fun requestNotificationList(page: Int?, type: String?): Observable<Response<NotificationResponse>> {
        return api.requestNotificationList(30, page, type)
    }

    fun requestBoardInfo(id: Int?): Observable<Response<Board>> {
        return api.requestBoardInfo(id)
    }

    /**
     * The Q&A and notice lists hit the same endpoint and differ only in the type string, qna or
     * notice. The search text is sent as the title filter.
     */
    fun requestQaList(studioId: Int?, search: String?, page: Int?): Observable<Response<BoardListResponse>> {
        return api.requestBoardList(studioId, search, "qna", 30, page)
    }

    fun requestNoticeList(studioId: Int?, search: String?, page: Int?): Observable<Response<BoardListResponse>> {
        return api.requestBoardList(studioId, search, "notice", 30, page)
    }

    fun requestServiceNoticeList(search: String?, page: Int?, targetDate: String?): Observable<Response<ServiceNoticeResponse>> {
        // The 1 is passed as the all query parameter on every call.
        return api.requestServiceNoticeList(search, 30, page, 1, targetDate)
    }

    fun requestHomeServiceNoticeList(targetDate: String?): Observable<Response<ArrayList<ServiceNotice>>> {
        return api.requestHomeServiceNoticeList(targetDate)
    }

    fun requestAddBoard(title: String?, content: String?, imageIds: ArrayList<Int>?): Observable<Response<Void>> {
        val array = JsonArray()

        // A null list becomes an empty one, so the body always carries an attachment array; ids 3
        // and 7 give "attachment": [3, 7].
        for (attachmentId in imageIds ?: ArrayList()) array.add(attachmentId)

        val body = JsonObject()
        body.addProperty("title", title)
        body.addProperty("contents", content)
        // Boards written here are always typed notice, and no method in this class creates a qna
        // board.
        body.addProperty("type", "notice")
        body.add("attachment", array)

        return api.requestAddBoard(body)
    }

    fun requestEditBoard(boardId: Int?, title: String?, content: String?, imageIds: ArrayList<Int>?): Observable<Response<Void>> {
        val array = JsonArray()

        for (attachmentId in imageIds ?: ArrayList()) array.add(attachmentId)

        val body = JsonObject()
        body.addProperty("title", title)
        body.addProperty("contents", content)
        body.addProperty("type", "notice")
        body.add("attachment", array)

        return api.requestEditBoard(boardId, body)
    }

    fun requestDeleteBoard(id: Int?): Observable<Response<Void>> {
        return api.requestDeleteBoard(id)
    }

    fun requestAddImage(image: MultipartBody.Part?): Observable<Response<List<SaveImageData>>> {
        return api.requestAddImage(image)
    }

    fun requestAddComment(id: Int?, studioId: Int?, content: String?): Observable<Response<Void>> {
        return api.requestAddComment(id, studioId, content)
    }

    /**
     * requestAddComment passes its values as query parameters, but the edit puts the studio id,
     * board id and text in a JSON body and keeps the comment id in the path.
     */
    fun requestEditComment(id: Int?, studioId: Int?, boardId: Int?, content: String?): Observable<Response<Void>> {
        val body = JsonObject()
        body.addProperty("studio_id", studioId)
        body.addProperty("contents", content)
        body.addProperty("board_id", boardId)

        return api.requestEditComment(id, body)
    }

    fun requestDeleteComment(id: Int?): Observable<Response<Void>> {
        return api.requestDeleteComment(id)
    }
}
