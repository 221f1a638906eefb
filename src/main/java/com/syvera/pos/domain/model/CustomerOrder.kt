/*
 * Holds an order's total, state, date and its payment lines.
 */
package com.syvera.pos.domain.model

data class CustomerOrder(
    val odooId: Long,
    val amountTotal: Double,
    val state: String,
    val dateOrder: String,
    val payments: List<CustomerOrderPayment>,
)
