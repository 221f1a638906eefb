/*
 * Records and manages point-of-sale orders on top of the local Room database, syncing with the
 * Odoo server where needed. Checkout writes a new order in one immediate write transaction. Retry,
 * cancel, purge and delete calls keep each order row and its sync queue entry in step, matched by
 * the order's local id. The observe methods pass the DAO flows through unchanged.
 */
package com.syvera.pos.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import com.syvera.pos.data.local.PosDatabase
import com.syvera.pos.data.local.dao.OrderDao
import com.syvera.pos.data.local.dao.OrderLineDao
import com.syvera.pos.data.local.dao.OrderLineSummary
import com.syvera.pos.data.local.dao.PaymentDao
import com.syvera.pos.data.local.dao.SyncQueueDao
import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.domain.model.Cart
import com.syvera.pos.settings.AppPreferences
import com.syvera.pos.sync.SyncScheduler
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * The DAOs, Json and preferences are internal rather than private, so other code in the module can
 * reach them through this class.
 */
class OrderRepository(
    private val db: PosDatabase,
    internal val orderDao: OrderDao,
    internal val orderLineDao: OrderLineDao,
    internal val paymentDao: PaymentDao,
    internal val syncQueueDao: SyncQueueDao,
    internal val json: Json,
    private val api: OdooApiService,
    private val syncScheduler: SyncScheduler,
    internal val appPreferences: AppPreferences,
) {

    fun observeOrders(): Flow<List<OrderEntity>> = orderDao.observeAll()

    fun observeOrdersByDateRange(
        startMillis: Long,
        endMillis: Long,
        candidates: List<String>,
    ): Flow<List<OrderEntity>> =
        orderDao.observeByDateRange(startMillis, endMillis, candidates)

    fun observeOrderLineSummaries(): Flow<List<OrderLineSummary>> = orderLineDao.observeSummaries()

    fun observePendingOrErrored(): Flow<List<OrderEntity>> = orderDao.observePendingOrErrored()

    fun observePendingCount(): Flow<Int> = orderDao.observePendingCount()

    suspend fun checkoutCart(
        cart: Cart,
        sessionLocalId: String,
        odooSessionId: Long?,
        userId: Long,
        employeeId: Long?,
        employeeName: String?,
        payments: List<CartPayment>,
        customerId: Long? = null,
        customerName: String? = null,
        toInvoice: Boolean = false,
    ): OrderEntity {
        // The local id and timestamp are fixed before the transaction opens, so every row written
        // inside it shares the same values.
        val orderLocalId = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()

        // An immediate transaction takes SQLite's write lock at BEGIN, so another writer cannot
        // slip in between the reads and writes of a checkout.
        return db.useWriterConnection { transactor ->
            transactor.immediateTransaction {
                // Order header, lines, payments and the sync entry are written atomically
                checkoutTransaction(
                    sessionLocalId, orderLocalId, now, userId, cart, employeeId, employeeName,
                    customerId, customerName, payments, odooSessionId, toInvoice,
                )
            }
        }
    }

    suspend fun retrySync(localId: String) {
        // When no queue entry matches the id, neither the queue nor the order is changed.
        syncQueueDao.getByCorrelationId(localId)?.let { item ->
            syncQueueDao.update(item.copy(lastError = null, status = SyncQueueStatus.PENDING))
            // The order's sync state goes back to PENDING along with its queue entry, so it shows
            // as pending again.
            orderDao.updateSyncResult(localId, SyncState.PENDING, null, null)
        }
    }

    /**
     * Cancels an order.
     * Already-synced order → cancel it on the Odoo server, then mark it cancelled locally.
     * Pending / errored order → cancel its sync entry, then mark it cancelled locally.
     */
    suspend fun cancelOrder(order: OrderEntity) {
        val odooId = order.odooId
        if (odooId != null) {
            // Already synced to Odoo — must cancel on the server too
            val envelope = api.cancelOrder(odooId)
            // A failed server call throws before any local write, so the order keeps its previous
            // state.
            if (!envelope.success) {
                throw IllegalStateException(envelope.error?.message ?: "Échec de l'annulation côté serveur")
            }
            // Refresh stock for the products of the cancelled order
            val lines = orderLineDao.getByOrder(order.localId)
            // If two lines sell the same product, that product id is passed to the stock sync only
            // once.
            val productIds = lines.map { it.productOdooId }.distinct()
            syncScheduler.triggerStockSync(productIds)
        } else {
            // Never synced — discard pending sync entry
            syncQueueDao.cancelByCorrelationId(order.localId)
        }
        // Mark as cancelled
        orderDao.updateState(order.localId, OrderState.CANCELLED)
    }

    suspend fun purgeOldSyncedOrders(retentionDays: Long): Int {
        // One day is 86,400,000 ms, so retentionDays = 30 moves the cutoff back 2,592,000,000 ms
        // from now.
        val cutoff = System.currentTimeMillis() - retentionDays * 86_400_000L
        // Only deleted orders are counted in the result; queue rows removed on the next line are
        // not.
        val deleted = orderDao.deleteSyncedOlderThan(cutoff)
        syncQueueDao.deleteSyncedOlderThan(cutoff)
        return deleted
    }

    suspend fun deletePendingOrder(localId: String) {
        // The order row and its queue entry are deleted one after the other, outside a
        // transaction.
        orderDao.deleteById(localId)
        syncQueueDao.deleteByCorrelationId(localId)
    }

    suspend fun deleteAllPendingOrErrored() {
        // Both unsynced orders and their queue entries are removed, so neither is left without the
        // other; the catalog and purchase rows stay.
        orderDao.observePendingOrErrored().first().forEach { syncQueueDao.deleteByCorrelationId(it.localId) }
        // Queue entries are removed first, using a single snapshot of the pending or errored
        // orders taken from the flow's first emission.
        orderDao.deleteAllNotSynced()
    }

}
