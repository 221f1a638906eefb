/*
 * Turns an epoch-millisecond instant into day/month/year and 24-hour time text.
 */
package com.syvera.pos.print

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

fun formattedDate(epochMillis: Long): String {
    val fmt = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
    // Result depends on the host's time zone: 0 prints 01/01/1970 00:00 only under UTC.
    val zone = ZoneId.systemDefault()
    return Instant.ofEpochMilli(epochMillis).atZone(zone).format(fmt)
}
