/*
 * Serializable purchase-order creation payload holding a client UUID, a partner id and line
 * requests.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreatePurchaseOrderRequest(
    val client_uuid: String,
    val partner_id: Long,
    val lines: List<CreatePurchaseOrderLineRequest>,
)
