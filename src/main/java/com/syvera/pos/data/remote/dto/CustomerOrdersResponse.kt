/*
 * kotlinx.serialization wrapper that decodes the orders list into CustomerOrderDto entries.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CustomerOrdersResponse(
    val orders: List<CustomerOrderDto>
)
