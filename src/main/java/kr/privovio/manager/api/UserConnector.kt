/*
 * Converts plain Kotlin values from the UI layer into the request shapes UserApi declares, and
 * returns its Observables without adding any operators. Multipart member forms go through
 * getRequestBody, which turns each non-null value into a text/plain part. The ticket, payment,
 * counsel, memo and cancel calls instead build Gson JsonObject bodies, nesting them under a
 * wrapper key such as products or counsel where the endpoint expects one. Some methods also fill
 * in fixed values, such as the booked status list, is_all = true or has_member = true. The class
 * holds no state beyond the injected UserApi, so its methods can be called in any order.
 */
package kr.privovio.manager.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import javax.inject.Inject
import kr.privovio.manager.data.ManagerInfo
import kr.privovio.manager.data.response.CheckPhoneResponse
import kr.privovio.manager.data.response.Counsel
import kr.privovio.manager.data.response.CounselInfoResponse
import kr.privovio.manager.data.response.CounselListResponse
import kr.privovio.manager.data.response.HistoryResponse
import kr.privovio.manager.data.response.Memo
import kr.privovio.manager.data.response.SaveImageData
import kr.privovio.manager.data.response.TicketsResponse
import kr.privovio.manager.data.response.User
import kr.privovio.manager.data.response.UserGrade
import kr.privovio.manager.data.response.UserTicketV2
import kr.privovio.manager.data.response.UsersResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response

class UserConnector @Inject constructor(private val api: UserApi) {

    // Wraps a value as a text/plain part; a null value yields no part.
    private fun getRequestBody(data: Any?): RequestBody? {
        // Any type is accepted and turned into text with toString, so gradeId 3 becomes the text
        // 3.
        return data?.toString()?.let {
            it.toRequestBody("text/plain".toMediaTypeOrNull())
        }
    }

    fun requestAddUser(
        mobile: String?,
        gradeId: Int?,
        name: String?,
        gender: String?,
        birthday: String?,
        registered_at: String?,
        address: String?,
        detail_address: String?,
        image: MultipartBody.Part?
    ): Observable<Response<ResponseBody>> {
        // Each text field becomes its own part; the image part is passed on exactly as the caller
        // built it.
        return api.requestAddUser(
            mobile = getRequestBody(mobile),
            user_grade = getRequestBody(gradeId),
            name = getRequestBody(name),
            gender = getRequestBody(gender),
            birthday = getRequestBody(birthday),
            registered_at = getRequestBody(registered_at),
            address = getRequestBody(address),
            detail_address = getRequestBody(detail_address),
            image = image
        )
    }

    fun requestEditUser(
        memberId: Int,
        studioId: Int?,
        studioUserId: Int?,
        mobile: String?,
        gradeId: Int?,
        name: String?,
        gender: String?,
        birthday: String?,
        registered_at: String?,
        address: String?,
        detail_address: String?,
        imageDeleteFlag: Int?,
        image: MultipartBody.Part?
    ): Observable<Response<Void>> {
        // memberId is used twice, once in the URL path and again as the profile[id] form field.
        // imageDeleteFlag is sent under the representativeAvatar key, and a null flag leaves that
        // part out.
        return api.requestEditUser(
            member_id = memberId,
            mobile = getRequestBody(mobile),
            user_grade = getRequestBody(gradeId),
            id = getRequestBody(memberId),
            studio_id = getRequestBody(studioId),
            studio_user_id = getRequestBody(studioUserId),
            name = getRequestBody(name),
            gender = getRequestBody(gender),
            birthday = getRequestBody(birthday),
            registered_at = getRequestBody(registered_at),
            address = getRequestBody(address),
            detail_address = getRequestBody(detail_address),
            imageDeleteFlag = getRequestBody(imageDeleteFlag),
            image = image
        )
    }

    fun requestCheckPhonenumber(phoneNumber: String, userId: Int?): Observable<Response<CheckPhoneResponse>> {
        // Thin pass-through; a null userId drops the member_id query.
        return api.requestCheckPhonenumber(phone_number = phoneNumber, member_id = userId)
    }

