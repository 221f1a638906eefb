package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The methods list has no default, so decoding fails without a "methods" key.
 */
@Serializable
data class PaymentMethodsResponse(
    val methods: List<PaymentMethodDto>,
)
