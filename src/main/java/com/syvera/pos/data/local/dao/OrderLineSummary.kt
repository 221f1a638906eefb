package com.syvera.pos.data.local.dao

/** Compact, SQL-aggregated order line listing. */
data class OrderLineSummary(
    val orderLocalId: String,
    val summary: String,
)
