/*
 * Holds one serializable lot record, where only id, name and available_quantity are required and
 * other fields default to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LotDto(
    val id: Long,
    val name: String,
    val available_quantity: Double,
    val expiration_date: String? = null,
    val lot_state: String? = null,
    val supplier_id: Long? = null,
    val supplier_name: String? = null
)
