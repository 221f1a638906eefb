/*
 * Serializable purchase order line: product, ordered and received quantities, unit and sale
 * prices, lot and expiry.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent qty_received, lot_name or expiration_date keys decode to their defaults.
 */
@Serializable
data class PurchaseOrderLineDto(
    val id: Long,
    val product_id: Long,
    val product_name: String,
    val quantity: Double,
    val qty_received: Double = 0.0,
    val price_unit: Double,
    val sale_price: Double,
    val lot_name: String = "",
    val expiration_date: String? = null
)
