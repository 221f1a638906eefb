package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A payment against a customer's credit balance; note and employee_id may be omitted.
 */
@Serializable
data class RegisterCreditPaymentRequest(
    val amount: Double,
    val payment_method_id: Long,
    val note: String? = null,
    val employee_id: Long? = null,
)
