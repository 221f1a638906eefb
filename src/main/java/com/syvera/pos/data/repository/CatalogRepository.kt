/*
 * Local-first catalog store: products, categories, lots and payment methods are read from Room
 * DAOs as Flows mapped to domain models, and refreshed from the remote API service. Each edit
 * (create, update, block, delete, restore, stock receipt, lot update) writes the local row and a
 * sync-queue entry through the database's writer connection, most of them inside an immediate
 * transaction, and some then trigger a product sync when a network is up. Remote refreshes skip
 * products that have pending local changes. Lot refreshes skip products with pending stock
 * entries. Conflict resolution either re-queues the stored payload with force set or adopts the
 * server copy kept in the entry's conflict data.
 */
package com.syvera.pos.data.repository

import androidx.room.useWriterConnection
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.PosDatabase
import com.syvera.pos.data.local.dao.CategoryDao
import com.syvera.pos.data.local.dao.LotCount
import com.syvera.pos.data.local.dao.LotDao
import com.syvera.pos.data.local.dao.PaymentMethodDao
import com.syvera.pos.data.local.dao.ProductDao
import com.syvera.pos.data.local.dao.SyncQueueDao
import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.CategoryDto
import com.syvera.pos.data.remote.dto.CustomerDto
import com.syvera.pos.data.remote.dto.LotDto
import com.syvera.pos.data.remote.dto.LotResponse
import com.syvera.pos.data.remote.dto.ProductDto
import com.syvera.pos.data.remote.dto.ProductUpsertRequest
import com.syvera.pos.data.remote.dto.TaxDto
import com.syvera.pos.data.remote.dto.UpdateLotRequest
import com.syvera.pos.domain.model.CartLine
import com.syvera.pos.domain.model.Category
import com.syvera.pos.domain.model.ExpiredLotWarning
import com.syvera.pos.domain.model.PaymentMethod
import com.syvera.pos.domain.model.Product
import com.syvera.pos.settings.AppPreferences
import com.syvera.pos.sync.ConnectivityObserver
import com.syvera.pos.sync.SyncScheduler

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The internal members can be read by same-module code, including the transaction helper classes
 * that are handed this instance.
 */
