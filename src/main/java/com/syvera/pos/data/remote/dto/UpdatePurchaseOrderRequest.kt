/*
 * Serializable body for updating a purchase order: required lines, optional partner id.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdatePurchaseOrderRequest(
    val partner_id: Long? = null,
    val lines: List<CreatePurchaseOrderLineRequest>,
)
