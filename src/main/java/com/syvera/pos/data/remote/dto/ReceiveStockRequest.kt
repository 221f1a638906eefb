/*
 * Serializable body carrying a quantity; lot name, expiration date and supplier id may be left out
 * and then are null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReceiveStockRequest(
    val quantity: Double,
    val lot_name: String? = null,
    val expiration_date: String? = null,
    val supplier_id: Long? = null
)
