/*
 * Holds one ticket in a session report; its total is given, not derived from its lines.
 */
package com.syvera.pos.print

data class SessionReportTicket(
    val ticketNumber: String,
    val dateTimeLabel: String,
    val cashierName: String,
    val lines: List<SessionReportLine>,
    val total: Double
)
