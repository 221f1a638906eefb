/*
 * Serializable receipt-line update keyed by purchase line id; lot and expiration optional.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateReceiptLineRequest(
    val purchase_line_id: Long,
    val lot_name: String? = null,
    val expiration_date: String? = null,
)
