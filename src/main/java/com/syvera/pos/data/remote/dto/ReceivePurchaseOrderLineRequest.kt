/*
 * Describes one purchase line to receive; only purchase_line_id is required, and every other field
 * defaults to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReceivePurchaseOrderLineRequest(
    val purchase_line_id: Long,
    val quantity: Double? = null,
    val lot_name: String? = null,
    val expiration_date: String? = null,
    val price_unit: Double? = null,
    val sale_price: Double? = null
)
