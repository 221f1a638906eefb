/*
 * Drives the purchase repository of a TestEnv app against its test backend: suppliers and purchase
 * orders are created, edited, received and lot-corrected locally, queued as sync rows, then sent
 * by syncAll and checked both in local tables and through the api client. Local suppliers and
 * orders carry negative odooIds until sync gives them server ids; queued rows are correlated with
 * those ids or with the order's clientUuid. Helpers re-read the queue and the single order after
 * each step.
 */
package com.syvera.pos

import com.syvera.pos.data.local.entity.SyncOperationType.CREATE_PURCHASE_ORDER
import com.syvera.pos.data.local.entity.SyncOperationType.CREATE_SUPPLIER
import com.syvera.pos.data.local.entity.SyncOperationType.RECEIVE_PURCHASE_ORDER
import com.syvera.pos.data.local.entity.SyncOperationType.UPDATE_PURCHASE_ORDER
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.dto.ApiException
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderLineRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.repository.NewPurchaseLine
import com.syvera.pos.data.repository.ReceiveLine
import java.net.ServerSocket
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

class PurchasesTest {
    private val env = TestEnv()
    private val app = env.app
    /**
     * A getter, so the repository is read from the app at each use.
     */
    private val repo get() = app.purchaseRepository
    private val queue = app.database.syncQueueDao()

    /**
     * The whole queue at this moment, synced rows included.
     */
    private suspend fun rows() = queue.observeAll().first()
    private suspend fun pending() = rows().filter { it.status != SyncQueueStatus.SYNCED }
    /**
     * Fails the test unless exactly one purchase order exists.
     */
    private suspend fun order() = repo.observePurchases().first().single()
    /**
     * Finds the server's copy by client_uuid through the api, failing unless exactly one matches.
     */
    private suspend fun serverOrder(clientUuid: String) = app.api.purchases().data!!.purchases.single { it.client_uuid == clientUuid }
    private fun line(productId: Long, quantity: Double, price: Double? = null) = NewPurchaseLine(productId, "P$productId", quantity, price, null)

    /** An order of 10 Amoxicilline (lot-tracked), created and received here, neither yet sent. */
    private suspend fun receivedHere(quantity: Double = 10.0) {
        env.signIn()
        app.catalogRepository.refreshCatalog()
        // Ten units of product 12 at 200 each from supplier 30.
        repo.createPurchaseOrder(30, "Distripharm Nord", listOf(line(12, 10.0, 200.0)))
        // Receives the order's only line under a new lot with an expiry; the quantity defaults to
        // the full 10.
        repo.receivePurchaseOrder(order(), listOf(ReceiveLine(order().lines.single().localId, quantity, "AMX-NEW", "2028-06-30", null, null)))
    }

