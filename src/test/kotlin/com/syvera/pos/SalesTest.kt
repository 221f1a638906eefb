/*
 * Covers the sales side of a TestEnv app: the cart holder's rules, checkout into an order with
 * lines, payments and a queue row, syncing to the test backend, order lists and counts, retries,
 * cancels, purges and deletes, cached customer search and credit, and receipt data built from
 * stored rows. The session helper records a local session tied to a server session id, and sale
 * checks out one fixed cart into it. Tests passing a bare session id such as 5 or 999 skip opening
 * a server session. Results are read from the local DAOs and, after syncAll, through the api
 * client.
 */
package com.syvera.pos

import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.SessionEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState
import com.syvera.pos.data.remote.dto.OpenSessionRequest
import com.syvera.pos.data.repository.CartPayment
import com.syvera.pos.domain.model.Cart
import com.syvera.pos.domain.model.CartLine
import com.syvera.pos.domain.model.Customer
import com.syvera.pos.domain.model.Product
import com.syvera.pos.print.TicketPrintData
import com.syvera.pos.print.fromLocal
import java.io.IOException
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test

class SalesTest {
    private val env = TestEnv()
    private val app = env.app
    /**
     * A getter, so the repository is read from the app at each use.
     */
    private val repo get() = app.orderRepository
    private val orderDao = app.database.orderDao()
    private val queue = app.database.syncQueueDao()
    private val para = Product(
        odooId = 10, name = "Paracétamol", internalReference = "PARA500", barcode = "", listPrice = 120.0,
        qtyAvailable = 120.0, categoryId = 1, taxIds = listOf(1), taxRatePercent = 9.0, imageUrl = null,
    )
    /**
     * Lot-tracked copy of the base product with price 320 and 40 in stock.
     */
    private val amox = para.copy(odooId = 12, name = "Amoxicilline", listPrice = 320.0, qtyAvailable = 40.0, tracking = "lot")

    /** A local session on the current server, tied to server session [odooId] (the open one when null). */
    private suspend fun session(localId: String = "s1", odooId: Long? = null): Long {
        // With no id given, a server session is opened through the api and its id used.
        val id = odooId ?: app.api.openSession(OpenSessionRequest(1)).data!!.session_id
        app.database.sessionDao().upsert(
            SessionEntity(localId, id, 1, "opened", System.currentTimeMillis(), app.appPreferences.currentProfileKey()),
        )
        return id
    }

    /** Sells two Paracétamol and one Amoxicilline of each lot, paid in cash and by card. */
    private suspend fun sale(odooSessionId: Long, sessionLocalId: String = "s1", customerId: Long? = null): OrderEntity {
        // Three lines: the two Amoxicilline lots stay apart instead of merging.
        val cart = Cart(listOf(CartLine(para, 2.0), CartLine(amox, 1.0, lotName = "AMX2403"), CartLine(amox, 1.0, lotName = "AMX2301")))
        // The card pays cart.total − 100, so the two payments cover the cart exactly.
        val payments = listOf(CartPayment(100.0, "Espèces", 1), CartPayment(cart.total - 100.0, "Carte bancaire", 2))
        return repo.checkoutCart(cart, sessionLocalId, odooSessionId, 2, 1, "Amina Benali", payments, customerId)
    }

