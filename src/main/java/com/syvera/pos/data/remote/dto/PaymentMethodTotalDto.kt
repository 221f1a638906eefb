package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The total taken by one payment method in a session.
 */
@Serializable
data class PaymentMethodTotalDto(
    val payment_method_id: Long,
    val name: String,
    val amount: Double,
)
