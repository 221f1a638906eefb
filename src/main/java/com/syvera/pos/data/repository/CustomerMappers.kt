/*
 * Turns customer-related server DTOs into domain models, and turns a failed API envelope into an
 * ApiException. CustomerDto and CustomerDetailDto both map to the same six Customer fields. Order
 * payments are reached only through CustomerOrderDto, which maps its nested list with a private
 * per-payment mapper.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.remote.dto.ApiEnvelope
import com.syvera.pos.data.remote.dto.ApiException
import com.syvera.pos.data.remote.dto.CreditPaymentHistoryDto
import com.syvera.pos.data.remote.dto.CustomerDetailDto
import com.syvera.pos.data.remote.dto.CustomerDto
import com.syvera.pos.data.remote.dto.CustomerOrderDto
import com.syvera.pos.data.remote.dto.CustomerOrderPaymentDto
import com.syvera.pos.domain.model.CreditPaymentRecord
import com.syvera.pos.domain.model.Customer
import com.syvera.pos.domain.model.CustomerOrder
import com.syvera.pos.domain.model.CustomerOrderPayment

/**
 * If the envelope has no error object, or its code or message is null, the fixed fallbacks are
 * used. The exception therefore always gets a non-null code and message.
 */
internal fun <T> ApiEnvelope<T>.toException() =
    ApiException(error?.code ?: "UNKNOWN_ERROR", error?.message ?: "Erreur inconnue")

internal fun CustomerDto.toDomain() = Customer(
    odooId        = id,
    name          = name,
    phone         = phone,
    mobile        = mobile,
    email         = email,
    creditBalance = credit_balance
)

internal fun CustomerDetailDto.toDomain() = Customer(
    odooId        = id,
    name          = name,
    phone         = phone,
    mobile        = mobile,
    email         = email,
    creditBalance = credit_balance
)

private fun CustomerOrderPaymentDto.toDomain() = CustomerOrderPayment(
    methodName       = method_name,
    amount           = amount,
    isCustomerCredit = is_customer_credit
)

internal fun CustomerOrderDto.toDomain() = CustomerOrder(
    odooId     = odoo_id,
    amountTotal = amount_total,
    state      = state,
    dateOrder  = date_order,
    payments   = payments.map { it.toDomain() }
)

internal fun CreditPaymentHistoryDto.toDomain() = CreditPaymentRecord(
    odooId              = id,
    amount              = amount,
    paymentDate         = payment_date,
    paymentMethodName   = payment_method_name,
    note                = note,
    invoiceAppliedAmount = invoice_applied_amount,
    appliedInvoiceNames  = applied_invoice_names
)
