package kr.privovio.manager.data.response

import com.google.gson.annotations.SerializedName

/**
 * Only the last payment of a ticket is read; a missing amount counts as 0.
 */
data class Payment(
    @SerializedName("id")
    val id: Int,
    @SerializedName("cash_amount")
    val cash_amount: Int?,
    @SerializedName("card_amount")
    val card_amount: Int?,
    @SerializedName("unpaid_amount")
    val unpaid_amount: Int?,
    @SerializedName("wiretransfer_amount")
    val wiretransfer_amount: Int?,
    @SerializedName("installment_period")
    val installment_period: Int?,
    @SerializedName("method")
    val method: String?,
    @SerializedName("settlement_at")
    val settlement_at: String?,
)
