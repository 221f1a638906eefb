/*
 * Records a product's blocked flag locally and queues it for the server, all inside one immediate
 * Room transaction. The stored product row is marked pending sync, and the odooId is added to or
 * removed from the blocked ids kept in preferences. An UPDATE_PRODUCT entry carrying only the flag
 * is then enqueued under the current profile key.
 */
package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction
import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.ProductUpsertRequest

internal suspend fun CatalogRepository.setProductBlocked(
	transactor: Transactor,
	existing: ProductEntity,
	odooId: Long,
	blocked: Boolean
): Long = transactor.immediateTransaction {
	productDao.upsert(existing.copy(pendingSync = true))
	appPreferences.updateBlockedProductIds { current ->
		if (blocked) current + odooId else current - odooId
	}
	// The queue entry is correlated by the product's odooId as text, and the Long this function
	// returns is whatever this insert returns.
	syncQueueDao.insert(
		SyncQueueEntity(
			operationType = SyncOperationType.UPDATE_PRODUCT,
			payloadJson = json.encodeToString(
				ProductUpsertRequest.serializer(),
				ProductUpsertRequest(blocked = blocked),
			),
			createdAt = System.currentTimeMillis(),
			status = SyncQueueStatus.PENDING,
			correlationId = odooId.toString(),
			serverKey = appPreferences.currentProfileKey(),
		)
	)
}
