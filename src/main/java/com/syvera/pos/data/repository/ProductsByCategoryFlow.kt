/*
 * Turns a flow of product entity lists into a flow of domain product lists, producing one
 * converted list per upstream emission.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Converte lista de entidades em domínio no flow reativo. */
class ProductsByCategoryFlow(
    private val upstream: Flow<List<ProductEntity>>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        // Cancelling the coroutine that collects also cancels the upstream collection, because
        // both run inside this single call.
        upstream.collect(ProductsByCategoryCollector(collector))
    }
}
