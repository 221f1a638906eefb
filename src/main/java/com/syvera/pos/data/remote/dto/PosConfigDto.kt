package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A point of sale; its id is the config_id a session is opened with.
 */
@Serializable
data class PosConfigDto(
    val id: Long,
    val name: String,
)