    fun requestAddTicket(
        memberId: Int,
        goodsId: Int,
        startDate: String?,
        endDate: String?,
        currentCount: Int?,
        maxCount: Int?,
        cancelCount: Int?,
        isShared: Boolean?,
        isShowCancel: Boolean?,
        staffs: List<ManagerInfo>,

        cash: Int?, card: Int?, unpaid: Int?, transper: Int?, orderMethod: String?, cardPeriod: Int?, orderDate: String?
    ): Observable<Response<Void>> {
        // Only each staff's id goes into the array, so an empty staffs list still sends an empty
        // staffs array.
        val jsonArray = JsonArray()
        staffs.forEach { staff ->
            jsonArray.add(staff.id)
        }
        val jsonArray2 = JsonArray()
        // The endpoint takes a products array, and this method always sends exactly one product
        // holding both the user-ticket fields and its payment fields.
        jsonArray2.add(JsonObject().apply {
            addProperty("user_id", memberId)
            addProperty("ticket_id", goodsId)
            addProperty("max_coupon", maxCount)
            // currentCount seeds both remaining_coupon and usable_coupon, so a new ticket starts
            // with the same number in each.
            addProperty("remaining_coupon", currentCount)
            addProperty("usable_coupon", currentCount)
            addProperty("remaining_cancel", cancelCount)
            addProperty("availability_start_at", startDate)
            addProperty("expire_at", endDate)
            // isShared becomes 1 or 0, with null and false both giving 0, whereas
            // is_show_cancel_count is sent as a Boolean, or as JSON null when absent.
            addProperty("is_shared", if (isShared == true) 1 else 0)
            addProperty("is_show_cancel_count", isShowCancel)

            // amount sums only the paid parts, with null counted as 0, and unpaid is sent on its
            // own. For example, cash 30000, card null, transper 20000 and unpaid 10000 give amount
            // 50000.
            addProperty("amount", (cash ?: 0) + (card ?: 0) + (transper ?: 0))
            addProperty("cash_amount", cash)
            addProperty("card_amount", card)
            addProperty("unpaid_amount", unpaid)
            addProperty("wiretransfer_amount", transper)
            addProperty("method", orderMethod)
            addProperty("installment_period", cardPeriod)

            add("staffs", jsonArray)
            addProperty("settlement_at", orderDate)
        })

        // The single product is wrapped as {"products": [ ... ]}, the shape requestAddTicket in
        // UserApi posts.
        val jsonObject = JsonObject().apply {
            add("products", jsonArray2)
        }
        return api.requestAddTicket(body = jsonObject)
    }

    fun requestEditTicket(
        ticketId: Int,
        maxCoupon: Int?,
        remainingCoupon: Int?,
        usableCoupon: Int?,
        remainingCancel: Int?,
        availabilityStartAt: String?,
        expireAt: String?,
        isShared: Int?,
        amount: Int?,
        cashAmount: Int?,
        cardAmount: Int?,
        wiretransferAmount: Int?,
        unpaidAmount: Int?,
        method: String?,
        installmentPeriod: Int?,
        staffs: List<Int>?,
        settlementAt: String?,
        isShowCancelCount: Boolean?
    ): Observable<Response<Void>> {
        // A null staffs list and an empty one both send an empty staffs array, so the key is
        // always present in the body.
        val jsonArray = JsonArray()
        staffs?.forEach { s ->
            jsonArray.add(s)
        }

        // Unlike requestAddTicket, the caller supplies amount and is_shared directly, nothing is
        // derived here, and the body is not wrapped in products. Null arguments become JSON null
        // members.
        return api.requestEditTicket(
            ticket_id = ticketId,
            body = JsonObject().apply {
                addProperty("max_coupon", maxCoupon)
                addProperty("remaining_coupon", remainingCoupon)
                addProperty("usable_coupon", usableCoupon)
                addProperty("remaining_cancel", remainingCancel)
                addProperty("availability_start_at", availabilityStartAt)
                addProperty("expire_at", expireAt)
                addProperty("is_shared", isShared)
                addProperty("amount", amount)
                addProperty("cash_amount", cashAmount)
                addProperty("card_amount", cardAmount)
                addProperty("wiretransfer_amount", wiretransferAmount)
                addProperty("unpaid_amount", unpaidAmount)
                addProperty("method", method)
                addProperty("installment_period", installmentPeriod)

                add("staffs", jsonArray)
                addProperty("settlement_at", settlementAt)
                addProperty("is_show_cancel_count", isShowCancelCount)
            }
        )
    }

