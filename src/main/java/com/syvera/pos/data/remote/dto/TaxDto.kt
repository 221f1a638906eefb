/*
 * Holds one tax record for kotlinx.serialization; the snake_case property names must match the
 * serialized field names exactly.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TaxDto(
    val id: Long,
    val name: String,
    val amount: Double,
    val amount_type: String,
    val price_include: Boolean
)
