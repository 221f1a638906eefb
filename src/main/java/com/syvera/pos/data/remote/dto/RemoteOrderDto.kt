package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only odoo_id, amount_total, state and date_order lack defaults, so a payload missing any of them
 * fails to decode; every other field falls back to null, zero, false or an empty list.
 */
@Serializable
data class RemoteOrderDto(
    val client_uuid: String? = null,
    val odoo_id: Long,
    val amount_total: Double,
    val amount_tax: Double = 0.0,
    val state: String,
    val date_order: String,
    // Session
    val session_id: Long? = null,
    val session_name: String? = null,
    val session_opened_at: String? = null,
    val session_closed_at: String? = null,
    val employee_name: String? = null,
    // Customer
    val partner_id: Long? = null,
    val partner_name: String? = null,
    // Invoice
    val pos_reference: String? = null,
    val tracking_number: String? = null,
    val invoiced: Boolean = false,
    // Nested
    val lines: List<RemoteOrderLineDto> = emptyList(),
    val payments: List<RemotePaymentDto> = emptyList()
)
