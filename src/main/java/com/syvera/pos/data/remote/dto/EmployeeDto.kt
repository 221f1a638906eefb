/*
 * Serializable id and name pair; with no defaults, decoding requires both fields.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmployeeDto(
    val id: Long,
    val name: String
)
