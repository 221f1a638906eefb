/*
 * Serializable customer record; decoding needs only id and name, the rest take their defaults.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Property names serve as JSON keys, hence the snake_case credit_balance.
 */
@Serializable
data class CustomerDto(
    val id: Long,
    val name: String,
    val phone: String? = null,
    val mobile: String? = null,
    val email: String? = null,
    val credit_balance: Double = 0.0
)
