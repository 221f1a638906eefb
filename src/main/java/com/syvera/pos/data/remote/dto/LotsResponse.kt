/*
 * Serializable wrapper holding the list of LotDto entries decoded from one response body.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LotsResponse(
    val lots: List<LotDto>
)
