/*
 * Wraps a decoded list of lots; the lots key has no default, so it must be present.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkLotsResponse(
    val lots: List<BulkLotDto>
)
