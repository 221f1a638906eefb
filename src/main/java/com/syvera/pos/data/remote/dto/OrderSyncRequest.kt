/*
 * Serializable payload for syncing one order to the server: its session, date, lines, payments and
 * optional employee, partner and invoice flag.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Callers may omit employee_id, partner_id and to_invoice, which then default to null, null and
 * false.
 */
@Serializable
data class OrderSyncRequest(
    val client_uuid: String,
    val session_id: Long,
    val date_order: String,
    val lines: List<OrderLineDto>,
    val payments: List<PaymentDto>,
    val employee_id: Long? = null,
    val partner_id: Long? = null,
    val to_invoice: Boolean = false
)
