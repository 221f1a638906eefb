/*
 * Serializable request body wrapping a list of receipt line entries.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateReceiptRequest(
    val lines: List<UpdateReceiptLineRequest>
)
