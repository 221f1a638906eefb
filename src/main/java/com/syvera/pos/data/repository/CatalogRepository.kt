package com.syvera.pos.data.repository

import androidx.room.RoomDatabase
import androidx.room.useWriterConnection
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.dao.ProductDao
import com.syvera.pos.data.local.dao.SyncQueueDao
import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.domain.model.Product
import com.syvera.pos.settings.AppPreferences

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class CatalogRepository @Inject constructor(
    private val api: OdooApiService,
    private val productDao: ProductDao,
    private val syncQueueDao: SyncQueueDao,
    private val appPreferences: AppPreferences,
    private val db: RoomDatabase
) {

    private fun search(flow: Flow<List<ProductEntity>>): Flow<List<Product>> =
        flow.map { entities -> entities.map { it.toDomain() } }

    /**
     * onStage gets a label before each step; none is sent for the customer cache refresh.
     */
    suspend fun refreshCatalog(onStage: (String) -> Unit = {}) {
        withContext(Dispatchers.IO) {
            onStage("taxes")
            val taxRateById = fetchTaxRateById()
            onStage("products")
            val remoteProducts = api.products().data?.products.orEmpty()
            onStage("categories")
            val categories = api.categories().data?.categories.orEmpty()

            // Products with pending local changes are skipped so the remote data does not overwrite them.
            val pendingSyncProductIds = productDao.getPendingSyncIds().toSet()
            // Remote rows whose ids have pending local changes are dropped here and the id set is
            // passed on to the write as well, so a queued local edit wins over the refreshed copy
            // until it syncs.
            val safeRemoteProducts = remoteProducts.filter { it.id !in pendingSyncProductIds }
            // The catalog write runs as one immediate transaction, so a failure partway leaves the
            // previous catalog in place instead of a half-written mix.
            db.useWriterConnection { transactor ->
                transactor.immediateTransaction {
                    refreshCatalogWrite(safeRemoteProducts, categories, taxRateById, pendingSyncProductIds)
                }
            }
            // Lots, payment methods and customers refresh only after the catalog commits, outside
            // its transaction, so a failure in any of them leaves the new catalog saved.
            onStage("lots")
            refreshAllLots()
            onStage("payment_methods")
            refreshPaymentMethods()
            refreshCustomerCache()
        }
    }

    /**
     * Marks the product active and queues a restore in one transaction, so the local flag and the
     * queued operation are committed together or not at all.
     */
    private suspend fun restoreProduct(existing: ProductEntity, now: Long, odooId: Long): Long {
        return db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                productDao.upsert(
                    existing.copy(
                        active = true,
                        pendingSync = true
                    )
                )
                // The queue entry carries the odoo id as text and the current profile key, with an
                // empty payload.
                syncQueueDao.insert(
                    SyncQueueEntity(
                        operationType = SyncOperationType.RESTORE_PRODUCT,
                        payloadJson = "",
                        createdAt = now,
                        status = SyncQueueStatus.PENDING,
                        relatedEntityLocalId = odooId.toString(),
                        profileKey = appPreferences.currentProfileKey()
                    )
                )
            }
        }
    }
}
