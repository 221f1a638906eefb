/*
 * Applies a purchase-order receipt locally: for each received line it raises product stock and
 * adds to or creates the named lot, then marks the order as received-pending, saves the updated
 * lines and queues the receipt payload for sync. As an extension on TransactionScope, it is meant
 * to run inside a transaction, as ReceivePurchaseOrderTransaction does.
 */
package com.syvera.pos.data.repository

import androidx.room.TransactionScope

import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderRequest
import com.syvera.pos.domain.model.PurchaseOrder

internal class ReceivePurchaseOrderBody(
    private val repository: PurchaseRepository,
    private val updatedLines: List<PurchaseOrderLineEntity>,
    private val order: PurchaseOrder,
    private val fullyReceived: Boolean,
    private val payload: QueuedReceivePurchaseOrderRequest,
    private val now: Long,
    private val lines: List<ReceiveLine>,
    private val receivedNowByLine: Map<Long, Double>,
) {
    suspend fun TransactionScope<Long>.execute(): Long {
        val productDao = repository.db.productDao()
        val lotDao = repository.db.lotDao()

        updatedLines.filter { it.localId in lines.map(ReceiveLine::localId) }.forEach { line ->
            val qtyDelta = receivedNowByLine[line.localId] ?: 0.0
            // A missing map entry counts as 0.0, so such lines change neither stock nor lots.
            if (qtyDelta <= 0.0) return@forEach
            // If the product is not stored locally, stock is left unchanged but the lot is still
            // updated.
            productDao.getById(line.productId)?.let { product ->
                productDao.upsert(product.copy(qtyAvailable = product.qtyAvailable + qtyDelta))
            }
            if (line.lotName.isNotBlank()) {
                val existing = lotDao.getForProduct(line.productId).firstOrNull { it.name == line.lotName }
                val entity = if (existing != null) {
                    // Adds to the existing lot, e.g. 4.0 available plus 2.5 gives 6.5, keeping its
                    // expiration date unless none was set.
                    existing.copy(
                        availableQuantity = existing.availableQuantity + qtyDelta,
                        expirationDate = existing.expirationDate ?: line.expirationDate,
                    )
                } else {
                    // New lot created locally with a negative placeholder id.
                    LotEntity(
                        productId = line.productId,
                        lotId = -System.nanoTime(),
                        name = line.lotName,
                        availableQuantity = qtyDelta,
                        expirationDate = line.expirationDate,
                        lotState = "available",
                    )
                }
                lotDao.upsertAll(listOf(entity))
            }
        }

        // Throws if the order is not stored locally under odooId.
        val current = repository.purchaseOrderDao.getById(order.odooId)!!
        repository.purchaseOrderDao.upsert(
            current.copy(
                state = "purchase",
                received = fullyReceived,
                receivePending = true,
            ),
        )
        repository.purchaseOrderLineDao.insertAll(updatedLines)
        // Returns the id of the new sync queue row.
        return repository.syncQueueDao.insert(
            SyncQueueEntity(
                operationType = SyncOperationType.RECEIVE_PURCHASE_ORDER,
                payloadJson = repository.json.encodeToString(QueuedReceivePurchaseOrderRequest.serializer(), payload),
                correlationId = order.clientUuid,
                serverKey = repository.appPreferences.currentProfileKey(),
                createdAt = now,
                status = SyncQueueStatus.PENDING,
            ),
        )
    }
}
