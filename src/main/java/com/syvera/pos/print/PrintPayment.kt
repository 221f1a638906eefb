/*
 * Holds one payment row on a printed ticket: a text label and an amount.
 */
package com.syvera.pos.print

data class PrintPayment(
    val label: String,
    val amount: Double
)
