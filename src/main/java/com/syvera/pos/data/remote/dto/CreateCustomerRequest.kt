/*
 * Serializable payload for creating a customer: name is required, while phone, mobile and email
 * default to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateCustomerRequest(
    val name: String,
    val phone: String? = null,
    val mobile: String? = null,
    val email: String? = null
)
