/*
 * One product lot decoded from JSON; expiration_date and lot_state become null when their keys are
 * absent.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkLotDto(
    val id: Long,
    val product_id: Long,
    val name: String,
    val available_quantity: Double,
    val expiration_date: String? = null,
    val lot_state: String? = null
)
