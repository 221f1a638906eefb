/*
 * Holds one credit payment decoded from JSON, so the snake_case property names must match the
 * payload keys exactly.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Payloads without note, invoice_applied_amount or applied_invoice_names still decode, getting
 * null, 0.0 or null.
 */
@Serializable
data class CreditPaymentHistoryDto(
    val id: Long,
    val amount: Double,
    val payment_date: String,
    val payment_method_name: String,
    val note: String? = null,
    val invoice_applied_amount: Double = 0.0,
    val applied_invoice_names: String? = null
)
