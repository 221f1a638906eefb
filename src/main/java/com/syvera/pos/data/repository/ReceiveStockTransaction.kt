/*
 * Records a stock receipt locally and queues it for sync. Execute adds the quantity to the
 * product's available quantity, then either adds it to a lot with the same name or creates a new
 * lot. It finally inserts a pending RECEIVE_STOCK queue entry that carries the request as JSON.
 * All data access goes through the repository's DAOs, JSON encoder and preferences.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.ReceiveStockRequest

internal class ReceiveStockTransaction(
    private val repository: CatalogRepository,
    private val odooId: Long,
    private val lotName: String?,
    private val quantity: Double,
    private val expirationDate: String?,
    private val supplierId: Long?,
    private val now: Long
) {
    suspend fun execute(): Long {
        // If no product row exists for odooId, the quantity update is skipped, but the lot and
        // queue steps still run.
        repository.productDao.getById(odooId)?.let { product ->
            repository.productDao.upsert(product.copy(qtyAvailable = product.qtyAvailable + quantity))
        }
        // Null or blank lot names skip lot handling, and matching uses exact name equality within
        // this product's lots.
        if (!lotName.isNullOrBlank()) {
            val existing = repository.lotDao.getForProduct(odooId).find { it.name == lotName }
            val updatedLot = if (existing != null) {
                // An existing lot keeps its stored expiration, and the given date only fills it
                // when the stored one is null.
                val effectiveExpiration = existing.expirationDate ?: expirationDate
                existing.copy(
                    availableQuantity = existing.availableQuantity + quantity,
                    expirationDate = effectiveExpiration
                )
            } else {
                // New local lots get a temporary negative id until synced
                LotEntity(
                    productId = odooId,
                    lotId = -System.nanoTime(),
                    name = lotName,
                    availableQuantity = quantity,
                    expirationDate = expirationDate,
                    lotState = "available"
                )
            }
            repository.lotDao.upsertAll(listOf(updatedLot))
        }
        val payload = repository.json.encodeToString(
            ReceiveStockRequest.serializer(),
            ReceiveStockRequest(
                quantity = quantity,
                lot_name = lotName,
                expiration_date = expirationDate,
                supplier_id = supplierId
            )
        )
        // Returns the id that the sync queue insert yields, and correlationId ties the entry to
        // the product's odooId.
        return repository.syncQueueDao.insert(
            SyncQueueEntity(
                operationType = SyncOperationType.RECEIVE_STOCK,
                payloadJson = payload,
                createdAt = now,
                status = SyncQueueStatus.PENDING,
                correlationId = odooId.toString(),
                serverKey = repository.appPreferences.currentProfileKey()
            )
        )
    }
}