class CatalogRepository @Inject constructor(
    private val db: PosDatabase,
    private val api: OdooApiService,
    internal val productDao: ProductDao,
    internal val categoryDao: CategoryDao,
    internal val lotDao: LotDao,
    private val paymentMethodDao: PaymentMethodDao,
    private val connectivityObserver: ConnectivityObserver,
    internal val syncQueueDao: SyncQueueDao,
    internal val json: Json,
    internal val appPreferences: AppPreferences,
    private val syncScheduler: SyncScheduler,
) {

    /**
     * Trigger a product sync pass right away, but only when a network is up.
     * [correlationId] identifies the write to sync.
     */
    private suspend fun triggerImmediateProductSync(correlationId: String) {
        // Reads only the current connectivity value. When offline nothing is triggered, and the
        // queue entry the caller already wrote waits for a later sync pass.
        if (connectivityObserver.isConnected().first()) {
            syncScheduler.triggerProductSync(correlationId)
        }
    }

    /**
     * Each emission of the DAO flow is remapped in full, so every table change yields a new domain
     * list.
     */
    fun observeProducts(): Flow<List<Product>> =
        productDao.observeActiveProducts().map { list -> list.map { it.toDomain() } }

    /**
     * Only search uses this helper; the other observers inline the same entity-to-domain mapping.
     */
    private fun toDomainProducts(flow: Flow<List<ProductEntity>>): Flow<List<Product>> =
        flow.map { entities -> entities.map { it.toDomain() } }

    fun search(query: String): Flow<List<Product>> = toDomainProducts(productDao.search(query))

    fun observeByCategory(categoryId: Long): Flow<List<Product>> =
        productDao.observeByCategory(categoryId).map { list -> list.map { it.toDomain() } }

    /** All products for the management screen. */
    fun observeProductsForManagement(): Flow<List<Product>> =
        productDao.observeAllForManagement().map { list -> list.map { it.toDomain() } }

    /** Search for the management screen. */
    fun searchForManagement(query: String): Flow<List<Product>> =
        productDao.searchForManagement(query).map { list -> list.map { it.toDomain() } }

    fun observeCategories(): Flow<List<Category>> =
        categoryDao.observeAll().map { list -> list.map { it.toDomain() } }

    /** Sale taxes, always fetched fresh from the server. */
    suspend fun getSaleTaxes(): List<TaxDto> {
        // A response without data becomes an empty list, but network exceptions are not caught and
        // reach the caller.
        return api.taxes().data?.taxes ?: emptyList()
    }

    suspend fun getPurchaseTaxes(): List<TaxDto> {
        // Same as getSaleTaxes except that "purchase" is passed where the sale variant passes no
        // argument.
        return api.taxes("purchase").data?.taxes ?: emptyList()
    }

    /**
     * Stage keys reach onStage in this order: taxes, products, categories, lots, payment_methods;
     * the customer refresh reports no stage. A failed tax fetch only yields an empty rate map.
     * Missing product or category data throws before anything local is written.
     */
    suspend fun refreshCatalog(onStage: (String) -> Unit = {}) {
        // All stages share a single 60-second limit. The lots, payment methods and customers
        // stages catch their own ordinary errors, but the timeout still cancels the whole refresh.
        withTimeout(CATALOG_REFRESH_TIMEOUT_MS) { withContext(Dispatchers.IO) {
            onStage("taxes")
            // Rates are fetched first so that product conversion can apply them; only percent
            // taxes are included.
            val taxRateById = fetchTaxRateById()
            onStage("products")
            // A response without data is turned into an exception here, which aborts the whole
            // refresh.
            val remoteProducts = api.products().let { it.data ?: throw it.toException() }.products
            onStage("categories")
            val categories = api.categories().let { it.data ?: throw it.toException() }.categories

            // Products with pending local changes are skipped so the remote data does not overwrite them.
            val pendingSyncProductIds = productDao.getPendingSyncIds().toSet()
            // Example: pending ids {5} and remote ids 4, 5 and 6 leave products 4 and 6 to be
            // written.
            val safeRemoteProducts = remoteProducts.filter { it.id !in pendingSyncProductIds }
            // Products and categories are written in one immediate transaction, so readers see
            // either the old catalog or the new one. The pending ids are passed along too.
            db.useWriterConnection { transactor ->
                transactor.immediateTransaction {
                    refreshCatalogWrite(safeRemoteProducts, categories, taxRateById, pendingSyncProductIds)
                }
            }
            // Lots and payment methods run only after the catalog commit, and their own failures
            // are swallowed, so the committed catalog stays even if they fail.
            onStage("lots")
            refreshAllLots()
            onStage("payment_methods")
            refreshPaymentMethods()
            // Customers are refreshed last and report no stage.
            refreshCustomerCache()
        } }
    }

    /** The catalog write of refreshCatalog; its body is RefreshCatalogTransaction. */
    private suspend fun refreshCatalogWrite(
        products: List<ProductDto>,
        categories: List<CategoryDto>,
        taxRateById: Map<Long, Double>,
        pendingIds: Set<Long>,
    ) = RefreshCatalogTransaction(this, products, categories, taxRateById, pendingIds).execute()

    private suspend fun refreshCustomerCache() {
        try {
            // A response without data returns early and leaves the cached JSON untouched.
            val customers = api.searchCustomers(null, null, true).data?.customers ?: return
            // At most 5000 customers are cached.
            val customersJson = Json.encodeToString(ListSerializer(CustomerDto.serializer()), customers.take(5000))
            // The list is stored as a single JSON string in preferences, not in the database.
            appPreferences.setCustomersCacheJson(customersJson)
        } catch (_: Exception) {
            // non-fatal — keep showing last cached customers
        }
    }

    private suspend fun refreshPaymentMethods() {
        try {
            val methods = api.paymentMethods().data?.methods ?: return
            // Clearing first means methods removed on the server disappear locally instead of
            // lingering.
            paymentMethodDao.clear()
            paymentMethodDao.upsertAll(methods.map { it.toEntity() })
        } catch (_: Exception) {
            // non-fatal — keep showing last cached payment methods
        }
    }

    fun observePaymentMethods(): Flow<List<PaymentMethod>> =
        paymentMethodDao.observeAll().map { list -> list.map { it.toDomain() } }

    suspend fun getPaymentMethods(): List<PaymentMethod> =
        paymentMethodDao.getAll().map { it.toDomain() }

    suspend fun refreshStockForProducts(productIds: List<Long>) {
        // An empty id list returns before any network call.
        if (productIds.isEmpty()) return
        val taxRateById = fetchTaxRateById()
        // Ids are sent comma-joined; for example [3, 7] becomes "3,7". A response without data
        // yields an empty list, and then nothing is upserted.
        val fresh = api.products(productIds = productIds.joinToString(","))
            .data?.products ?: emptyList()
        // Skip products with a pending offline write so local edits are not overwritten.
        val pendingIds = productDao.getPendingSyncIds().toSet()
        val toUpdate = fresh.filter { it.id !in pendingIds }
        // If the tax fetch failed, products are converted with an empty rate map. After the upsert
        // the blocked set drops every returned id and re-adds those flagged blocked. Example:
        // blocked {1, 2}, with 2 returned unblocked and 3 returned blocked, gives {1, 3}.
        productDao.upsertAll(toUpdate.map { it.toEntity(taxRateById) })

        // Refresh the blocked list for the returned products.
        appPreferences.updateBlockedProductIds { blocked ->
            blocked - toUpdate.map { it.id }.toSet() + toUpdate.filter { it.blocked }.map { it.id }
        }

        // Lot-tracked products: refresh their lots, but never clobber
        // lots of a product with a pending stock sync.
        val trackedIds = toUpdate.filter { it.tracking != "none" }.map { it.id }
        // Tracked ids are the returned products whose tracking is anything other than "none". When
        // there are none, no lot request is made.
        if (trackedIds.isEmpty()) return
        try {
            // Only the tracked ids are requested in bulk; a response without data leaves every lot
            // as cached.
            val lots = api.productLotsBulk(trackedIds.joinToString(",")).data?.lots ?: return
            // Products with a pending stock queue entry are left out, so their locally adjusted
            // lots are neither cleared nor replaced.
            val syncedIds = trackedIds
                .filterNot { syncQueueDao.hasPendingStockForProduct(it.toString()) }
                .toSet()
            // Each kept product's lots are cleared before the upsert, so lots deleted on the
            // server vanish. The bulk result is filtered to the same ids.
            syncedIds.forEach { lotDao.clearForProduct(it) }
            lotDao.upsertAll(lots.filter { it.product_id in syncedIds }.map { it.toEntity() })
        } catch (_: Exception) {
            // non-fatal — lot selection stays as cached
        }
    }

    /** Percent taxes keyed by id; empty on failure. */
    private suspend fun fetchTaxRateById(): Map<Long, Double> = try {
        // Only percent taxes are kept. Example: tax 4 with amount 15.0 maps 4 to 15.0, while
        // fixed-amount taxes are absent. With duplicate ids, the last one wins.
        val taxes = api.taxes().data?.taxes ?: emptyList()
        taxes
            .filter { it.amount_type == "percent" }
            .associate { it.id to it.amount }
    } catch (_: Exception) {
        emptyMap()
    }

    /**
     * Without an id argument the bulk call covers every product. The whole lot table is cleared
     * and refilled, outside any transaction.
     */
    private suspend fun refreshAllLots() {
        try {
            val lots = api.productLotsBulk().data?.lots ?: return
            lotDao.clear()
            lotDao.upsertAll(lots.map { it.toEntity() })
        } catch (_: Exception) {
            // non-critical — lots stay as they are
        }
    }

    suspend fun getLastSyncAt(): Long? = productDao.getLastSyncAt()

    fun observeLastSyncAt() = productDao.observeLastSyncAt()

    /**
     * Expired batches the cart would still consume: for each lot-tracked line,
     * the first `qty` units are charged against valid (non-expired, sellable)
     * stock. Any expired batch reached beyond that boundary is returned.
     * Without cached lots nothing is reported.
     */
    suspend fun expiredLotWarnings(
        lines: List<CartLine>,
        today: String,
    ): List<ExpiredLotWarning> {
        // A lot counts as expired by its state, or when the first 10 characters of its expiration
        // date sort before today. This string comparison orders dates correctly only when both
        // sides use the yyyy-MM-dd form. A null date with a non-expired state is not expired.
        fun isExpired(lot: LotEntity): Boolean =
            lot.lotState == "expired" || lot.expirationDate?.take(10)?.let { it < today } == true

        // Lots in these states and lots with zero or negative stock are excluded from both groups.
        val unsellable = setOf("blocked", "to_destroy", "supplier_recall", "archived")
        val warnings = mutableListOf<ExpiredLotWarning>()
        for (line in lines) {
            if (!line.product.isLotTracked) continue
            val candidates = lotDao.getForProduct(line.product.odooId)
                .filter { it.availableQuantity > 0.0 && it.lotState !in unsellable }
            val (expired, valid) = candidates.partition { isExpired(it) }
            // Example: qty 12 and valid lots of 5 and 4 leave 3 remaining. Expired lots of 2 and 6
            // then both produce warnings: 3 becomes 1, then -5. If the valid lots cover the qty,
            // no warning is produced.
            var remaining = line.qty
            // sortedBy places null expiration dates first, so undated valid lots are consumed
            // before dated ones.
            for (lot in valid.sortedBy { it.expirationDate }) {
                if (remaining <= 0.0) break
                remaining -= lot.availableQuantity
            }
            // Expired lots are walked oldest first, mirroring the order in which valid stock is
            // consumed.
            for (lot in expired.sortedBy { it.expirationDate }) {
                if (remaining <= 0.0) break
                warnings += ExpiredLotWarning(
                    line.product.odooId,
                    line.product.name,
                    lot.name,
                    lot.expirationDate,
                )
                remaining -= lot.availableQuantity
            }
        }
        return warnings
    }

    suspend fun setProductBlocked(odooId: Long, blocked: Boolean) {
        // An unknown id returns silently: nothing is written, queued or triggered.
        val product = productDao.getById(odooId) ?: return
        db.useWriterConnection { transactor -> setProductBlocked(transactor, product, odooId, blocked) }
        triggerImmediateProductSync(odooId.toString())
    }

    /** Lots with stock on hand. */
    fun observeStockedLots(): Flow<List<LotEntity>> = lotDao.observeStockedLots()

    /** Lot counts per product. */
    fun observeLotCounts(): Flow<List<LotCount>> =
        lotDao.observeLotCounts()

    /**
     * Looks only in the local cache; returns null when no cached product has this barcode.
     */
    suspend fun findByBarcode(barcode: String): Product? =
        productDao.getByBarcode(barcode)?.toDomain()

    /** Lots for one product; archived lots are hidden unless requested. */
    suspend fun getLots(productId: Long, includeArchived: Boolean = false): List<LotDto> =
        getAllLots(productId).let { lots -> if (includeArchived) lots else lots.filter { it.lot_state != "archived" } }

    /**
     * The server is asked only when online and the product has no pending stock entry. Otherwise
     * fresh server lots could replace locally adjusted quantities.
     */
    private suspend fun getAllLots(productId: Long): List<LotDto> {
        return if (connectivityObserver.isConnected().first() &&
            !syncQueueDao.hasPendingStockForProduct(productId.toString())
        ) {
            try {
                // A response without data throws here and lands in the catch below, which falls
                // back to the cache.
                val fresh = api.productLots(productId).let { it.data ?: throw it.toException() }.lots
                // Sync the cache for this product to match the server (a full
                // upsert would let server-deleted lots linger locally).
                lotDao.clearForProduct(productId)
                lotDao.upsertAll(fresh.map { it.toEntity(productId) })
                // The server DTOs are returned directly, not re-read from the cache.
                fresh
            } catch (e: Exception) {
                // Fall back to the cache; rethrow when it is empty.
                lotDao.getForProduct(productId).let { cached ->
                    if (cached.isNotEmpty()) cached.map { it.toDto() } else throw e
                }
            }
        } else {
            // Offline or with pending stock the cache is returned as is, even when empty, and no
            // error is raised.
            lotDao.getForProduct(productId).map { it.toDto() }
        }
    }

    suspend fun createProduct(
        name: String,
        categoryId: Long?,
        dosage: String,
        dosageUnit: String,
        dosageForm: String,
        presentation: String,
        princepsGenerique: String,
        priceHospital: Double,
        reimbursementBasePrice: Double,
        reimbursementRate: Double,
        listPrice: Double,
        standardPrice: Double,
        barcode: String,
        internalReference: String,
        tracking: String,
        saleTaxId: Long?,
        saleTaxRatePercent: Double,
        purchaseTaxId: Long?,
    ): Product {
        // The duplicate check runs only for a non-blank reference, so any number of products may
        // have a blank one. The exception carries the clashing product's name.
        if (internalReference.isNotBlank()) {
            val existing = productDao.findByInternalReference(internalReference)
            if (existing != null) throw DuplicateReferenceException(internalReference, existing.name)
        }
        // The negated nanoTime becomes the row's odooId and the correlation id passed to the sync
        // trigger, and it is handed to the transaction helper.
        val localId = -System.nanoTime()
        val now = System.currentTimeMillis()
        // The new row starts with zero stock, no image, lastSyncAt 0 and pendingSync true. A null
        // tax id is stored as an empty string.
        val entity = ProductEntity(
            odooId = localId,
            name = name,
            internalReference = internalReference,
            barcode = barcode,
            dosage = dosage,
            dosageUnit = dosageUnit,
            dosageForm = dosageForm,
            presentation = presentation,
            princepsGenerique = princepsGenerique,
            priceHospital = priceHospital,
            reimbursementBasePrice = reimbursementBasePrice,
            reimbursementRate = reimbursementRate,
            listPrice = listPrice,
            standardPrice = standardPrice,
            qtyAvailable = 0.0,
            categoryId = categoryId,
            taxIds = saleTaxId?.toString() ?: "",
            taxRatePercent = saleTaxRatePercent,
            purchaseTaxIds = purchaseTaxId?.toString() ?: "",
            imageUrl = null,
            active = true,
            lastSyncAt = 0L,
            tracking = tracking,
            pendingSync = true,
        )
        // The payload carries listPrice as retailPrice and has no expected write date or snapshot,
        // unlike the update payload.
        val payload = ProductUpsertRequest(
            name = name,
            categId = categoryId,
            dosage = dosage,
            dosageUnit = dosageUnit,
            dosageForm = dosageForm,
            presentation = presentation,
            princepsGenerique = princepsGenerique,
            priceHospital = priceHospital,
            reimbursementBasePrice = reimbursementBasePrice,
            reimbursementRate = reimbursementRate,
            retailPrice = listPrice,
            standardPrice = standardPrice,
            barcode = barcode,
            internalReference = internalReference,
            tracking = tracking,
            netTaxIds = saleTaxId,
            supplierTaxIds = purchaseTaxId,
        )
        db.useWriterConnection { transactor -> createProductTransaction(transactor, entity, payload, now, localId) }
        triggerImmediateProductSync(localId.toString())
        // The returned product reflects the local row and exists before any server sync.
        return entity.toDomain()
    }

    suspend fun updateProduct(
        odooId: Long,
        name: String,
        categoryId: Long?,
        dosage: String,
        dosageUnit: String,
        dosageForm: String,
        presentation: String,
        princepsGenerique: String,
        priceHospital: Double,
        reimbursementBasePrice: Double,
        reimbursementRate: Double,
        listPrice: Double,
        standardPrice: Double,
        barcode: String,
        internalReference: String,
        tracking: String,
        saleTaxId: Long?,
        saleTaxRatePercent: Double,
        purchaseTaxId: Long?,
    ) {
        // An unknown id returns silently without queuing anything.
        val existing = productDao.getById(odooId) ?: return
        if (internalReference.isNotBlank()) {
            // The product's own id is excluded from the check, so keeping its current reference is
            // not a clash.
            val clash = productDao.findByInternalReference(internalReference, odooId)
            if (clash != null) throw DuplicateReferenceException(internalReference, clash.name)
        }
        val now = System.currentTimeMillis()
        // copy keeps every field not listed, such as qtyAvailable, active and the stored server
        // write date.
        val updated = existing.copy(
            name = name,
            internalReference = internalReference,
            barcode = barcode,
            dosage = dosage,
            dosageUnit = dosageUnit,
            dosageForm = dosageForm,
            presentation = presentation,
            princepsGenerique = princepsGenerique,
            priceHospital = priceHospital,
            reimbursementBasePrice = reimbursementBasePrice,
            reimbursementRate = reimbursementRate,
            listPrice = listPrice,
            standardPrice = standardPrice,
            categoryId = categoryId,
            taxIds = saleTaxId?.toString() ?: "",
            taxRatePercent = saleTaxRatePercent,
            purchaseTaxIds = purchaseTaxId?.toString() ?: "",
            tracking = tracking,
            pendingSync = true,
        )
        // The snapshot sends numbers through Double.toString, so 12.5 becomes "12.5" and 10.0
        // becomes "10.0".
        val payload = ProductUpsertRequest(
            name = name,
            categId = categoryId,
            dosage = dosage,
            dosageUnit = dosageUnit,
            dosageForm = dosageForm,
            presentation = presentation,
            princepsGenerique = princepsGenerique,
            priceHospital = priceHospital,
            reimbursementBasePrice = reimbursementBasePrice,
            reimbursementRate = reimbursementRate,
            retailPrice = listPrice,
            standardPrice = standardPrice,
            barcode = barcode,
            internalReference = internalReference,
            tracking = tracking,
            netTaxIds = saleTaxId,
            supplierTaxIds = purchaseTaxId,
            // Optimistic lock: the server write date this edit was based on.
            expectedServerWriteDate = existing.serverWriteDate,
            // Snapshot of the product's fields as they were before this edit.
            expectedServerValues = mapOf(
                "name" to existing.name,
                "internal_reference" to existing.internalReference,
                "barcode" to existing.barcode,
                "dosage" to existing.dosage,
                "dosage_unit" to existing.dosageUnit,
                "dosage_form" to existing.dosageForm,
                "presentation" to existing.presentation,
                "princeps_generique" to existing.princepsGenerique,
                "tracking" to existing.tracking,
                "price_hospital" to existing.priceHospital.toString(),
                "reimbursement_base_price" to existing.reimbursementBasePrice.toString(),
                "reimbursement_rate" to existing.reimbursementRate.toString(),
                "list_price" to existing.listPrice.toString(),
                "standard_price" to existing.standardPrice.toString(),
            ),
        )
        // The row upsert and the queue insert share one immediate transaction, so either both are
        // stored or neither is. serverKey ties the entry to the current profile.
        db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                productDao.upsert(updated)
                syncQueueDao.insert(
                    SyncQueueEntity(
                        operationType = SyncOperationType.UPDATE_PRODUCT,
                        payloadJson = json.encodeToString(ProductUpsertRequest.serializer(), payload),
                        createdAt = now,
                        status = SyncQueueStatus.PENDING,
                        correlationId = odooId.toString(),
                        serverKey = appPreferences.currentProfileKey(),
                    )
                )
            }
        }
        triggerImmediateProductSync(odooId.toString())
    }

    suspend fun deleteProduct(odooId: Long) {
        // An unknown id returns silently.
        val existing = productDao.getById(odooId) ?: return
        val now = System.currentTimeMillis()
        db.useWriterConnection { transactor -> deleteProductTransaction(transactor, odooId, existing, now) }
        // No immediate sync trigger: the write goes out with the next sync pass.
    }

    suspend fun restoreProduct(odooId: Long) {
        val existing = productDao.getById(odooId) ?: return
        val now = System.currentTimeMillis()
        restoreProduct(existing, now, odooId)
    }

    /**
     * Returns the transaction block's last value, which is the result of the queue insert. The
     * public overload discards it.
     */
    private suspend fun restoreProduct(existing: ProductEntity, now: Long, odooId: Long): Long {
        return db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                // Reactivates the row and marks it pending. The queue payload is empty, so the
                // entry carries only its type and correlation id. No sync is triggered.
                productDao.upsert(
                    existing.copy(
                        active = true,
                        pendingSync = true
                    )
                )
                syncQueueDao.insert(
                    SyncQueueEntity(
                        operationType = SyncOperationType.RESTORE_PRODUCT,
                        payloadJson = "",
                        createdAt = now,
                        status = SyncQueueStatus.PENDING,
                        correlationId = odooId.toString(),
                        serverKey = appPreferences.currentProfileKey()
                    )
                )
            }
        }
    }

    // ── Stock receipt ────────────────────────────────────────────────────────

    /**
     * Receive stock: bump the local quantity and queue the Odoo sync.
     * [lotName] identifies the lot for lot-tracked products.
     */
    suspend fun receiveStock(
        odooId: Long,
        quantity: Double,
        lotName: String?,
        expirationDate: String?,
        supplierId: Long? = null,
    ) {
        // No immediate sync is triggered here, so the receipt goes out with the next sync pass.
        val now = System.currentTimeMillis()
        // One transaction: the local quantity bump and its queue entry are
        // written together.
        db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                ReceiveStockTransaction(this@CatalogRepository, odooId, lotName, quantity, expirationDate, supplierId, now).execute()
            }
        }
    }

    // ── Lot update ───────────────────────────────────────────────────────────

    /**
     * Update a lot locally, queue the Odoo write, then return the product's
     * cached lots.
     */
    suspend fun updateLot(
        productId: Long,
        lotId: Long,
        name: String?,
        quantity: Double?,
        expirationDate: String?,
        supplierId: Long? = null,
    ): List<LotDto> {
        val now = System.currentTimeMillis()
        // May be null when the lot is not cached.
        val existing = lotDao.getOne(productId, lotId)
        // The delta is taken against the cached quantity. Example: cached 10 and new quantity 7
        // gives a delta of -3, which is applied to the product's qtyAvailable. If no cached lot
        // exists, the full new quantity becomes the delta, but it is never applied because that
        // write only happens when the lot exists.
        val qtyDelta = if (quantity != null) quantity - (existing?.availableQuantity ?: 0.0) else 0.0
        // The quantity the adjustment is based on, only when a quantity is set.
        val expectedQty = if (existing != null && quantity != null) existing.availableQuantity else null

        // Apply the local edit and queue its sync in one transaction.
        // A call with every field null queues nothing. It just returns the cached lots.
        if (name != null || quantity != null || expirationDate != null || supplierId != null) {
            // Without a cached lot the delta passed is zero, so the product quantity is left
            // unchanged.
            db.useWriterConnection { transactor ->
                updateLotTransaction(
                    transactor, existing, lotId, productId, name, quantity, expirationDate, expectedQty,
                    supplierId, quantityDelta = if (existing != null) qtyDelta else 0.0, now = now,
                )
            }
        }
        // The cache is returned whether or not anything was queued, so it shows the local edit
        // before the server sees it.
        return lotDao.getForProduct(productId).map { it.toDto() }
    }

    // ── Conflict resolution ──────────────────────────────────────────────────

    suspend fun resolveProductConflict(entry: SyncQueueEntity, keepLocalChanges: Boolean) {
        // Keeping local changes rewrites the same queue row, so its id stays. Status returns to
        // pending and the error and conflict fields are cleared.
        if (keepLocalChanges) {
            // Re-queue the decoded request with force=true.
            val forced = json.decodeFromString(ProductUpsertRequest.serializer(), entry.payloadJson)
                .copy(force = true)
            syncQueueDao.update(
                entry.copy(
                    status = SyncQueueStatus.PENDING,
                    lastError = null,
                    conflictData = null,
                    payloadJson = json.encodeToString(ProductUpsertRequest.serializer(), forced),
                )
            )
        } else {
            // Apply the server state locally, then drop the queue entry.
            val serverProduct = entry.conflictData
                ?.let { json.decodeFromString(ProductDto.serializer(), it) }
            // Without conflict data nothing is upserted, but the queue entry is still deleted. Tax
            // rates are fetched over the network and become an empty map if that fails.
            if (serverProduct != null) {
                productDao.upsert(serverProduct.toEntity(fetchTaxRateById()))
            }
            // This delete is keyed on the correlation id, whereas resolveLotConflict deletes by
            // entry id.
            syncQueueDao.deleteByCorrelationId(entry.correlationId)
        }
    }

    /**
     * Keep: re-queue the local lot change with force set.
     * Otherwise: adopt the server's lot and drop the queue entry.
     */
    suspend fun resolveLotConflict(entry: SyncQueueEntity, keepLocalChanges: Boolean) {
        if (keepLocalChanges) {
            val queuedRequest = json.decodeFromString(UpdateLotRequest.serializer(), entry.payloadJson)
            syncQueueDao.update(
                entry.copy(
                    payloadJson = json.encodeToString(
                        UpdateLotRequest.serializer(), queuedRequest.copy(force = true),
                    ),
                    lastError = null,
                    conflictData = null,
                    status = SyncQueueStatus.PENDING,
                )
            )
        } else {
            // The product id is the part of the correlation id before the first colon; for example
            // "42:7" gives 42. Without a colon the whole string is parsed, and a non-numeric value
            // gives null.
            val productId = entry.correlationId.substringBefore(':').toLongOrNull()
            val serverLot = entry.conflictData
                ?.let { json.decodeFromString(LotResponse.serializer(), it).lot }
            // If either the product id or the server lot is missing, no lot is written, but the
            // entry is still deleted below.
            if (productId != null && serverLot != null) {
                lotDao.upsertAll(listOf(serverLot.toEntity(productId)))
            }
            syncQueueDao.deleteById(entry.id)
        }
    }

    /** Drop a stuck stock entry from the retry queue. */
    suspend fun discardStockSync(entry: SyncQueueEntity) {
        // Only the queue row is removed; any local quantity change already applied stays in place.
        syncQueueDao.deleteById(entry.id)
    }

    fun observeProductQueue(): Flow<List<SyncQueueEntity>> =
        syncQueueDao.observeProductQueue()

    suspend fun retryProductSync(entry: SyncQueueEntity) {
        // Clears the error and resets the status to pending. Conflict data and payload are left as
        // they are.
        syncQueueDao.update(entry.copy(lastError = null, status = SyncQueueStatus.PENDING))
    }

    suspend fun discardProductSync(entry: SyncQueueEntity) {
        // A non-numeric correlation id becomes null and is passed along as is to the row removal,
        // which runs in an immediate transaction.
        val productId = entry.correlationId.toLongOrNull()
        db.useWriterConnection { transactor ->
            transactor.immediateTransaction { discardProductSyncRows(entry, productId) }
        }
    }
}
