/*
 * Converts a stored order with its lines and payments into TicketPrintData by copying fields one
 * to one; the JvmName annotation gives the Java-facing class the name TicketPrintDataKt.
 */
@file:JvmName("TicketPrintDataKt")

package com.syvera.pos.print

import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderLineEntity
import com.syvera.pos.data.local.entity.PaymentEntity

/**
 * Lines and payments keep the order of the input lists, and the tax total and total come from the
 * order, not summed from the lines.
 */
fun TicketPrintData.Companion.fromLocal(
    order: OrderEntity,
    lines: List<OrderLineEntity>,
    payments: List<PaymentEntity>
): TicketPrintData {
    // Each payment is labelled with its raw methodCode, and the date text comes from formattedDate
    // applied to createdAt.
    return TicketPrintData(
        title = "Ticket #${order.sequenceNumber}",
        dateLabel = formattedDate(order.createdAt),
        lines = lines.map { line ->
            PrintLine(
                productName = line.productName,
                qty = line.qty,
                unitPrice = line.unitPrice,
                total = line.total
            )
        },
        taxTotal = order.taxTotal,
        total = order.total,
        payments = payments.map { pay ->
            PrintPayment(
                label = pay.methodCode,
                amount = pay.amount
            )
        },
        posReference = order.posReference
    )
}
