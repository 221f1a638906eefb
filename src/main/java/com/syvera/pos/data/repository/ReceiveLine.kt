/*
 * Holds one received quantity with its lot name, optional expiry date and optional prices.
 */
package com.syvera.pos.data.repository

data class ReceiveLine(
    val localId: Long,
    val quantity: Double,
    val lotName: String,
    val expirationDate: String?,
    val priceUnit: Double?,
    val salePrice: Double?,
)
