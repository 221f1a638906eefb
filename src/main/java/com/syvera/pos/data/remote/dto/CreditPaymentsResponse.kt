/*
 * Wraps the list of credit payments found under the JSON key "payments".
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreditPaymentsResponse(
    val payments: List<CreditPaymentHistoryDto>
)
