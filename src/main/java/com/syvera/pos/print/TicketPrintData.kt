/*
 * Holds the data for printing one ticket; posReference defaults to null, and the empty companion
 * hosts fromLocal.
 */
package com.syvera.pos.print

data class TicketPrintData(
    val title: String,
    val dateLabel: String,
    val lines: List<PrintLine>,
    val taxTotal: Double,
    val total: Double,
    val payments: List<PrintPayment>,
    val posReference: String? = null
) {
    companion object
}
