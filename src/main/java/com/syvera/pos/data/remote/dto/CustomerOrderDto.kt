/*
 * Decodes one customer order with kotlinx.serialization; a missing payments field yields an empty
 * list.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrderDto(
    val odoo_id: Long,
    val amount_total: Double,
    val state: String,
    val date_order: String,
    val payments: List<CustomerOrderPaymentDto> = emptyList()
)
