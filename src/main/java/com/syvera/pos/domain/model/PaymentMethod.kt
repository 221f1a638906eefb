/*
 * Payment method; the cash-count flag defaults to false when omitted.
 */
package com.syvera.pos.domain.model

data class PaymentMethod(
    val odooId: Long,
    val name: String,
    val isCustomerCredit: Boolean,
    val isCashCount: Boolean = false,
)
