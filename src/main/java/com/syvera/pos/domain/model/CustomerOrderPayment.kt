/*
 * One order payment: method name, amount, and customer-credit flag.
 */
package com.syvera.pos.domain.model

data class CustomerOrderPayment(
    val methodName: String,
    val amount: Double,
    val isCustomerCredit: Boolean,
)
