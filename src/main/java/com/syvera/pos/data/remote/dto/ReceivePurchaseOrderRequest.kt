/*
 * Wraps the per-line receive requests into one serializable body; nothing stops the list from
 * being empty.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReceivePurchaseOrderRequest(
    val lines: List<ReceivePurchaseOrderLineRequest>
)
