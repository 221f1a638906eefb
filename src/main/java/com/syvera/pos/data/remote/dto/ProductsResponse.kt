/*
 * Serializable wrapper for the ProductDto list; decoding fails if the products key is missing.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProductsResponse(
    val products: List<ProductDto>,
)
