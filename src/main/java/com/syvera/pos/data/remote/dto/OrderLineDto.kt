package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// Order Line
// ─────────────────────────────────────────────────────────────────────────────

@Serializable
data class OrderLineDto(
    val product_id: Long,
    val qty: Double,
    val price_unit: Double,
    val discount: Double = 0.0,
    val tax_ids: List<Long>,
    val lot_name: String? = null,
)
