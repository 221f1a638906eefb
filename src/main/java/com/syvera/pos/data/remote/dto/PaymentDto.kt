package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One payment of a synced order, built positionally: method id, then amount.
 */
@Serializable
data class PaymentDto(
    val payment_method_id: Long?,
    val amount: Double,
)