    @Test
    fun `suppliers are refreshed and observed, and an unreachable server with an empty cache gives its error`() = runBlocking {
        // ServerSocket(0) takes a free port and closes it at once, so the URL points where nothing
        // listens.
        app.appPreferences.setBaseUrl("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // With nothing cached, the failed connection surfaces as this exception and message.
        assertEquals("Impossible de charger les fournisseurs", assertFailsWith<IllegalStateException> { repo.refreshSuppliers() }.message)
        app.appPreferences.setBaseUrl(env.baseUrl)
        env.signIn()
        repo.refreshSuppliers()
        assertEquals(listOf("Distripharm Nord", "Laboratoires Atlas"), repo.observeSuppliers().first().map { it.name })
        // A refused reply (no data) fails the purchases refresh, and keeps the cached suppliers.
        app.secureTokenStore.saveToken("revoked", Long.MAX_VALUE)
        assertFailsWith<ApiException> { repo.refreshPurchases() }
        // This refresh does not throw, and the two cached suppliers remain.
        repo.refreshSuppliers()
        assertEquals(2, repo.observeSuppliers().first().size)
    }

    @Test
    fun `a supplier created offline and a purchase order naming it both arrive with the server's ids`() = runBlocking {
        env.signIn()
        val supplier = repo.createSupplier("Pharma Sud", "0550 00 00 00", null)
        // A negative odooId marks a supplier known only here until sync.
        assertTrue(supplier.odooId < 0)
        repo.createPurchaseOrder(supplier.odooId, supplier.name, listOf(line(10, 5.0, 80.0)))
        // Both creates are queued in order, each correlated with its own local negative id.
        assertEquals(listOf(CREATE_SUPPLIER to "${supplier.odooId}", CREATE_PURCHASE_ORDER to "${order().odooId}"),
            rows().sortedBy { it.id }.map { it.operationType to it.correlationId })
        app.syncEngine.syncAll()
        val serverId = app.api.suppliers().data!!.suppliers.single { it.name == "Pharma Sud" }.id
        assertEquals(listOf(serverId), repo.observeSuppliers().first().map { it.odooId })
        val server = serverOrder(order().clientUuid)
        // After syncAll the local order holds the server's supplier id as partner and its own
        // server id.
        assertEquals(serverId to server.id, order().partnerId to order().odooId)
        assertEquals(serverId, server.partner_id)
    }

    @Test
    fun `purchase orders are created with their lines, observed with them and refreshed from the server`() = runBlocking {
        env.signIn()
        // An order with no lines is refused before anything is stored.
        assertFailsWith<IllegalArgumentException> { repo.createPurchaseOrder(30, "Distripharm Nord", emptyList()) }
        repo.createPurchaseOrder(30, "Distripharm Nord", listOf(line(10, 5.0, 80.0), line(11, 2.0, 600.0)))
        val local = order()
        assertTrue(local.odooId < 0 && local.pendingSync)
        // 1600 = 5 × 80 + 2 × 600; lines keep the order they were given in.
        assertEquals(1600.0 to listOf(10L, 11L), local.amountTotal to local.lines.map { it.productId })
        app.syncEngine.syncAll()
        // Created straight on the server with client uuid elsewhere, so only the refresh brings it
        // here.
        app.api.createPurchase(CreatePurchaseOrderRequest("elsewhere", 31, listOf(CreatePurchaseOrderLineRequest(12, 3.0))))
        repo.refreshPurchases()
        val orders = repo.observePurchases().first().sortedBy { it.name }
        assertEquals(listOf(local.clientUuid, "elsewhere"), orders.map { it.clientUuid })
        assertEquals(listOf(listOf(10L, 11L), listOf(12L)), orders.map { o -> o.lines.map { it.productId } })
        // After the refresh no order is pending and every line carries a server line id.
        assertTrue(orders.all { o -> !o.pendingSync && o.lines.all { it.serverLineId != null } })
    }

    @Test
    fun `an order the server already holds is listed once and its queued rows still reach it`() = runBlocking {
        receivedHere()
        val create = rows().single { it.operationType == CREATE_PURCHASE_ORDER }
        // Posts the queued create payload directly, so the server holds the order before the queue
        // sends it.
        app.api.createPurchase(app.json.decodeFromString(CreatePurchaseOrderRequest.serializer(), create.payloadJson))
        // The refresh matches the server order to the local one by client uuid; order() would fail
        // if it were listed twice.
        repo.refreshPurchases()
        assertEquals(serverOrder(order().clientUuid).id, order().odooId)
        app.syncEngine.syncAll()
        // Every queued row, the already-applied create included, ends SYNCED.
        assertEquals(listOf(SyncQueueStatus.SYNCED), rows().map { it.status }.distinct())
        assertTrue(serverOrder(order().clientUuid).received)
    }

    @Test
    fun `an edit rewrites the queued create before it is sent and queues one update after`() = runBlocking {
        env.signIn()
        repo.createPurchaseOrder(30, "Distripharm Nord", listOf(line(10, 5.0)))
        // Before the first send, an edit rewrites the pending create, so one row remains.
        repo.updatePurchaseOrder(order(), 31, "Laboratoires Atlas", listOf(line(10, 7.0)))
        assertEquals(listOf(CREATE_PURCHASE_ORDER), rows().map { it.operationType })
        app.syncEngine.syncAll()
        assertEquals(31L to listOf(7.0), serverOrder(order().clientUuid).let { it.partner_id to it.lines.map { l -> l.quantity } })
        repo.updatePurchaseOrder(order(), 30, "Distripharm Nord", listOf(line(10, 8.0)))
        // Two edits after sync collapse into one UPDATE row correlated with the server id.
        repo.updatePurchaseOrder(order(), 30, "Distripharm Nord", listOf(line(10, 9.0)))
        assertEquals(listOf(UPDATE_PURCHASE_ORDER to "${order().odooId}"), pending().map { it.operationType to it.correlationId })
        assertTrue(order().updatePending)
        app.syncEngine.syncAll()
        // The last edit, quantity 9, is what reaches the server.
        assertEquals(30L to listOf(9.0), serverOrder(order().clientUuid).let { it.partner_id to it.lines.map { l -> l.quantity } })
        assertFalse(order().updatePending)
    }

    @Test
    fun `a receipt raises stock and lots here and reaches the server with its line ids`() = runBlocking {
        receivedHere()
        val received = order()
        assertTrue(received.received && received.receivePending)
        // Local stock rose by the 10 received to 50, and the new lot holds all 10.
        assertEquals(50.0, app.database.productDao().getById(12)!!.qtyAvailable)
        assertEquals(10.0, app.database.lotDao().getForProduct(12).single { it.name == "AMX-NEW" }.availableQuantity)
        // The receipt row is correlated with the client uuid, while an update uses the odooId.
        assertEquals(listOf(RECEIVE_PURCHASE_ORDER to received.clientUuid),
            rows().filter { it.operationType == RECEIVE_PURCHASE_ORDER }.map { it.operationType to it.correlationId })
        // A fully received order refuses another receipt.
        assertFailsWith<IllegalArgumentException> { repo.receivePurchaseOrder(received, listOf(ReceiveLine(received.lines.single().localId, 1.0, "X", null, null, null))) }
        app.syncEngine.syncAll()
        val server = serverOrder(received.clientUuid)
        assertTrue(server.received)
        assertEquals("AMX-NEW", server.lines.single().lot_name)
        // After sync the server stock matches the local 50.
        assertEquals(50.0, app.api.products(productIds = "12").data!!.products.single().qty_available)
        assertFalse(order().receivePending)
    }

    @Test
    fun `a receipt never takes more than the open quantity`() = runBlocking {
        receivedHere(quantity = 4.0)
        app.syncEngine.syncAll()
        // Eight are asked for but only the six still open are taken, so the line totals 10, not
        // 12.
        repo.receivePurchaseOrder(order(), listOf(ReceiveLine(order().lines.single().localId, 8.0, "AMX-NEW", null, null, null)))
        assertEquals(10.0, order().lines.single().qtyReceived)
        app.syncEngine.syncAll()
        assertEquals(10.0, serverOrder(order().clientUuid).lines.single().qty_received)
        assertEquals(50.0, app.api.products(productIds = "12").data!!.products.single().qty_available)
    }

    @Test
    fun `the lots of a received order are corrected on the server`() = runBlocking {
        receivedHere()
        app.syncEngine.syncAll()
        // Each triple is line id, new lot name and expiry date.
        repo.updateReceivedLots(order(), listOf(Triple(order().lines.single().localId, "AMX-FIX", "2029-01-31")))
        assertEquals("AMX-FIX" to "2029-01-31", order().lines.single().let { it.lotName to it.expirationDate })
        // No syncAll follows, so the correction reached the server during the call itself.
        assertEquals("AMX-FIX", serverOrder(order().clientUuid).lines.single().lot_name)
    }

    @Test
    fun `a failed row is sent again after a retry, and a discard rolls back its supplier, edit or receipt`() = runBlocking {
        env.signIn()
        // A blank name, which the server refuses with MISSING_NAME.
        val blank = repo.createSupplier(" ", null, null)
        repo.createPurchaseOrder(30, "Distripharm Nord", listOf(line(10, 5.0)))
        app.syncEngine.syncAll()
        // A second sync leaves the attempt count at one: a FAILED row is not sent again by itself.
        app.syncEngine.syncAll()
        val failed = rows().single { it.operationType == CREATE_SUPPLIER }
        assertEquals(SyncQueueStatus.FAILED to 1, failed.status to failed.attemptCount)
        assertTrue(failed.lastError!!.startsWith("MISSING_NAME"))
        // The retry makes the row eligible again, and the next sync counts a second attempt.
        repo.retryPurchaseSync(failed)
        app.syncEngine.syncAll()
        assertEquals(2, rows().single { it.operationType == CREATE_SUPPLIER }.attemptCount)

        repo.updatePurchaseOrder(order(), 31, "Laboratoires Atlas", listOf(line(10, 6.0)))
        repo.receivePurchaseOrder(order(), listOf(ReceiveLine(order().lines.single().localId, 6.0, "", null, null, null)))
        assertEquals(listOf(CREATE_SUPPLIER, UPDATE_PURCHASE_ORDER, RECEIVE_PURCHASE_ORDER), pending().sortedBy { it.id }.map { it.operationType })
        // Discarding each row undoes its local effect: the blank supplier goes and the update and
        // receipt flags clear.
        pending().forEach { repo.discardPurchaseSync(it) }
        assertTrue(repo.observeSuppliers().first().none { it.odooId == blank.odooId })
        assertFalse(order().updatePending || order().receivePending)
        // Only the synced create row is left, so discarding removes rows from the queue.
        assertEquals(listOf(SyncQueueStatus.SYNCED), rows().map { it.status })
    }

    @Test
    fun `discarding an unsent purchase order removes it and its lines`() = runBlocking {
        // No sign-in: creation is local and only queues a row.
        repo.createPurchaseOrder(30, "Distripharm Nord", listOf(line(10, 5.0)))
        val id = order().odooId
        repo.discardPurchaseSync(rows().single())
        assertEquals(emptyList(), repo.observePurchases().first())
        // Lines are looked up by the order's local negative id, the only id it ever had.
        assertEquals(emptyList(), app.database.purchaseOrderLineDao().getForOrder(id))
        assertEquals(emptyList(), rows())
    }
}
