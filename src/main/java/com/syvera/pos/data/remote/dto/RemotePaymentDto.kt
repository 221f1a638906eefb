/*
 * Decoded payment with a method name and amount, both required when decoding.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemotePaymentDto(
    val method_name: String,
    val amount: Double
)
