package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

// ─────────────────────────────────────────────────────────────────────────────
// Open Session
// ─────────────────────────────────────────────────────────────────────────────

@Serializable
data class OpenSessionResponseData(
    val session_id: Long,
    val state: String,
    val config_id: Long,
    val opening_balance: Double = 0.0,
)
