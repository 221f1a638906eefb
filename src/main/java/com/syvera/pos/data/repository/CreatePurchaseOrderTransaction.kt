/*
 * Writes a new purchase order, its lines and a pending sync-queue entry as one Room transaction,
 * so the local order and its upload request are stored together. The order is upserted, its lines
 * are inserted, and then the serialized request is queued. The queue entry carries the local id as
 * its correlation id and the current profile key as its server key.
 */
package com.syvera.pos.data.repository

import androidx.room.TransactionScope
import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest

internal suspend fun TransactionScope<Long>.createPurchaseOrderTransaction(
    repository: PurchaseRepository,
    orderEntity: PurchaseOrderEntity,
    lineEntities: List<PurchaseOrderLineEntity>,
    payload: CreatePurchaseOrderRequest,
    now: Long,
    localId: Long
): Long {
    repository.purchaseOrderDao.upsert(orderEntity)
    repository.purchaseOrderLineDao.insertAll(lineEntities)
    // The transaction returns the Long from the queue insert, not the order id. The discard path
    // later reads localId back from correlationId to find this order.
    return repository.syncQueueDao.insert(
        SyncQueueEntity(
            operationType = SyncOperationType.CREATE_PURCHASE_ORDER,
            payloadJson = repository.json.encodeToString(CreatePurchaseOrderRequest.serializer(), payload),
            createdAt = now,
            status = SyncQueueStatus.PENDING,
            correlationId = localId.toString(),
            serverKey = repository.appPreferences.currentProfileKey()
        )
    )
}
