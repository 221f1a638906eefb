/*
 * Wraps the order list; decoding fails if the orders field is absent.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemoteOrdersResponse(
    val orders: List<RemoteOrderDto>
)
