package com.syvera.pos.data.repository

/**
 * [priceUnit] = prix unitaire ; [salePrice] = prix de vente.
 */
data class NewPurchaseLine(
    val productId: Long,
    val productName: String,
    val quantity: Double,
    val priceUnit: Double?,
    val salePrice: Double?
)
