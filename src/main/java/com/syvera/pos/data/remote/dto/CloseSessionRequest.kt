/*
 * Serializable payload of counted cash, with optional notes and employee id defaulting to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CloseSessionRequest(
    val counted_cash: Double,
    val notes: String? = null,
    val employee_id: Long? = null
)
