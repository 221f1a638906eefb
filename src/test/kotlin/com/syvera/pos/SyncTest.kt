/*
 * Drives the sync engine end to end against the backend that TestEnv starts on a loopback port.
 * Each test signs in through the API, puts rows into the sync queue either directly or through
 * repositories, runs syncAll, and then reads the queue rows back by correlation id. The outcomes
 * checked are a row's status, the prefix of its lastError, its attemptCount, its conflictData and
 * the phase the run reports. They cover permanent server errors, conflicts, stale sessions, local
 * database errors, network failures, the periodic scheduler and the connectivity observer.
 */
package com.syvera.pos

import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState
import com.syvera.pos.data.remote.dto.CloseSessionRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.OpenSessionRequest
import com.syvera.pos.data.remote.dto.ProductDto
import com.syvera.pos.data.remote.dto.ProductUpsertRequest
import com.syvera.pos.data.repository.NewPurchaseLine
import com.syvera.pos.sync.SyncPhase
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test

class SyncTest {
    /**
     * JUnit 5 creates a new instance for each test method by default, so each test gets its own
     * temporary home, backend and container.
     */
    private val env = TestEnv()
    private val app = env.app
    private val queue = app.database.syncQueueDao()

    /**
     * Inserts a PENDING UPDATE_PRODUCT row directly, with the product id as correlation id so that
     * row() can find it. The payload is the request encoded with the container's Json, and the row
     * is tagged with currentProfileKey.
     */
    private suspend fun queueUpdate(productId: Long, request: ProductUpsertRequest) = queue.insert(
        SyncQueueEntity(
            operationType = SyncOperationType.UPDATE_PRODUCT,
            payloadJson = app.json.encodeToString(ProductUpsertRequest.serializer(), request),
            createdAt = System.currentTimeMillis(),
            status = SyncQueueStatus.PENDING,
            correlationId = productId.toString(),
            serverKey = app.appPreferences.currentProfileKey(),
        ),
    )

    /**
     * Throws a NullPointerException when no row has this correlation id.
     */
    private suspend fun row(correlationId: String) = queue.getByCorrelationId(correlationId)!!

    @Test
    fun `a permanent error stays FAILED with its code until a retry`() = runBlocking {
        env.signIn()
        queueUpdate(999, ProductUpsertRequest(name = "Inconnu"))
        app.syncEngine.syncAll()
        // The second run shows that a FAILED row is not picked up again, since attemptCount stays
        // at 1.
        app.syncEngine.syncAll()
        assertEquals(SyncQueueStatus.FAILED, row("999").status)
        assertTrue(row("999").lastError!!.startsWith("PRODUCT_NOT_FOUND"))
        assertEquals(1, row("999").attemptCount)

        // Setting the row back to PENDING is the retry, and the next run counts attempt 2.
        queue.update(row("999").copy(status = SyncQueueStatus.PENDING, lastError = null))
        app.syncEngine.syncAll()
        assertEquals(2, row("999").attemptCount)
    }

    @Test
    fun `a conflict keeps the server's copy in conflictData`() = runBlocking {
        env.signIn()
        // The stale expectedServerWriteDate makes the update a conflict. The server's copy in
        // conflictData still carries the old name, so the change was not applied.
        queueUpdate(10, ProductUpsertRequest(name = "Paracétamol 1g", expectedServerWriteDate = "2000-01-01T00:00:00.000"))
        app.syncEngine.syncAll()
        val failed = row("10")
        assertEquals(SyncQueueStatus.FAILED, failed.status)
        assertEquals("Paracétamol", app.json.decodeFromString(ProductDto.serializer(), failed.conflictData!!).name)
    }

    @Test
    fun `an order refused for a stale session closes the local session`() = runBlocking {
        env.signIn()
        // The server session is opened and closed at once, so the sale below refers to a session
        // the server already holds as closed.
        val serverSession = app.api.openSession(OpenSessionRequest(1)).data!!.session_id
        app.api.closeSession(serverSession, CloseSessionRequest(0.0))
        val order = env.cashSale(serverSession)
        app.syncEngine.syncAll()
        assertTrue(row(order.localId).lastError!!.startsWith("SESSION_CLOSED"))
        assertEquals(SyncState.ERROR, app.database.orderDao().getById(order.localId)!!.syncState)
        // The local session s1, created by cashSale, is also marked closed after the refusal.
        assertEquals("closed", app.database.sessionDao().getById("s1")!!.state)
    }

    @Test
    fun `a local error fails its row, which stays in the queue, and the run goes on`() = runBlocking {
        env.signIn()
        app.purchaseRepository.createPurchaseOrder(30, "Distripharm Nord", listOf(NewPurchaseLine(10, "P10", 5.0, null, null)))
        val local = app.database.purchaseOrderDao().observeAll().first().single()
        // The server holds the order already, and a copy of it stands here under the server's id.
        val server = app.api.createPurchase(app.json.decodeFromString(CreatePurchaseOrderRequest.serializer(), row("${local.odooId}").payloadJson)).data!!
        // The test stores the server's copy locally under the server id, with pendingSync off.
        // When the engine later writes that id, it collides with this row and produces the UNIQUE
        // failure asserted below.
        app.database.purchaseOrderDao().upsert(local.copy(odooId = server.id, pendingSync = false))
        queueUpdate(11, ProductUpsertRequest(name = "Crème hydratante 400 ml"))
        // The run still ends DONE and syncs product 11, even though the purchase row failed.
        assertEquals(SyncPhase.DONE, app.syncEngine.syncAll().phase)
        // The failed purchase row stays in the queue, and observeProductQueue still lists it.
        val failed = app.catalogRepository.observeProductQueue().first().single()
        assertEquals(SyncQueueStatus.FAILED to "${local.odooId}", failed.status to failed.correlationId)
        assertTrue(failed.lastError!!.contains("UNIQUE"))
        assertEquals(SyncQueueStatus.SYNCED, row("11").status)
    }

    @Test
    fun `a network error ends the run and leaves the later rows waiting`() = runBlocking {
        env.signIn()
        queueUpdate(10, ProductUpsertRequest(name = "A"))
        queueUpdate(11, ProductUpsertRequest(name = "B"))
        // With the backend stopped, the first row fails with NETWORK_ERROR and the run ends
        // FAILED. The second row is never attempted, so its attemptCount stays 0.
        env.backend.stop()
        assertEquals(SyncPhase.FAILED, app.syncEngine.syncAll().phase)
        assertTrue(row("10").lastError!!.startsWith("NETWORK_ERROR"))
        assertEquals(0, row("11").attemptCount)
    }

    @Test
    fun `the scheduler's periodic sync runs the engine at once`() = runBlocking {
        env.signIn()
        queueUpdate(11, ProductUpsertRequest(name = "Crème hydratante 400 ml"))
        // The interval is far longer than the 10-second poll below, so only an immediate first run
        // can sync row 11 in time.
        app.syncScheduler.schedulePeriodicSync(60)
        withTimeout(10_000) { while (row("11").status != SyncQueueStatus.SYNCED) delay(50) }
        // Reads the product back from the server, to confirm that the update reached it and not
        // only that the row was marked SYNCED.
        assertEquals("Crème hydratante 400 ml", app.api.products(productIds = "11").data!!.products.single().name)
    }

    @Test
    fun `the connectivity observer turns false when the backend stops`() = runBlocking {
        // No sign-in is needed here. The flow is true while the backend runs.
        assertTrue(app.connectivityObserver.isConnected().first())
        env.backend.stop()
        assertFalse(app.connectivityObserver.isConnected().first())
    }
}
