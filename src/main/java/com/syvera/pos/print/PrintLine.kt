/*
 * Holds one ticket line for printing; its total is stored as given, not recomputed.
 */
package com.syvera.pos.print

data class PrintLine(
    val productName: String,
    val qty: Double,
    val unitPrice: Double,
    val total: Double
)
