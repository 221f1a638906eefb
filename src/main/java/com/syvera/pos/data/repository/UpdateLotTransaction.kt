/*
 * Applies a lot edit locally and queues it for sync in one immediate Room transaction. First the
 * stored lot is merged with the non-null arguments and the product's available quantity is shifted
 * by quantityDelta. Then either the pending RECEIVE_STOCK entries that create the lot are
 * rewritten in place, or a new UPDATE_LOT entry is queued. The Long result is the id of the last
 * rewritten receipt, or the insert's result otherwise.
 */
package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction
import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.ReceiveStockRequest
import com.syvera.pos.data.remote.dto.UpdateLotRequest

internal suspend fun CatalogRepository.updateLotTransaction(
	transactor: Transactor,
	existing: LotEntity?,
	lotId: Long,
	productId: Long,
	name: String?,
	quantity: Double?,
	expirationDate: String?,
	expectedQuantity: Double?,
	supplierId: Long? = null,
	quantityDelta: Double = 0.0,
	now: Long
): Long = transactor.immediateTransaction {
	// Null arguments keep the stored values; with no stored lot nothing local changes, but an
	// UPDATE_LOT entry is still queued.
	if (existing != null) {
		lotDao.upsertAll(
			listOf(
				existing.copy(
					name = name ?: existing.name,
					availableQuantity = quantity ?: existing.availableQuantity,
					expirationDate = expirationDate ?: existing.expirationDate,
				)
			)
		)
	}
	// The product total moves by the delta, not to an absolute value: qtyAvailable 10 with delta
	// -3 becomes 7. A missing product is skipped.
	if (quantityDelta != 0.0) {
		productDao.getById(productId)?.let { product ->
			productDao.upsert(
				product.copy(qtyAvailable = product.qtyAvailable + quantityDelta)
			)
		}
	}
	// A lot received here is created on the server only by its waiting receipts, so the edit is
	// folded into them, as an edit of an unsent purchase order rewrites its create.
	val receipts = if (lotId >= 0 || existing == null) emptyList() else syncQueueDao
		.getPendingProductsOrderedFifo(appPreferences.currentProfileKeyCandidates())
		.filter { it.operationType == SyncOperationType.RECEIVE_STOCK && it.correlationId == "$productId" }
		.map { it to json.decodeFromString(ReceiveStockRequest.serializer(), it.payloadJson) }
		.filter { (_, receipt) -> receipt.lot_name == existing.name }
	// Receipts are searched only for a negative lotId with a stored lot, matched by product id and
	// the lot's old name. Only the last one in queue order takes the delta: receipts of 5 and 4
	// with delta 2 become 5 and 6.
	receipts.forEachIndexed { i, (row, receipt) ->
		val edited = receipt.copy(
			quantity = receipt.quantity + if (i == receipts.lastIndex) quantityDelta else 0.0,
			lot_name = name ?: receipt.lot_name,
			expiration_date = expirationDate ?: receipt.expiration_date,
			supplier_id = supplierId ?: receipt.supplier_id,
		)
		syncQueueDao.update(row.copy(payloadJson = json.encodeToString(ReceiveStockRequest.serializer(), edited)))
	}
	// Once receipts are rewritten, no UPDATE_LOT entry is added.
	if (receipts.isNotEmpty()) return@immediateTransaction receipts.last().first.id
	syncQueueDao.insert(
		SyncQueueEntity(
			operationType = SyncOperationType.UPDATE_LOT,
			payloadJson = json.encodeToString(
				UpdateLotRequest.serializer(),
				UpdateLotRequest(
					name = name,
					quantity = quantity,
					expiration_date = expirationDate,
					expected_quantity = expectedQuantity,
					supplier_id = supplierId,
				),
			),
			createdAt = now,
			status = SyncQueueStatus.PENDING,
			correlationId = "$productId:$lotId",
			serverKey = appPreferences.currentProfileKey(),
		)
	)
}
