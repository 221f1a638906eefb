/*
 * Wraps one LotDto, which is read from a lot key when decoded.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LotResponse(
    val lot: LotDto
)
