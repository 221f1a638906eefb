/*
 * Serializable payload for one purchase-order line: product_id and quantity are required, while
 * price_unit and sale_price default to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePurchaseOrderLineRequest(
    val product_id: Long,
    val quantity: Double,
    val price_unit: Double? = null,
    val sale_price: Double? = null
)
