/*
 * Gson-mapped history entry. Only id is required, while status, studio name, timestamps and the
 * nested ticket and lecture objects may each be null.
 */
package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

data class History(
    @SerializedName("id")
    val id: Int,
    @SerializedName("status")
    val status: String?,
    @SerializedName("studio_name")
    val studio_name: String?,
    @SerializedName("userTicket")
    val userTicket: UserTicketV2?,
    @SerializedName("updated_at")
    val updated_at: String?,
    @SerializedName("enter_at")
    val enter_at: String?,
    @SerializedName("lecture")
    val lecture: LectureV2?
)
