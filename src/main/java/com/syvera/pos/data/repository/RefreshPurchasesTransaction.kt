package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.remote.dto.PurchaseOrderDto

/**
 * Runs in one immediate transaction, so the clear and re-insert are seen together or not at all.
 */
internal suspend fun Transactor.refreshPurchasesTransaction(
    repository: PurchaseRepository,
    remote: List<PurchaseOrderDto>,
) = immediateTransaction {
    repository.purchaseOrderLineDao.clearSyncedOrdersLines()
    repository.purchaseOrderDao.clearSynced()
    remote.forEach { dto ->
        val existing = repository.purchaseOrderDao.getById(dto.id)
        when {
            existing == null -> repository.upsertFromServer(dto)
            // A local order that is already present is left untouched unless the server has just
            // cancelled it.
            dto.state == "cancel" && existing.state != "cancel" -> {
                // Queued work may be keyed by the client UUID or by the server id, so both are
                // dropped.
                repository.syncQueueDao.deleteByCorrelationId(existing.clientUuid)
                repository.syncQueueDao.deleteByCorrelationId(dto.id.toString())
                repository.upsertFromServer(dto)
            }
        }
    }
}
