/*
 * Tests CatalogRepository against a new TestEnv's backend. It covers the catalog refresh and
 * cached reads, product creation, update, blocking, deletion and restoring, stock receipts and lot
 * edits, the product sync queue, conflict resolution and the duplicate-reference check. Most tests
 * follow the same order. They make a change through the repository, check the local row and the
 * queued entry, run syncEngine.syncAll, and then read the result back from the server through
 * app.api. The server reads use force or go through the API directly, to set up states such as
 * conflicts that the repository would not create.
 */
package com.syvera.pos

import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.ApiException
import com.syvera.pos.data.remote.dto.ProductUpsertRequest
import com.syvera.pos.data.remote.dto.ReceiveStockRequest
import com.syvera.pos.data.remote.dto.UpdateLotRequest
import com.syvera.pos.data.repository.DuplicateReferenceException
import com.syvera.pos.domain.model.CartLine
import com.syvera.pos.domain.model.Product
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test

class CatalogTest {
    private val env = TestEnv()
    private val app = env.app
    /**
     * A getter, so each use reads app.catalogRepository again.
     */
    private val repo get() = app.catalogRepository
    private val queue = app.database.syncQueueDao()

    /** Signed in, with the catalog loaded from the stand-in backend. */
    private suspend fun ready() {
        env.signIn()
        repo.refreshCatalog()
    }

    /**
     * The !! fails the test at once if the product is not in the local table.
     */
    private suspend fun product(id: Long) = app.database.productDao().getById(id)!!
    /**
     * single() fails unless the server returns exactly one product for that id.
     */
    private suspend fun serverProduct(id: Long) = app.api.products(productIds = "$id").data!!.products.single()
    private suspend fun serverLot(lotId: Long) = app.api.productLots(12).data!!.lots.single { it.id == lotId }

    /** The newest queue row of [type], checked for its correlation id and the current server key. */
    private suspend fun queued(type: SyncOperationType, correlationId: String): SyncQueueEntity =
        queue.observeAll().first().first { it.operationType == type }.also {
            // observeAll sorts by createdAt descending, which is why the first entry of that type
            // is the newest one.
            assertEquals(correlationId, it.correlationId)
            assertEquals(app.appPreferences.currentProfileKey(), it.serverKey)
        }

    /**
     * Passes every field of p unchanged except the name and reference. Only the first sale and
     * purchase tax ids are passed.
     */
    private suspend fun update(p: Product, name: String = p.name, reference: String = p.internalReference) =
        repo.updateProduct(
            p.odooId, name, p.categoryId, p.dosage, p.dosageUnit, p.dosageForm, p.presentation, p.princepsGenerique,
            p.priceHospital, p.reimbursementBasePrice, p.reimbursementRate, p.listPrice, p.standardPrice, p.barcode,
            reference, p.tracking, p.taxIds.firstOrNull(), p.taxRatePercent, p.purchaseTaxIds.firstOrNull(),
        )

    private suspend fun create(name: String, reference: String) = repo.createProduct(
        name, 1, "1", "g", "Sachet", "Boîte de 10", "G", 0.0, 0.0, 0.0, 50.0, 30.0, "", reference, "none", 1, 9.0, 2,
    )

    @Test
    fun `refreshCatalog loads the catalog and reports its stages`() = runBlocking {
        env.signIn()
        val stages = mutableListOf<String>()
        repo.refreshCatalog { stages += it }
        // Checks the order of the stages as well as their presence.
        assertEquals(listOf("taxes", "products", "categories", "lots", "payment_methods"), stages)
        // Products are listed in name order.
        assertEquals(listOf("Amoxicilline", "Crème hydratante", "Paracétamol"), repo.observeProducts().first().map { it.name })
        assertEquals(9.0, product(10).taxRatePercent)
        assertEquals(2, repo.observeCategories().first().size)
        assertEquals(2, repo.observeLotCounts().first().single { it.productId == 12L }.count)
        assertEquals(3, repo.getPaymentMethods().size)
        assertTrue(app.appPreferences.getCustomersCacheJson()!!.contains("Samira"))
        // A refused reply (no data) fails the refresh and leaves the cached catalog and lots alone.
        app.secureTokenStore.saveToken("revoked", Long.MAX_VALUE)
        assertFailsWith<ApiException> { repo.refreshCatalog() }
        assertEquals(3 to 2, repo.observeProducts().first().size to repo.observeCategories().first().size)
        assertEquals(2, repo.getLots(12, includeArchived = true).size)
    }