    fun requestEditTicketPayment(
        paymentId: Int?,
        cash: Int?, card: Int?, unpaid: Int?, transper: Int?, orderMethod: String?, cardPeriod: Int?, orderDate: String?
    ) : Observable<Response<Void>> {
        return api.requestEditTicketPayment(
            payment_id = paymentId,
            body = JsonObject().apply {
                // Uses the same rule as requestAddTicket: cash 10000, card 5000 and transper null
                // give amount 15000, and unpaid is not included.
                addProperty("amount", (cash ?: 0) + (card ?: 0) + (transper ?: 0))
                addProperty("cash_amount", cash)
                addProperty("card_amount", card)
                addProperty("unpaid_amount", unpaid)
                addProperty("wiretransfer_amount", transper)
                addProperty("method", orderMethod)
                addProperty("installment_period", cardPeriod)

                addProperty("settlement_at", orderDate)
            }
        )
    }

    fun requestUserInfo(memberId: Int?): Observable<Response<User>> {
        return api.requestUserInfo(memberId)
    }

    fun requestGoods(): Observable<Response<TicketsResponse>> {
        return api.requestGoods()
    }

    fun requestUserTickets(memberId: Int): Observable<Response<ArrayList<UserTicketV2>>> {
        // is_all is always true, so the member's full set of user tickets is requested.
        return api.requestUserTickets(member_id = memberId, is_all = true)
    }

    fun requestReservation(memberId: Int): Observable<Response<HistoryResponse>> {
        // Reservations are the bookings in any of three pending or confirmed states, joined by
        // semicolons into one status value.
        return api.requestReservation(memberId, "booked;booking_confirmed;booking_waiting")
    }

    fun requestHistory(
        memberId: Int,
        status: String?,
        userTicketId: Int?,
        orderBy: String?,
        page: Int?,
        limit: Int?
    ): Observable<Response<HistoryResponse>> {
        // Only the exact value booked is widened, to the same three states requestReservation
        // uses. Any other status passes through unchanged, and null drops the status query.
        val mStatus = if (status == "booked") "booked;booking_confirmed;booking_waiting" else status
        // The arguments are positional, and UserApi.requestHistory expects user_ticket before
        // status, the reverse of this method's parameter order, so any reordering must follow the
        // interface.
        return api.requestHistory(
            memberId,
            userTicketId,
            mStatus,
            orderBy,
            page,
            limit
        )
    }

    fun requestUserList(
        search_name: String?, search_addr: String?, search_memo: String?, sort_user_grade_id: String?, sort_date: String?,
        sort_name: String?, remaining_coupon: String?, remaining_day: String?, last_attendance_day: String?, course_type: String?,
        active: Boolean?, in_holding: Boolean?, inactive: Boolean?, unpaid: Boolean?, page: Int?, per_page: Int?
    ): Observable<Response<UsersResponse>> {
        // Also positional: sort_user_grade_id fills the user_grade query and per_page fills limit,
        // so these arguments must stay in the interface's declared order.
        return api.requestUserList(
            search_name, search_addr, search_memo, sort_user_grade_id,
            sort_date, sort_name, remaining_coupon, remaining_day, last_attendance_day,
            course_type, active, in_holding, inactive, unpaid, page, per_page
        )
    }

    fun requestCounselListByDate(date: String?): Observable<Response<List<Counsel>>> {
        // Passing the same date as start and end limits the list to that one day; has_member is
        // always true.
        return api.requestCounselListByDate(start_date = date, end_date = date, has_member = true)
    }

    fun requestCounselList(
        keyword: String?,
        channel: String?,
        page: Int?,
        limit: Int?
    ): Observable<Response<CounselListResponse>> {
        // Same endpoint as the date query, here searched by keyword and channel with paging;
        // has_member is again fixed to true.
        return api.requestCounselList(keyword = keyword, channel = channel, page = page, limit = limit, has_member = true)
    }

