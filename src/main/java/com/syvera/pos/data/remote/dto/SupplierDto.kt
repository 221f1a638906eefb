/*
 * Carries one supplier's numeric id and name through kotlinx.serialization.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SupplierDto(
    val id: Long,
    val name: String
)
