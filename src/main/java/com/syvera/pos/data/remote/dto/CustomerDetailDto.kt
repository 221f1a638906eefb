/*
 * Holds one customer's contact details and credit totals, decoded by kotlinx.serialization.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Only id and name must appear in decoded input; other fields fall back to their defaults.
 */
@Serializable
data class CustomerDetailDto(
    val id: Long,
    val name: String,
    val phone: String? = null,
    val mobile: String? = null,
    val email: String? = null,
    val credit_balance: Double = 0.0,
    val credit_order_count: Int = 0,
)
