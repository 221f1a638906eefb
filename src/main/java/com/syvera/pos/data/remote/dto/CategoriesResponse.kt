/*
 * Holds the category list decoded by kotlinx.serialization from its categories field.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesResponse(
    val categories: List<CategoryDto>
)