    @Test
    fun `the catalog reads answer from the cache and lots from the server or the cache`() = runBlocking {
        ready()
        assertEquals("Paracétamol", repo.search("para").first().single().name)
        assertEquals(11L, repo.findByBarcode("6130000000118")!!.odooId)
        assertEquals(listOf(11L), repo.observeByCategory(2).first().map { it.odooId })
        // Deleting hides product 11 from observeProducts (2 left), but the management lists still
        // include it (3).
        repo.deleteProduct(11)
        assertEquals(2, repo.observeProducts().first().size)
        assertEquals(3, repo.observeProductsForManagement().first().size)
        assertEquals(listOf(11L), repo.searchForManagement("CREM").first().map { it.odooId })
        assertEquals("TVA 9%", repo.getSaleTaxes().single().name)
        assertEquals("TVA 9% (achats)", repo.getPurchaseTaxes().single().name)
        assertEquals(listOf("Carte bancaire", "Espèces", "Compte client"), repo.observePaymentMethods().first().map { it.name })
        assertNotNull(repo.getLastSyncAt())
        assertEquals(repo.getLastSyncAt(), repo.observeLastSyncAt().first())
        // The stocked lots of the loaded catalog hold 40 units in all.
        assertEquals(40.0, repo.observeStockedLots().first().sumOf { it.availableQuantity })

        // Lot 101 is archived on the server directly. A plain getLots then shows only the other
        // lot.
        app.api.updateLot(12, 101, UpdateLotRequest(archived = true, force = true))
        assertEquals(listOf("AMX2301"), repo.getLots(12).map { it.name })
        // With the backend stopped, the includeArchived read is served from the cache, which still
        // holds both lots. They are sorted for a stable comparison.
        env.backend.stop()
        assertEquals(listOf("AMX2301", "AMX2403"), repo.getLots(12, includeArchived = true).map { it.name }.sorted())
    }

    @Test
    fun `the scheduler's stock sync refreshes stock and lots from the server`() = runBlocking {
        ready()
        app.api.receiveStock(12, ReceiveStockRequest(5.0, "AMX2501", "2028-01-31"))
        // The trigger launches in the background and returns at once, so the test polls every 50
        // ms, for up to 10 seconds, until the new lot appears locally.
        app.syncScheduler.triggerStockSync(listOf(12))
        withTimeout(10_000) { while (app.database.lotDao().getForProduct(12).none { it.name == "AMX2501" }) delay(50) }
        // The 40 units loaded earlier plus the 5 received on the server give 45.
        assertEquals(45.0, product(12).qtyAvailable)
    }

    @Test
    fun `expiredLotWarnings draws valid lots first and reports only the expired batches reached`() = runBlocking {
        ready()
        // Adds an expired lot of 5 units dated before the check date of 2026-01-01.
        repo.receiveStock(12, 5.0, "AMX2201", "2024-06-30")
        val amox = repo.findByBarcode("6130000000125")!!
        suspend fun warned(qty: Double) = repo.expiredLotWarnings(listOf(CartLine(amox, qty)), "2026-01-01").map { it.lotName }
        // The valid lot, AMX2403 with 30 units, covers 30 alone. 33 draws 3 more from AMX2201. 36
        // draws 6, which uses up AMX2201's 5 and reaches AMX2301.
        assertEquals(emptyList(), warned(30.0))
        assertEquals(listOf("AMX2201"), warned(33.0))
        assertEquals(listOf("AMX2201", "AMX2301"), warned(36.0))
    }

    @Test
    fun `setProductBlocked keeps the blocked id and queues the block`() = runBlocking {
        ready()
        repo.setProductBlocked(10, true)
        // The blocked id is kept locally as soon as the call returns, before any sync.
        assertEquals(setOf(10L), app.appPreferences.getBlockedProductIds())
        val row = queued(SyncOperationType.UPDATE_PRODUCT, "10")
        assertEquals(true, app.json.decodeFromString(ProductUpsertRequest.serializer(), row.payloadJson).blocked)
        app.syncEngine.syncAll()
        assertTrue(serverProduct(10).blocked)

        repo.setProductBlocked(10, false)
        assertEquals(emptySet(), app.appPreferences.getBlockedProductIds())
        app.syncEngine.syncAll()
        assertFalse(serverProduct(10).blocked)
    }

    @Test
    fun `createProduct writes a local product and the engine creates it on the server`() = runBlocking {
        ready()
        val created = create("Vitamine C", "VITC1")
        // A created product gets a negative id and pendingSync until the engine sends it.
        assertTrue(created.odooId < 0 && created.pendingSync)
        queued(SyncOperationType.CREATE_PRODUCT, created.odooId.toString())
        app.syncEngine.syncAll()
        val server = app.api.products().data!!.products.single { it.internal_reference == "VITC1" }
        assertEquals(listOf(1L), server.tax_ids)
        // After the sync, the local row is found under the server's positive id and is no longer
        // pending.
        assertFalse(product(server.id).pendingSync)
    }