    @Test
    fun `the cart refuses blocked products, caps at stock, changes, removes, clears and keeps lots apart`() = runBlocking {
        val cart = app.cartStateHolder
        // Blocks product 11 and caps quantities at stock; the holder applies both settings
        // asynchronously.
        app.appPreferences.updateBlockedProductIds { it + 11 }
        app.appPreferences.setLimitCartQtyToStock(true)
        val creme = para.copy(odooId = 11, name = "Crème hydratante")
        // The holder picks the settings up in the background: wait until both apply.
        withTimeout(5_000) {
            // Either probe still succeeding means a setting is not applied yet; the cart is
            // cleared before each 10 ms retry so probes never pile up.
            while (cart.add(creme) || cart.add(para.copy(qtyAvailable = 0.0)).let { cart.cart.value.lines.isNotEmpty() }) {
                cart.clear()
                delay(10)
            }
        }
        assertFalse(cart.add(creme))
        // Stock 2 caps three adds at quantity 2.
        repeat(3) { cart.add(para.copy(qtyAvailable = 2.0)) }
        cart.add(amox, "AMX2403")
        cart.add(amox, "AMX2301")
        // A repeated lot adds to its line, another lot opens its own: para 2, AMX2403 2, AMX2301
        // 1.
        cart.add(amox, "AMX2403")
        assertEquals(listOf(2.0, 2.0, 1.0), cart.cart.value.lines.map { it.qty })
        // Quantity 0 removes the line; 5 stays under Amoxicilline's stock of 40.
        cart.updateQty(12, "AMX2301", 0.0)
        cart.updateQty(12, "AMX2403", 5.0)
        // A null lot addresses the untracked Paracétamol line.
        cart.remove(10, null)
        assertEquals(listOf("AMX2403" to 5.0), cart.cart.value.lines.map { it.lotName to it.qty })
        cart.selectCustomer(Customer(20, "Samira Khelifi", null, null, null))
        assertEquals(20L, cart.selectedCustomer.value?.odooId)
        // clear empties the lines and drops the selected customer too.
        cart.clear()
        assertTrue(cart.cart.value.isEmpty)
        assertNull(cart.selectedCustomer.value)
    }

    @Test
    fun `checkout stores the sale with its queue row and the sync engine sends it`() = runBlocking {
        env.signIn()
        val order = sale(session())
        // One stored line per cart line.
        assertEquals(3, app.database.orderLineDao().getByOrder(order.localId).size)
        assertEquals(listOf(100.0, order.total - 100.0), app.database.paymentDao().getByOrder(order.localId).map { it.amount })
        val row = queue.getByCorrelationId(order.localId)!!
        // The queue row is tied to the current server profile.
        assertEquals(SyncOperationType.CREATE_ORDER to app.appPreferences.currentProfileKey(), row.operationType to row.serverKey)

        app.syncEngine.syncAll()
        val synced = orderDao.getById(order.localId)!!
        val server = app.api.orderStatus(order.localId).data!!
        assertEquals(SyncState.SYNCED, synced.syncState)
        // After sync the local order carries the server's id and POS reference, read back through
        // orderStatus.
        assertEquals(server["odoo_id"] to server["pos_reference"], synced.odooId.toString() to synced.posReference)
    }

    @Test
    fun `sequence numbers rise within a session and start at 1 in a new one`() = runBlocking {
        // Numbering is per local session: s1 gets 1 and 2, s2 starts again at 1; nothing is sent,
        // so no sign-in.
        assertEquals(listOf(1, 2, 1), listOf(sale(5), sale(5), sale(5, "s2")).map { it.sequenceNumber })
    }

    @Test
    fun `order lists show all orders, a date range on this server, the unsynced ones and line summaries`() = runBlocking {
        env.signIn()
        val first = sale(session())
        app.syncEngine.syncAll()
        val second = sale(session())
        // Newest first.
        assertEquals(listOf(second.localId, first.localId), repo.observeOrders().first().map { it.localId })
        // One past the second sale, so it falls inside the range whether the end bound is
        // inclusive or not.
        val end = second.createdAt + 1
        assertEquals(2, repo.observeOrdersByDateRange(first.createdAt, end, app.appPreferences.currentProfileKeyCandidates()).first().size)
        // Another server's key matches neither order.
        assertTrue(repo.observeOrdersByDateRange(first.createdAt, end, listOf("http://other/|db")).first().isEmpty())
        // Only the sale made after the sync is still unsynced.
        assertEquals(listOf(second.localId), repo.observePendingOrErrored().first().map { it.localId })
        assertEquals(1, repo.observePendingCount().first())
        // The summary renders the Paracétamol line as name x quantity, here x2.0.
        assertTrue(repo.observeOrderLineSummaries().first().all { "Paracétamol x2.0" in it.summary })
    }

