/*
 * Presents a flow of category entity lists as domain categories by routing each collection through
 * a new CategoriesCollector.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.CategoryEntity
import com.syvera.pos.domain.model.Category
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoriesFlow(
    private val upstream: Flow<List<CategoryEntity>>
) : Flow<List<Category>> {
    override suspend fun collect(collector: FlowCollector<List<Category>>) {
        // Nothing is read until collect runs, and each call starts its own upstream collection
        // that suspends until upstream completes or fails.
        upstream.collect(CategoriesCollector(collector))
    }
}
