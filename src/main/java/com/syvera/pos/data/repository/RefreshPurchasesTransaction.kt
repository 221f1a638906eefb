package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.dao.PurchaseOrderDao
import com.syvera.pos.data.local.dao.PurchaseOrderLineDao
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
        // A local order the server already holds (the answer to its create was lost) takes the
        // server's ids, so it is not listed twice and its queued rows still find it.
        dto.client_uuid?.let { repository.purchaseOrderDao.getByClientUuid(it) }?.takeIf { it.odooId <= 0 }?.let {
            adoptServerIds(repository.purchaseOrderDao, repository.purchaseOrderLineDao, it.odooId, dto)
        }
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

/** A local order and its lines take the server's ids in place: a queued receipt names the lines by their local id. */
internal suspend fun adoptServerIds(orderDao: PurchaseOrderDao, lineDao: PurchaseOrderLineDao, localId: Long, dto: PurchaseOrderDto) {
    val lines = lineDao.getForOrder(localId)
    orderDao.remapId(localId, dto.id, dto.name.orEmpty(), dto.state)
    lines.zip(dto.lines).forEach { (local, server) ->
        lineDao.applyServerLine(local.localId, dto.id, server.id, server.product_name, server.quantity, server.price_unit, server.sale_price)
    }
}
