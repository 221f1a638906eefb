/*
 * Removes a product in one of two ways. A negative id marks a product that exists only locally:
 * its queued entries are cancelled and its row is deleted. Otherwise, a DELETE_PRODUCT entry is
 * queued.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus

/**
 * Aplica las filas locales y de cola para borrar un producto.
 */
internal suspend fun CatalogRepository.deleteProductRows(
    odooId: Long,
    existing: ProductEntity,
    now: Long,
): Any {
    if (odooId < 0L) {
        syncQueueDao.cancelByCorrelationId(odooId.toString())
        productDao.delete(existing)
        return Unit
    }
    // The row is kept but flagged inactive and pendingSync until the queued delete is processed.
    // This branch returns the new queue row id, while the local branch returns Unit.
    productDao.upsert(existing.copy(active = false, pendingSync = true))
    return syncQueueDao.insert(
        SyncQueueEntity(
            operationType = SyncOperationType.DELETE_PRODUCT,
            payloadJson = "",
            createdAt = now,
            status = SyncQueueStatus.PENDING,
            correlationId = odooId.toString(),
            serverKey = appPreferences.currentProfileKey(),
        ),
    )
}
