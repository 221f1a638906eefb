/*
 * Stores a supplier locally under the given local id and queues a pending CREATE_SUPPLIER request,
 * both in one Room transaction. It returns the Long from the queue insert.
 */
package com.syvera.pos.data.repository

import androidx.room.TransactionScope
import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.CreateSupplierRequest

internal suspend fun TransactionScope<Long>.createSupplierTransaction(
    repository: PurchaseRepository,
    localId: Long,
    name: String,
    payload: CreateSupplierRequest,
    now: Long
): Long {
    // The local id goes into the odooId column. On discard, this row is deleted by the correlation
    // id only when that id is negative.
    repository.supplierDao.upsertAll(
        listOf(
            SupplierEntity(
                odooId = localId,
                name = name
            )
        )
    )
    // The correlation id repeats localId so the queued request can be matched back to this
    // supplier row.
    return repository.syncQueueDao.insert(
        SyncQueueEntity(
            operationType = SyncOperationType.CREATE_SUPPLIER,
            payloadJson = repository.json.encodeToString(CreateSupplierRequest.serializer(), payload),
            createdAt = now,
            status = SyncQueueStatus.PENDING,
            correlationId = localId.toString(),
            serverKey = repository.appPreferences.currentProfileKey()
        )
    )
}
