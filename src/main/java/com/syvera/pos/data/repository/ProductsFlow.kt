/*
 * Presents a flow of product entity lists as domain products by wrapping the caller's collector in
 * a new ProductsCollector on each collect.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ProductsFlow(
    private val upstream: Flow<List<ProductEntity>>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        // No buffering is added, so each upstream emission is converted and delivered before
        // upstream continues.
        upstream.collect(ProductsCollector(collector))
    }
}
