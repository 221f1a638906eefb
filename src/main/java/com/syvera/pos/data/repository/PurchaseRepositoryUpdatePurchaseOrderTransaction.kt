/*
 * Saves a local edit of a cached purchase order and records it for sync. It reads the cached row,
 * writes the new partner and total, and replaces every line. Then it takes one of two paths. If
 * the order was never sent, the edit is folded into its pending create request. Otherwise it
 * reuses or adds a single update request.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderLineRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.UpdatePurchaseOrderRequest
import com.syvera.pos.domain.model.PurchaseOrder

/**
 * Persists cached order + lines, then refreshes the pending create queue row while the order is still pending
 * sync, or refreshes / enqueues a [SyncOperationType.UPDATE_PURCHASE_ORDER] row otherwise.
 */
internal suspend fun PurchaseRepository.updatePurchaseOrderTransaction(
    order: PurchaseOrder,
    partnerId: Long,
    partnerName: String,
    amountTotal: Double,
    lineEntities: List<PurchaseOrderLineEntity>,
    lineRequests: List<CreatePurchaseOrderLineRequest>,
) {
    // Throws if the order is not cached. copy keeps all other stored fields.
    val current = purchaseOrderDao.getById(order.odooId)!!
    // updatePending is set only for orders already on the server. Unsent orders are tracked
    // through their create queue row instead.
    purchaseOrderDao.upsert(
        current.copy(
            partnerId = partnerId,
            partnerName = partnerName,
            amountTotal = amountTotal,
            updatePending = !order.pendingSync,
        ),
    )
    // Deleting first ensures that removed lines do not survive. lineEntities must already carry
    // this order's id.
    purchaseOrderLineDao.deleteForOrder(order.odooId)
    purchaseOrderLineDao.insertAll(lineEntities)
    if (order.pendingSync) {
        // If no pending create row exists, the local save stands and nothing is queued.
        val pendingCreate = syncQueueDao.getPendingCreatePurchaseOrderEntry(order.odooId.toString())
            ?: return
        val payload = json.encodeToString(
            CreatePurchaseOrderRequest.serializer(),
            CreatePurchaseOrderRequest(
                client_uuid = order.clientUuid,
                partner_id = partnerId,
                lines = lineRequests,
            ),
        )
        // Clearing lastError and resetting the status lets a previously failed row retry with the
        // new payload.
        syncQueueDao.update(
            pendingCreate.copy(
                payloadJson = payload,
                lastError = null,
                status = SyncQueueStatus.PENDING,
            ),
        )
        return
    }
    val payload = json.encodeToString(
        UpdatePurchaseOrderRequest.serializer(),
        UpdatePurchaseOrderRequest(partner_id = partnerId, lines = lineRequests),
    )
    // Reusing the pending row keeps at most one queued update per order, so only the latest edit
    // is sent.
    val existingUpdate = syncQueueDao.getPendingUpdatePurchaseOrderEntry(order.odooId.toString())
    if (existingUpdate != null) {
        syncQueueDao.update(
            existingUpdate.copy(payloadJson = payload, lastError = null, status = SyncQueueStatus.PENDING),
        )
    } else {
        // The correlationId lets later edits find this row, and serverKey ties it to the current
        // profile.
        syncQueueDao.insert(
            SyncQueueEntity(
                operationType = SyncOperationType.UPDATE_PURCHASE_ORDER,
                payloadJson = payload,
                createdAt = System.currentTimeMillis(),
                status = SyncQueueStatus.PENDING,
                correlationId = order.odooId.toString(),
                serverKey = appPreferences.currentProfileKey(),
            ),
        )
    }
}
