/*
 * Decoded order line; absent price_unit and total default to 0.0.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemoteOrderLineDto(
    val product_name: String,
    val qty: Double,
    val price_unit: Double = 0.0,
    val total: Double = 0.0
)
