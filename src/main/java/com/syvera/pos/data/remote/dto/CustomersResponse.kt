/*
 * kotlinx.serialization wrapper that decodes the customers list into CustomerDto entries.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CustomersResponse(
    val customers: List<CustomerDto>
)
