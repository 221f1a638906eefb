/*
 * Wraps the supplier list; decoding needs a suppliers key because no default is given.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SuppliersResponse(
    val suppliers: List<SupplierDto>
)
