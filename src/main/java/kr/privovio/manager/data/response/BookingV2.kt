package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * userTicket is read without a null check, so every booking must carry it.
 */
data class BookingV2(
    @SerializedName("id")
    val id: Int,
    @SerializedName("status")
    val status: String?,
    @SerializedName("member")
    val member: MemberV2?,
    @SerializedName("userTicket")
    val userTicket: UserTicketV2,
)
