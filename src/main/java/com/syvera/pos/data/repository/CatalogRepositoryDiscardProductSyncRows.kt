package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.SyncQueueEntity

/**
 * Drops every queue entry for this correlation id, then, given an id, clears the pending flag or
 * deletes the local-only product.
 */
internal suspend fun CatalogRepository.discardProductSyncRows(
    entry: SyncQueueEntity,
    id: Long?,
) {
    syncQueueDao.deleteByCorrelationId(entry.correlationId)
    id ?: return
    // Los ids negativos corresponden a productos que solo existen localmente.
    if (id >= 0L) {
        productDao.clearPendingSync(id, null)
    } else {
        productDao.getById(id)?.let { productDao.delete(it) }
    }
}
