/*
 * Serializable request payload where only config_id must be given; opening_balance defaults to 0.0
 * and notes to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OpenSessionRequest(
    val config_id: Long,
    val opening_balance: Double = 0.0,
    val notes: String? = null,
)
