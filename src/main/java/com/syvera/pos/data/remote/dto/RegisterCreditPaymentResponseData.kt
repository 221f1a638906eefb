package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The customer's credit balance after the payment.
 */
@Serializable
data class RegisterCreditPaymentResponseData(
    val new_balance: Double,
)
