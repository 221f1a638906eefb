/*
 * Wraps the upstream entity flow. Nothing runs until this flow is collected, and each collect
 * subscribes to the upstream anew, sending its lists through a new order-mapping collector.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import com.syvera.pos.domain.model.PurchaseOrder

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each order entity to a domain [PurchaseOrder], attaching its lines. */
class PurchaseOrdersMapFlow(
    private val upstream: Flow<List<PurchaseOrderEntity>>,
    private val repository: PurchaseRepository,
) : Flow<List<PurchaseOrder>> {
    override suspend fun collect(collector: FlowCollector<List<PurchaseOrder>>) {
        upstream.collect(PurchaseOrdersMapCollector(collector, repository))
    }
}
