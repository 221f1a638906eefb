/*
 * Exercises the Room database of an AppContainer built after tempHome: reopening and schema
 * checks, one-transaction writes whose delete cascades, queue queries, observed flows and
 * rollback. The sql helper opens the database file under the directory that tempHome returns over
 * plain JDBC, outside Room, to alter its metadata or schema between two starts.
 */
package com.syvera.pos

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderLineEntity
import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.PaymentEntity
import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.SessionEntity
import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState
import java.io.File
import java.sql.DriverManager
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test

class DatabaseTest {
    /**
     * Its local id s1 matches the sessionLocalId of every order built by order(); the last field
     * is the server key the queue tests reuse.
     */
    private val session = SessionEntity("s1", null, 1, "opened", 1_000, "srv|db")
    /**
     * Fixed values, so two calls with the same id are equal and a read-back can be compared with
     * assertEquals.
     */
    private fun order(localId: String) = OrderEntity(
        localId = localId, sequenceNumber = 1, sessionLocalId = "s1", createdAt = 2_000, userId = 4,
        total = 12.0, taxTotal = 2.0, state = OrderState.PAID, syncState = SyncState.PENDING,
    )

    /**
     * Runs one raw SQL update through the SQLite JDBC driver, then closes the connection with use
     * so the next AppContainer start sees the change.
     */
    private fun sql(home: File, update: String) =
        DriverManager.getConnection("jdbc:sqlite:${File(home, ".syvera-pos/syvera_pos.db").path}").use {
            it.createStatement().executeUpdate(update)
        }

    @Test
    fun `a later start opens the database of an earlier run and refuses one whose schema does not match`() = runBlocking {
        val home = tempHome()
        // Each AppContainer() is a new start; the row written by one is read by the next, so it
        // lives in the file.
        AppContainer().database.sessionDao().upsert(session)
        assertEquals(session, AppContainer().database.sessionDao().getById("s1"))

        // A wrong identity hash in Room's metadata table must make the next start throw instead of
        // opening the file.
        sql(home, "UPDATE room_master_table SET identity_hash = 'tampered'")
        assertFailsWith<IllegalStateException> { AppContainer() }
        // Writing back the hash the current schema expects lets the next start succeed, which
        // shows the failure came from the hash alone.
        sql(home, "UPDATE room_master_table SET identity_hash = 'b5e3310d85f18cf7c83df32ebb012590'")
        AppContainer()
        // An extra column leaves the hash valid, yet the start must still fail because the table
        // no longer matches.
        sql(home, "ALTER TABLE suppliers ADD COLUMN note TEXT")
        assertFailsWith<IllegalStateException> { AppContainer() }
        // runBlocking returns its last value; ending with Unit keeps the test returning void,
        // which JUnit requires.
        Unit
    }

    @Test
    fun `an order written in one transaction is read back and deleting it removes its lines and payments`() = runBlocking {
        tempHome()
        val db = AppContainer().database
        db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                db.orderDao().insert(order("o1"))
                db.orderLineDao().insertAll(listOf(
                    OrderLineEntity(orderLocalId = "o1", productOdooId = 7, productName = "Aspirin", qty = 2.0, unitPrice = 5.0,
                        discount = 0.0, taxIds = "1", taxAmount = 2.0, subtotal = 10.0, total = 12.0, lotName = "L1"),
                ))
                db.paymentDao().insertAll(listOf(PaymentEntity(orderLocalId = "o1", amount = 12.0, methodCode = "cash",
                    odooPaymentMethodId = 3, createdAt = 2_000, syncState = SyncState.PENDING)))
            }
        }
        assertEquals(order("o1"), db.orderDao().getById("o1"))
        assertEquals(listOf("Aspirin" to "L1"), db.orderLineDao().getByOrder("o1").map { it.productName to it.lotName })
        assertEquals(listOf(12.0), db.paymentDao().getByOrder("o1").map { it.amount })

        // Only the order is deleted; the next checks show its lines and payments gone with it.
        db.orderDao().deleteById("o1")
        assertTrue(db.orderLineDao().getAll().isEmpty())
        assertTrue(db.paymentDao().getByOrder("o1").isEmpty())
    }

    @Test
    fun `queued entries come back through the pending queries that filter on their stored enum text`() = runBlocking {
        tempHome()
        val db = AppContainer().database
        db.sessionDao().upsert(session)
        db.orderDao().insert(order("o1"))
        val queue = db.syncQueueDao()
        // Copies below change only the type, correlation id or server key, to vary what each query
        // filters on.
        val orderEntry = SyncQueueEntity(operationType = SyncOperationType.CREATE_ORDER, payloadJson = "{}", createdAt = 3_000,
            status = SyncQueueStatus.PENDING, correlationId = "o1", serverKey = "srv|db")
        val orderId = queue.insert(orderEntry)
        val productId = queue.insert(orderEntry.copy(operationType = SyncOperationType.CREATE_PRODUCT, correlationId = "7"))
        // A product entry for another server key, which no query for srv|db may return.
        queue.insert(orderEntry.copy(operationType = SyncOperationType.CREATE_PRODUCT, serverKey = "other|db"))

        // Only the CREATE_ORDER entry comes back, equal in every field once its generated id is
        // set.
        assertEquals(listOf(orderEntry.copy(id = orderId)), queue.getPendingOrderedFifo(listOf("srv|db")))
        assertEquals(listOf(productId), queue.getPendingProductsOrderedFifo(listOf("srv|db")).map { it.id })
        // Marking the entry SYNCED is enough to drop it from the pending product query.
        queue.markAttempt(productId, SyncQueueStatus.SYNCED, null)
        assertTrue(queue.getPendingProductsOrderedFifo(listOf("srv|db")).isEmpty())
    }

    @Test
    fun `an observed query emits again after a write`() = runBlocking {
        tempHome()
        val products = AppContainer().database.productDao()
        // An unlimited channel lets the collector send every emission without suspending.
        val seen = Channel<List<String>>(Channel.UNLIMITED)
        val observer = launch { products.observeActiveProducts().collect { list -> seen.send(list.map { it.name }) } }
        // The timeout turns a missing emission into a failure rather than a hang.
        withTimeout(10_000) {
            assertEquals(emptyList(), seen.receive())
            products.upsert(ProductEntity(odooId = 7, name = "Aspirin", internalReference = "A7", barcode = "123", listPrice = 5.0,
                categoryId = null, taxIds = "", imageUrl = null, active = true, lastSyncAt = 0))
            assertEquals(listOf("Aspirin"), seen.receive())
        }
        // runBlocking waits for its children, so the endless collector must be cancelled.
        observer.cancel()
    }

    @Test
    fun `an immediate transaction sees its own writes and rolls them back when it throws`() = runBlocking {
        tempHome()
        val db = AppContainer().database
        assertFailsWith<IllegalStateException> {
            // The explicit Unit type is needed because the block ends in error, which returns
            // Nothing.
            db.useWriterConnection { transactor ->
                transactor.immediateTransaction<Unit> {
                    db.supplierDao().upsertAll(listOf(SupplierEntity(1, "Acme")))
                    // Inside the transaction the uncommitted row is already visible.
                    assertNotNull(db.supplierDao().getAll().singleOrNull())
                    error("fail after the write")
                }
            }
        }
        // The exception rolled the transaction back, so the supplier is gone.
        assertTrue(db.supplierDao().getAll().isEmpty())
    }
}