    @Test
    fun `updateProduct writes locally and the engine updates the server`() = runBlocking {
        ready()
        update(repo.findByBarcode("6130000000101")!!, name = "Paracétamol 500")
        assertEquals("Paracétamol 500", product(10).name)
        val row = queued(SyncOperationType.UPDATE_PRODUCT, "10")
        // The queued update carries the write date loaded with the catalog as its optimistic lock.
        assertEquals("2025-01-15T09:00:00.000", app.json.decodeFromString(ProductUpsertRequest.serializer(), row.payloadJson).expectedServerWriteDate)
        app.syncEngine.syncAll()
        assertEquals("Paracétamol 500", serverProduct(10).name)
    }

    @Test
    fun `deleteProduct and restoreProduct archive and bring back a product on the server`() = runBlocking {
        ready()
        repo.deleteProduct(11)
        assertFalse(product(11).active)
        queued(SyncOperationType.DELETE_PRODUCT, "11")
        app.syncEngine.syncAll()
        assertFalse(serverProduct(11).active)

        repo.restoreProduct(11)
        assertTrue(product(11).active)
        queued(SyncOperationType.RESTORE_PRODUCT, "11")
        app.syncEngine.syncAll()
        assertTrue(serverProduct(11).active)
    }

    @Test
    fun `receiveStock and updateLot change stock locally and on the server`() = runBlocking {
        ready()
        repo.receiveStock(12, 6.0, "AMX2502", "2028-02-28")
        // Receiving 6 units takes the stock from 40 to 46. The new lot has a negative id until the
        // sync gives it the server's.
        assertEquals(46.0, product(12).qtyAvailable)
        assertTrue(app.database.lotDao().getForProduct(12).single { it.name == "AMX2502" }.lotId < 0)
        queued(SyncOperationType.RECEIVE_STOCK, "12")
        app.syncEngine.syncAll()
        assertEquals(46.0, serverProduct(12).qty_available)
        assertTrue(app.database.lotDao().getForProduct(12).single { it.name == "AMX2502" }.lotId > 0)

        val lots = repo.updateLot(12, 101, "AMX2403B", 25.0, null)
        assertEquals(25.0, lots.single { it.id == 101L }.available_quantity)
        // Lot 101 goes from 30 to 25 units, which takes the product from 46 to 41.
        assertEquals(41.0, product(12).qtyAvailable)
        // The correlation id has the form productId:lotId, which hasPendingStockForProduct matches
        // with its LIKE pattern.
        queued(SyncOperationType.UPDATE_LOT, "12:101")
        app.syncEngine.syncAll()
        assertEquals("AMX2403B", serverLot(101).name)
        assertEquals(41.0, serverProduct(12).qty_available)
    }

    @Test
    fun `lots received here end with the server's ids, an edit made before the receipt is sent included`() = runBlocking {
        ready()
        // Compares id, name, quantity and expiry of every lot, sorted by id on both sides.
        suspend fun sameAsServer() = assertEquals(
            app.api.productLots(12).data!!.lots.map { listOf(it.id, it.name, it.available_quantity, it.expiration_date) }.sortedBy { it[0] as Long },
            app.database.lotDao().getForProduct(12).map { listOf(it.lotId, it.name, it.availableQuantity, it.expirationDate) }.sortedBy { it[0] as Long },
        )
        repo.receiveStock(12, 5.0, "NEWLOT", null)
        // The receipt and the edit of lot 102 are both queued before a single sync.
        repo.updateLot(12, 102, null, null, "2026-01-31")
        app.syncEngine.syncAll()
        sameAsServer()

        repo.receiveStock(12, 4.0, "EDITED", null)
        val lotId = app.database.lotDao().getForProduct(12).single { it.name == "EDITED" }.lotId
        // Edits a lot that so far exists only locally, under its negative id, before its receipt
        // is sent. The server must end with the edited quantity and expiry.
        repo.updateLot(12, lotId, null, 3.0, "2029-05-31")
        app.syncEngine.syncAll()
        sameAsServer()
        assertEquals(3.0 to "2029-05-31", app.api.productLots(12).data!!.lots.single { it.name == "EDITED" }.let { it.available_quantity to it.expiration_date })
        // 40 plus NEWLOT's 5 plus EDITED's receipt of 4, then edited down to 3, gives 48.
        assertEquals(48.0, product(12).qtyAvailable)
    }

