/*
 * One payment record: the applied invoice amount defaults to zero and the invoice names default to
 * null when they are not given.
 */
package com.syvera.pos.domain.model

data class CreditPaymentRecord(
    val odooId: Long,
    val amount: Double,
    val paymentDate: String,
    val paymentMethodName: String,
    val note: String?,
    val invoiceAppliedAmount: Double = 0.0,
    val appliedInvoiceNames: String? = null
)
