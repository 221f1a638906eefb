/*
 * Serializable wrapper for a payload whose purchases key lists purchase orders.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PurchasesResponse(
    val purchases: List<PurchaseOrderDto>
)