    @Test
    fun `retrySync puts a failed order back in the queue`() = runBlocking {
        env.signIn()
        // Session 999 was not opened through the api, and sending this sale ends in ERROR.
        val order = sale(session(odooId = 999))
        app.syncEngine.syncAll()
        assertEquals(SyncState.ERROR, orderDao.getById(order.localId)!!.syncState)
        repo.retrySync(order.localId)
        assertEquals(SyncState.PENDING, orderDao.getById(order.localId)!!.syncState)
        // The queue row is PENDING again with its last error cleared.
        assertEquals(SyncQueueStatus.PENDING to null, queue.getByCorrelationId(order.localId)!!.let { it.status to it.lastError })
    }

    @Test
    fun `cancelOrder cancels the queue row of an unsynced order, and a synced one on the server, then refreshes stock`() = runBlocking {
        env.signIn()
        val synced = sale(session())
        app.syncEngine.syncAll()
        val pending = sale(session())
        // Unsynced: cancelled locally, its queue row set to CANCELLED instead of sent.
        repo.cancelOrder(pending)
        assertEquals(SyncQueueStatus.CANCELLED, queue.getByCorrelationId(pending.localId)!!.status)
        assertEquals(OrderState.CANCELLED, orderDao.getById(pending.localId)!!.state)

        // Synced: the cancel goes to the server, which then reports the order state as cancel.
        repo.cancelOrder(orderDao.getById(synced.localId)!!)
        assertEquals("cancel", app.api.orderStatus(synced.localId).data!!["state"])
        assertEquals(OrderState.CANCELLED, orderDao.getById(synced.localId)!!.state)
        // The stock refresh after a cancel runs in the background, so the test polls every 20 ms,
        // up to 5 s, until product 10 is back at 120.
        withTimeout(5_000) { while (app.database.productDao().getById(10)?.qtyAvailable != 120.0) delay(20) }
    }

    @Test
    fun `a synced order the server refuses to cancel stays as it was`() = runBlocking {
        env.signIn()
        val order = sale(session())
        app.syncEngine.syncAll()
        val synced = orderDao.getById(order.localId)!!
        app.api.cancelOrder(synced.odooId!!) // cancelled elsewhere, so the server refuses a second cancel
        // The server's refusal surfaces as IllegalStateException.
        assertFailsWith<IllegalStateException> { repo.cancelOrder(synced) }
        // Nothing local changed: the order and its SYNCED row are as before.
        assertEquals(synced, orderDao.getById(order.localId))
        assertEquals(SyncQueueStatus.SYNCED, queue.getByCorrelationId(order.localId)!!.status)
    }

    @Test
    fun `purge drops old synced orders and the deletes drop unsynced ones with their queue rows`() = runBlocking {
        env.signIn()
        val synced = sale(session())
        app.syncEngine.syncAll()
        val one = sale(session())
        val other = sale(session())
        // Nothing is 30 days old; a retention of 0 drops the one synced order and its queue row,
        // leaving the two unsynced ones.
        assertEquals(0, repo.purgeOldSyncedOrders(30))
        assertEquals(1, repo.purgeOldSyncedOrders(0))
        assertNull(queue.getByCorrelationId(synced.localId))
        // Deletes one unsynced order along with its queue row.
        repo.deletePendingOrder(one.localId)
        assertEquals(listOf(other.localId), orderDao.getAll().map { it.localId })
        assertNull(queue.getByCorrelationId(one.localId))
        repo.deleteAllPendingOrErrored()
        assertTrue(orderDao.getAll().isEmpty())
        assertNull(queue.getByCorrelationId(other.localId))
    }

