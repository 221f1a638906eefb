/*
 * Holds a session summary decoded by kotlinx.serialization: balances, expected cash and order
 * totals, plus per-method payment totals and draft order names.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * JSON without payment_totals or draft_order_names decodes them as empty lists, but every other
 * property must be present.
 */
@Serializable
data class SessionSummaryResponseData(
    val session_id: Long,
    val state: String,
    val opening_balance: Double,
    val expected_cash: Double,
    val orders_count: Int,
    val orders_total: Double,
    val has_cash_control: Boolean,
    val payment_totals: List<PaymentMethodTotalDto> = emptyList(),
    val draft_order_names: List<String> = emptyList()
)
