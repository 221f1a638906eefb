package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each value as domain products. It only works if every value emitted is a list of
 * product entities.
 */
internal class ManagementProductFlowCollector<T>(
    private val collector: FlowCollector<List<Product>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so a value of another type only fails later, when an element is
        // used.
        @Suppress("UNCHECKED_CAST")
        val entities = value as List<ProductEntity>
        // An empty list maps to an empty list and is still emitted.
        val products = entities.map { entity -> entity.toDomain() }
        collector.emit(products)
    }
}
