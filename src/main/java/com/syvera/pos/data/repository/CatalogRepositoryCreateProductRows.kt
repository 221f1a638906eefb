/*
 * Writes the local product row, then adds a PENDING CREATE_PRODUCT queue entry whose payload is
 * the request encoded as JSON. It opens no transaction of its own, so callers run it inside one.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.ProductUpsertRequest

/**
 * Inserta las filas locales de creación dentro de la transacción.
 */
internal suspend fun CatalogRepository.createProductRows(
    entity: ProductEntity,
    payload: ProductUpsertRequest,
    now: Long,
    localId: Long,
): Long {
    productDao.upsert(entity)
    // Returns the id of the new queue row. correlationId is the local product id as text, and
    // serverKey records the current profile.
    return syncQueueDao.insert(
        SyncQueueEntity(
            operationType = SyncOperationType.CREATE_PRODUCT,
            payloadJson = json.encodeToString(ProductUpsertRequest.serializer(), payload),
            createdAt = now,
            status = SyncQueueStatus.PENDING,
            correlationId = localId.toString(),
            serverKey = appPreferences.currentProfileKey(),
        ),
    )
}
