/*
 * Serializable body for a lot update request.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every field except force is nullable and defaults to null, while force defaults to false.
 */
@Serializable
data class UpdateLotRequest(
    val name: String? = null,
    val quantity: Double? = null,
    val expiration_date: String? = null,
    val expected_quantity: Double? = null,
    val force: Boolean = false,
    val archived: Boolean? = null,
    val supplier_id: Long? = null
)
