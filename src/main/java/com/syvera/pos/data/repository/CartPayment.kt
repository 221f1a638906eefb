package com.syvera.pos.data.repository

/**
 * One payment line of a cart.
 */
data class CartPayment(
    val amount: Double,
    val methodCode: String,
    val odooPaymentMethodId: Long,
)
