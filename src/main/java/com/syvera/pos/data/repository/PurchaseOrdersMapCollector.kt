/*
 * Converts each emitted list of order entities into domain orders, fetching each order's lines via
 * the repository's line DAO, then forwards the whole mapped list downstream in one emission.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import com.syvera.pos.domain.model.PurchaseOrder

import kotlinx.coroutines.flow.FlowCollector

/** Maps each order entity to a domain [PurchaseOrder], attaching its lines. */
class PurchaseOrdersMapCollector(
    private val collector: FlowCollector<List<PurchaseOrder>>,
    private val repository: PurchaseRepository,
) : FlowCollector<List<PurchaseOrderEntity>> {
    override suspend fun emit(value: List<PurchaseOrderEntity>) {
        // One line lookup runs per order, in list order; an empty input list still emits an empty
        // list.
        val mapped = value.map { po ->
            val lines = repository.purchaseOrderLineDao.getForOrder(po.odooId)
            po.toDomain(lines)
        }
        collector.emit(mapped)
    }
}
