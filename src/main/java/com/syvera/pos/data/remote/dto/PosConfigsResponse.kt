/*
 * Serializable wrapper whose single required field holds the PosConfigDto list.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PosConfigsResponse(
    val configs: List<PosConfigDto>,
)
