/*
 * Wraps a list of tax records under one taxes key for decoding.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TaxesResponse(
    val taxes: List<TaxDto>
)
