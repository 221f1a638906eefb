package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * is_customer_credit marks the "on account" method; is_cash_count the one counted in the drawer.
 */
@Serializable
data class PaymentMethodDto(
    val id: Long,
    val name: String,
    val is_customer_credit: Boolean = false,
    val is_cash_count: Boolean = false,
)
