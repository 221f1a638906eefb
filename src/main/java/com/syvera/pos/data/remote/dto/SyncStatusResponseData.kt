/*
 * Holds server_time as unparsed text plus an ok flag; the snake_case names match JSON keys
 * directly.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncStatusResponseData(
    val server_time: String,
    val ok: Boolean
)
