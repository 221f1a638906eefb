/*
 * Replaces stored suppliers with the server's list inside one immediate transaction, so the clear
 * and the re-insert are committed together or not at all.
 */
package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.data.remote.dto.SupplierDto

internal suspend fun Transactor.refreshSuppliersTransaction(
    repository: PurchaseRepository,
    remote: List<SupplierDto>,
) = immediateTransaction {
    repository.supplierDao.clearSynced()
    repository.supplierDao.upsertAll(remote.map { SupplierEntity(odooId = it.id, name = it.name) })
}
