/*
 * Holds a session report's header and tickets; totals are supplied, not summed here, and the empty
 * companion lets builders be added as extensions.
 */
package com.syvera.pos.print

data class SessionReportData(
    val title: String,
    val dateLabel: String,
    val closedByName: String,
    val tickets: List<SessionReportTicket>,
    val totalQty: Double,
    val totalAmount: Double
) {
    companion object
}