    fun requestCreateCounsel(
        staffId: Int?,
        name: String?,
        phone: String?,
        channel: String?,
        contents: String?,
        start: String?,
        end: String?
    ): Observable<Response<CounselInfoResponse>> {
        // The fields are nested under a counsel key, as {"counsel": {...}}; null arguments are
        // stored as JSON null members.
        return api.requestCreateCounsel(body = JsonObject().apply {
            val obj = JsonObject().apply {
                addProperty("staff_id", staffId)
                addProperty("name", name)
                addProperty("phone", phone)
                addProperty("channel", channel)
                addProperty("contents", contents)
                addProperty("start_on", start)
                addProperty("end_on", end)
            }
            add("counsel", obj)
        })
    }

    fun requestChangeCounsel(
        counselId: Int?,
        staffId: Int?,
        name: String?,
        phone: String?,
        channel: String?,
        contents: String?,
        start: String?,
        end: String?
    ): Observable<Response<Void>> {
        // Builds the same nested counsel body as requestCreateCounsel, sent as a PATCH to the
        // given counsel id.
        return api.requestChangeCounsel(counsel_id = counselId, body = JsonObject().apply {
            val obj = JsonObject().apply {
                addProperty("staff_id", staffId)
                addProperty("name", name)
                addProperty("phone", phone)
                addProperty("channel", channel)
                addProperty("contents", contents)
                addProperty("start_on", start)
                addProperty("end_on", end)
            }
            add("counsel", obj)
        })
    }

    fun requestDeleteCounsel(counselId: Int): Observable<Response<Void>> {
        return api.requestDeleteCounsel(counsel_id = counselId)
    }

    fun requestMyUserList(id: Int?, maxTrainee: Int?, date: String?): Observable<Response<List<UserTicketV2>>> {
        // Positional arguments: id becomes staff_id and maxTrainee becomes max_trainee.
        return api.requestMyUserList(id, maxTrainee, date)
    }

    fun requestGradeList() : Observable<Response<List<UserGrade>>> {
        return api.requestGradeList()
    }

    fun requestMemoList(refType: String, id: Int?) : Observable<Response<List<Memo>>> {
        // refType and id together select whose memos are listed, matching the ref_type and ref_id
        // pair that requestAddMemo posts.
        return api.requestUserMemoList(ref_type = refType, ref_id = id)
    }

    fun requestAddMemo(refType: String, memoId:Int?, memo: String?, imageIds: ArrayList<Int>?) : Observable<Response<Void>> {
        // A null imageIds list and an empty one both produce an empty attachment array.
        val imageArr = JsonArray().apply {
            imageIds?.forEach { id ->
                add(id)
            }
        }
        return api.requestAddMemo(body = JsonObject().apply {
            addProperty("ref_type", refType)
            // The memoId argument is sent as ref_id, which together with ref_type is the pair that
            // requestMemoList filters on.
            addProperty("ref_id", memoId)
            addProperty("memo", memo)
            add("attachment", imageArr)
        })
    }
    fun requestChangeMemo(memoId: Int, memo: String?, imageIds: ArrayList<Int>?) : Observable<Response<Void>> {
        val imageArr = JsonArray().apply {
            imageIds?.forEach { id ->
                add(id)
            }
        }
        // The change body carries only memo and attachment; ref_type and ref_id are not sent
        // again, and attachment is an empty array when imageIds is null.
        return api.requestChangeMemo(memo_id = memoId, body = JsonObject().apply {
            addProperty("memo", memo)
            add("attachment", imageArr)
        })
    }

    fun requestDeleteMemo(memoId: Int) : Observable<Response<Void>> {
        return api.requestDeleteMemo(memo_id = memoId)
    }

    fun requestCancelLecture(booking_id: Int?, user_ticket_id: Long?, lecture_id: Int?) : Observable<Response<Void>> {
        // The cancel goes through the @HTTP DELETE-with-body endpoint; lecture_id is written under
        // the lecture_ids key, and both fields become JSON null when absent.
        return api.requestCancelLecture(
            booking_id = booking_id,
            body = JsonObject().apply {
                addProperty("lecture_ids", lecture_id)
                addProperty("user_ticket_id", user_ticket_id)
            }
        )
    }

    fun requestAddImage(image: MultipartBody.Part?) : Observable<Response<List<SaveImageData>>> {
        // Uploads one multipart image and returns the saved image data list; memos take image ids
        // separately through imageIds.
        return api.requestAddImage(image = image)
    }
}
