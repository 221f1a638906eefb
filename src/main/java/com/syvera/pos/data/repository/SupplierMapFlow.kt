/*
 * Wraps the upstream supplier entity flow. Each collect subscribes to the upstream and passes
 * every emission through a new supplier-mapping collector; nothing runs until something collects
 * it.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.domain.model.Supplier

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps supplier entities to domain [Supplier]s. */
class SupplierMapFlow(
    private val upstream: Flow<List<SupplierEntity>>,
) : Flow<List<Supplier>> {
    override suspend fun collect(collector: FlowCollector<List<Supplier>>) {
        upstream.collect(SupplierMapCollector(collector))
    }
}
