/*
 * One payment within an order; a missing is_customer_credit field decodes as false.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrderPaymentDto(
    val method_name: String,
    val amount: Double,
    val is_customer_credit: Boolean = false
)