    @Test
    fun `the product queue is observed, retried and discarded`() = runBlocking {
        ready()
        // A receipt with no lot name fails on the server with LOT_REQUIRED and stays queued as
        // FAILED.
        repo.receiveStock(12, 5.0, null, null)
        app.syncEngine.syncAll()
        val failed = repo.observeProductQueue().first().single()
        assertTrue(failed.status == SyncQueueStatus.FAILED && failed.lastError!!.startsWith("LOT_REQUIRED"))
        repo.retryProductSync(failed)
        // A retry puts the entry back to PENDING with its error cleared.
        assertEquals(SyncQueueStatus.PENDING, repo.observeProductQueue().first().single().let { assertNull(it.lastError); it.status })
        repo.discardStockSync(failed)
        assertTrue(repo.observeProductQueue().first().isEmpty())

        repo.deleteProduct(11)
        repo.discardProductSync(repo.observeProductQueue().first().single())
        assertTrue(repo.observeProductQueue().first().isEmpty())
        // Discarding the delete's queue entry also clears the product's pendingSync flag.
        assertFalse(product(11).pendingSync)
    }

    @Test
    fun `product and lot conflicts resolve to the server's copy or to the local change`() = runBlocking {
        ready()
        suspend fun conflict(type: SyncOperationType) = queue.observeAll().first().first { it.operationType == type }
            .also { assertNotNull(it.conflictData) }
        // The server copy is changed with force first, so the local update carries an outdated
        // write date and the sync stores a conflict.
        app.api.updateProduct(10, ProductUpsertRequest(name = "Paracétamol serveur", force = true))
        update(repo.findByBarcode("6130000000101")!!, name = "Paracétamol local")
        app.syncEngine.syncAll()
        repo.resolveProductConflict(conflict(SyncOperationType.UPDATE_PRODUCT), keepLocalChanges = false)
        assertEquals("Paracétamol serveur", product(10).name)
        // Keeping the server copy applies it locally and removes the queue entry.
        assertNull(queue.getByCorrelationId("10"))

        app.api.updateProduct(10, ProductUpsertRequest(name = "Paracétamol serveur 2", force = true))
        update(repo.findByBarcode("6130000000101")!!, name = "Paracétamol local")
        app.syncEngine.syncAll()
        // Keeping the local change needs a second sync to send it.
        repo.resolveProductConflict(conflict(SyncOperationType.UPDATE_PRODUCT), keepLocalChanges = true)
        app.syncEngine.syncAll()
        assertEquals("Paracétamol local", serverProduct(10).name)

        app.api.updateLot(12, 101, UpdateLotRequest(quantity = 28.0, force = true))
        repo.updateLot(12, 101, null, 25.0, null)
        app.syncEngine.syncAll()
        repo.resolveLotConflict(conflict(SyncOperationType.UPDATE_LOT), keepLocalChanges = false)
        assertEquals(28.0, app.database.lotDao().getOne(12, 101)!!.availableQuantity)

        // The local edit is made before the server change, and the sync still reports a conflict
        // on the lot.
        repo.updateLot(12, 101, null, 20.0, null)
        app.api.updateLot(12, 101, UpdateLotRequest(quantity = 27.0, force = true))
        app.syncEngine.syncAll()
        repo.resolveLotConflict(conflict(SyncOperationType.UPDATE_LOT), keepLocalChanges = true)
        app.syncEngine.syncAll()
        assertEquals(20.0, serverLot(101).available_quantity)
    }

    @Test
    fun `a duplicate reference is refused and a blank one never is`() = runBlocking {
        ready()
        // Both spellings are refused, so the reference check ignores case. The update below keeps
        // product 10's own reference and is accepted.
        assertFailsWith<DuplicateReferenceException> { create("Doublon", "para500") }
        assertFailsWith<DuplicateReferenceException> { update(repo.findByBarcode("6130000000118")!!, reference = "PARA500") }
        update(repo.findByBarcode("6130000000101")!!, name = "Paracétamol 500")
        create("Sans référence 1", "")
        create("Sans référence 2", "")
        // Exactly two blank references exist: the two created here.
        assertEquals(2, app.database.productDao().getAll().count { it.internalReference.isEmpty() })
    }

    @Test
    fun `a pending local edit survives refreshCatalog`() = runBlocking {
        ready()
        repo.deleteProduct(11)
        // A refresh must not overwrite a deletion that is still queued: product 11 stays inactive
        // and pending, and is left out of the product list.
        repo.refreshCatalog()
        assertFalse(product(11).active)
        assertTrue(product(11).pendingSync)
        assertEquals(listOf(10L, 12L), repo.observeProducts().first().map { it.odooId }.sorted())
    }
}
