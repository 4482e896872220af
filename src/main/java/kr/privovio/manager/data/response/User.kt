package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * MemberV2's fields plus the member's tickets, which the member list and member detail carry.
 */
data class User(
    @SerializedName("id")
    val id: Int,
    @SerializedName("mobile")
    val mobile: String?,
    @SerializedName("has_user_account")
    val has_user_account: Boolean?,
    @SerializedName("account_id")
    val account_id: Int?,
    @SerializedName("avatars")
    val avatars: Response.Image?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("gender")
    val gender: String?,
    @SerializedName("birthday")
    val birthday: String?,
    @SerializedName("registered_at")
    val registered_at: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("detail_address")
    val detail_address: String?,
    @SerializedName("deleted_at")
    val deleted_at: String?,
    @SerializedName("user_grade")
    val user_grade: UserGrade?,
    @SerializedName("memo")
    val memo: String?,
    @SerializedName("userTickets")
    val userTickets: List<UserTicketV2>?,
)
