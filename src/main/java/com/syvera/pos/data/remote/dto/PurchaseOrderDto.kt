/*
 * Holds one purchase order, with its lines nested inside, in a form kotlinx.serialization can read
 * and write.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, state, partner_id or partner_name is missing; any other missing field
 * takes its default.
 */
@Serializable
data class PurchaseOrderDto(
    val id: Long,
    val client_uuid: String? = null,
    val name: String? = null,
    val state: String,
    val partner_id: Long,
    val partner_name: String,
    val date_order: String? = null,
    val amount_total: Double = 0.0,
    val received: Boolean = false
    ,
    val lines: List<PurchaseOrderLineDto> = emptyList()
)
