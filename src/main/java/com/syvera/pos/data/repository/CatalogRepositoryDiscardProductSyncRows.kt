package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.SyncQueueEntity

/**
 * Drops every queue entry for this correlation id, then, given an id, clears the pending flag or
 * deletes the local-only product.
 */
internal suspend fun CatalogRepository.discardProductSyncRows(
    entry: SyncQueueEntity,
    productId: Long?,
) {
    syncQueueDao.deleteByCorrelationId(entry.correlationId)
    productId ?: return
    // Los ids negativos corresponden a productos que solo existen localmente.
    if (productId >= 0L) {
        productDao.clearPendingSync(productId, null)
    } else {
        productDao.getById(productId)?.let { productDao.delete(it) }
    }
}
