/*
 * Serializable request body that carries the received lines under the field name lines.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class QueuedReceivePurchaseOrderRequest(
    val lines: List<QueuedReceivePurchaseOrderLine>
)
