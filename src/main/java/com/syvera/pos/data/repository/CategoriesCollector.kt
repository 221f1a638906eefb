/*
 * Receives lists of category entities from an upstream flow and forwards each list to the wrapped
 * collector as domain categories.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.CategoryEntity
import com.syvera.pos.domain.model.Category
import kotlinx.coroutines.flow.FlowCollector

class CategoriesCollector(
    private val downstream: FlowCollector<List<Category>>
) : FlowCollector<List<CategoryEntity>> {
    override suspend fun emit(value: List<CategoryEntity>) {
        // The mapping keeps order and size, and an empty list is still forwarded as one empty
        // emission.
        downstream.emit(value.map { entity -> entity.toDomain() })
    }
}
