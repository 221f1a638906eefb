/*
 * Holds one product row in a session report ticket, with quantity and amount.
 */
package com.syvera.pos.print

data class SessionReportLine(
    val productName: String,
    val qty: Double,
    val amount: Double
)
