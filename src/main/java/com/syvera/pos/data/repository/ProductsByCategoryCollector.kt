/*
 * Maps each emitted list of product entities into domain products for the downstream collector,
 * with the same body as ProductsCollector.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.FlowCollector

class ProductsByCategoryCollector(
    private val downstream: FlowCollector<List<Product>>
) : FlowCollector<List<ProductEntity>> {
    override suspend fun emit(value: List<ProductEntity>) {
        downstream.emit(value.map { entity -> entity.toDomain() })
    }
}
