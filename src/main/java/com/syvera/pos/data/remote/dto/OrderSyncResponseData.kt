package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The stored order: its server id and reference, keyed back to the client's uuid.
 */
@Serializable
data class OrderSyncResponseData(
    val id: Long,
    val pos_reference: String? = null,
    val client_uuid: String? = null,
    val state: String? = null,
)
