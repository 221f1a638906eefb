/*
 * Discards a queued purchase-side sync entry. The queue row is deleted first, and then local state
 * linked by its correlation id is rolled back according to the operation type.
 */
package com.syvera.pos.data.repository

import androidx.room.TransactionScope
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity

internal suspend fun TransactionScope<Unit>.discardPurchaseSyncTransaction(
    repository: PurchaseRepository,
    entry: SyncQueueEntity
) {
    repository.syncQueueDao.deleteById(entry.id)
    when (entry.operationType) {
        SyncOperationType.CREATE_SUPPLIER -> {
            val tempId = entry.correlationId.toLongOrNull()
            // A non-numeric or non-negative id leaves the supplier table untouched.
            if (tempId != null && tempId < 0L) {
                repository.supplierDao.deleteById(tempId)
            }
        }

        SyncOperationType.UPDATE_PURCHASE_ORDER -> {
            // A non-numeric id returns early, after the queue row is already gone. Otherwise only
            // updatePending is cleared and the order stays.
            val localId = entry.correlationId.toLongOrNull() ?: return
            repository.purchaseOrderDao.getById(localId)?.let { order ->
                repository.purchaseOrderDao.upsert(
                    order.copy(
                        updatePending = false
                    )
                )
            }
        }

        SyncOperationType.RECEIVE_PURCHASE_ORDER -> {
            // Receive entries are matched by the order's client UUID, not by a numeric id.
            repository.purchaseOrderDao.getByClientUuid(entry.correlationId)?.let { order ->
                repository.purchaseOrderDao.upsert(
                    order.copy(
                        receivePending = false
                    )
                )
            }
        }

        else -> {
            // This branch covers CREATE_PURCHASE_ORDER and any other type. For example, -3 deletes
            // its lines and then the order, while 42 only clears pendingSync.
            val localId = entry.correlationId.toLongOrNull() ?: return
            // Negative ids belong to records that only exist locally, so they are removed outright.
            if (localId < 0L) {
                repository.purchaseOrderLineDao.deleteForOrder(localId)
                repository.purchaseOrderDao.deleteById(localId)
            } else {
                // If no order has this id, nothing further changes.
                repository.purchaseOrderDao.getById(localId)?.let { order ->
                    repository.purchaseOrderDao.upsert(
                        order.copy(
                            pendingSync = false
                        )
                    )
                }
            }
        }
    }
}
