/*
 * Holds one decoded category; parent_id becomes null when the input omits it.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: Long,
    val name: String,
    val parent_id: Long? = null
)
