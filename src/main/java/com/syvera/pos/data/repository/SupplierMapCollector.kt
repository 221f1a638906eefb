/*
 * Converts each emitted list of supplier entities into domain suppliers that keep only id and
 * name, then forwards the list downstream with the same order and size.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.domain.model.Supplier

import kotlinx.coroutines.flow.FlowCollector

/** Maps supplier entities to domain [Supplier]s. */
class SupplierMapCollector(
    private val collector: FlowCollector<List<Supplier>>,
) : FlowCollector<List<SupplierEntity>> {
    override suspend fun emit(value: List<SupplierEntity>) {
        collector.emit(value.map { supplier -> Supplier(supplier.odooId, supplier.name) })
    }
}