    @Test
    fun `deleting the unsynced orders keeps a block queued offline, sent once the server is back`() = runBlocking {
        env.signIn()
        app.catalogRepository.refreshCatalog()
        env.backend.stop()
        // With the server down, the block is queued locally as an UPDATE_PRODUCT row for product
        // 12.
        app.catalogRepository.setProductBlocked(12, true)
        sale(5)
        sale(5)
        // Removes both sales and their rows but keeps the product row.
        repo.deleteAllPendingOrErrored()
        assertTrue(orderDao.getAll().isEmpty())
        assertEquals(listOf(SyncOperationType.UPDATE_PRODUCT to "12"), queue.observeAll().first().map { it.operationType to it.correlationId })
        env.restartBackend()
        // Signs in again after the restart before the queued block is sent.
        env.signIn()
        app.syncEngine.syncAll()
        assertTrue(app.api.products(productIds = "12").data!!.products.single().blocked)
    }

    @Test
    fun `customers found online go to the cache, searched offline by name, phone and email, honouring only_debtors`() = runBlocking {
        env.signIn()
        val customers = app.customerRepository
        suspend fun names(query: String?, onlyDebtors: Boolean = false) = customers.searchCustomers(query, onlyDebtors).map { it.name }
        assertEquals(listOf("Samira Khelifi"), names("samira"))
        assertEquals(listOf("Yacine Mansouri"), names("yacine"))
        // The two online searches filled the cache; from here searches run on it alone.
        env.backend.stop()
        // Offline matching ignores case and also searches phone and email.
        assertEquals(listOf("Yacine Mansouri"), names("MANSOURI"))
        assertEquals(listOf("Samira Khelifi"), names("0550"))
        assertEquals(listOf("Samira Khelifi"), names("@example"))
        assertEquals(listOf("Samira Khelifi", "Yacine Mansouri"), names(null))
        // Only Samira is a debtor in the cached data.
        assertEquals(listOf("Samira Khelifi"), names(null, onlyDebtors = true))
        assertEquals(emptyList(), names("yacine", onlyDebtors = true))
    }

    @Test
    fun `an offline customer search with an empty cache fails`() = runBlocking {
        env.backend.stop()
        // With no server and nothing cached, the search fails with IOException.
        assertFailsWith<IOException> { app.customerRepository.searchCustomers("sam") }
        // Keeps the test returning Unit, as JUnit requires, instead of the exception.
        Unit
    }

    @Test
    fun `a new customer has a detail and an order history, and a credit payment answers the new balance`() = runBlocking {
        env.signIn()
        val customers = app.customerRepository
        val created = customers.createCustomer("Nadia Brahimi", "0770 12 34 56", null, null)
        assertEquals("Nadia Brahimi", customers.getCustomer(created.odooId).name)
        val order = sale(session(), customerId = created.odooId)
        app.syncEngine.syncAll()
        assertEquals(listOf(orderDao.getById(order.localId)!!.odooId), customers.getCustomerOrders(created.odooId).map { it.odooId })
        // Paying 250 on customer 20's credit answers the new balance, 1000.
        assertEquals(1000.0, customers.registerCreditPayment(20, 250.0, 1, "Acompte", 1))
        assertEquals(listOf(250.0), customers.getCreditPayments(20).map { it.amount })
    }

    @Test
    fun `the receipt of a stored order has its lines, payments, totals and server reference`() = runBlocking {
        env.signIn()
        val order = sale(session())
        app.syncEngine.syncAll()
        val stored = orderDao.getById(order.localId)!!
        val ticket = TicketPrintData.fromLocal(
            stored, app.database.orderLineDao().getByOrder(order.localId), app.database.paymentDao().getByOrder(order.localId),
        )
        // Titled by sequence number, 1 for the session's first sale.
        assertEquals("Ticket #1", ticket.title)
        // Sorted because line order is not asserted; each Amoxicilline lot is its own ticket line.
        assertEquals(listOf("Amoxicilline", "Amoxicilline", "Paracétamol"), ticket.lines.map { it.productName }.sorted())
        assertEquals(listOf("Carte bancaire", "Espèces"), ticket.payments.map { it.label }.sorted())
        assertEquals(order.total to order.taxTotal, ticket.total to ticket.taxTotal)
        assertEquals(stored.posReference, ticket.posReference)
        // The reference came from the server during sync.
        assertTrue(ticket.posReference!!.isNotBlank())
    }
}
