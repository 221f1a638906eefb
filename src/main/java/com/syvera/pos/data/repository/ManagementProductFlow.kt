/*
 * Wraps a flow of product entity lists as a flow of domain product lists, converting each list
 * through ManagementProductFlowCollector when collected.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ManagementProductFlow(
    private val source: Flow<List<ProductEntity>>
) : Flow<List<Product>> {
    override suspend fun collect(collector: FlowCollector<List<Product>>) {
        source.collect(ManagementProductFlowCollector<List<ProductEntity>>(collector))
    }
}
