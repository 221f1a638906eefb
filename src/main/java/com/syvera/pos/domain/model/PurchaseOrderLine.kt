/*
 * Holds one purchase order line: product, quantities, prices, lot and expiry.
 */
package com.syvera.pos.domain.model

data class PurchaseOrderLine(
    val localId: Long,
    val serverLineId: Long?,
    val productId: Long,
    val productName: String,
    val quantity: Double,
    val qtyReceived: Double,
    val priceUnit: Double,
    val salePrice: Double,
    val lotName: String,
    val expirationDate: String?
) {
    /**
     * Over-receipt also counts, e.g. 5 received of 4 ordered.
     */
    val fullyReceived: Boolean
        get() = qtyReceived >= quantity
}
