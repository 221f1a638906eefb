/*
 * Forwards each product entity list received from upstream as a list of domain products,
 * converting each element in order.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.FlowCollector

class ProductsCollector(
    private val downstream: FlowCollector<List<Product>>
) : FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) {
        // A list of three entities becomes a list of three products, and an empty list stays
        // empty.
        downstream.emit(value.map { entity -> entity.toDomain() })
    }
}
