/*
 * Keeps purchase orders and suppliers in the local Room database and exchanges them with the Odoo
 * API. Observers read DAO flows mapped to domain models, and the refresh methods fetch server
 * lists and rewrite the cache on the writer connection. Creating suppliers or orders, editing and
 * receiving them, write local rows immediately with temporary negative ids and a sync-queue
 * payload, in one transaction per call. updateReceivedLots is the one edit that calls the server
 * first and writes locally only after a successful reply. Retry and discard act on the queued
 * entries.
 */
package com.syvera.pos.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import com.syvera.pos.data.local.PosDatabase
import com.syvera.pos.data.local.dao.PurchaseOrderDao
import com.syvera.pos.data.local.dao.PurchaseOrderLineDao
import com.syvera.pos.data.local.dao.SupplierDao
import com.syvera.pos.data.local.dao.SyncQueueDao
import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderLineRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.CreateSupplierRequest
import com.syvera.pos.data.remote.dto.PurchaseOrderDto
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderLine
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.UpdateReceiptLineRequest
import com.syvera.pos.data.remote.dto.UpdateReceiptRequest
import com.syvera.pos.domain.model.PurchaseOrder
import com.syvera.pos.domain.model.Supplier
import com.syvera.pos.settings.AppPreferences
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json

/**
 * Most dependencies are internal rather than private because the transaction helpers receive the
 * repository itself and reach its DAOs, JSON and preferences through it.
 */
class PurchaseRepository(
    internal val db: PosDatabase,
    private val api: OdooApiService,
    internal val purchaseOrderDao: PurchaseOrderDao,
    internal val purchaseOrderLineDao: PurchaseOrderLineDao,
    internal val supplierDao: SupplierDao,
    internal val syncQueueDao: SyncQueueDao,
    internal val json: Json,
    internal val appPreferences: AppPreferences,
) {
    /**
     * The repository is passed to the mapping flow together with the DAO stream, so mapping can
     * use its dependencies.
     */
    fun observePurchases(): Flow<List<PurchaseOrder>> =
        PurchaseOrdersMapFlow(purchaseOrderDao.observeAll(), this)

    fun observeSuppliers(): Flow<List<Supplier>> =
        SupplierMapFlow(supplierDao.observeAll())

    suspend fun refreshSuppliers() {
        // A failed request or a reply without data yields null and keeps the cached suppliers. An
        // empty but successful reply still replaces the whole cached list.
        val remote = runCatching { api.suppliers().data?.suppliers }.getOrNull()
        if (remote != null) {
            db.useWriterConnection { it.refreshSuppliersTransaction(this, remote) }
        } else if (supplierDao.getAll().isEmpty()) {
            error("Impossible de charger les fournisseurs")
        }
    }

    suspend fun createSupplier(name: String, phone: String?, email: String?): Supplier {
        // Negative ids mark records not yet known to the server, which uses positive ids; for
        // example a nanoTime of 123456789 gives -123456789.
        val localId = -System.nanoTime()
        val now = System.currentTimeMillis()
        val payload = CreateSupplierRequest(name, phone, email)
        db.useWriterConnection {
            it.immediateTransaction { createSupplierTransaction(this@PurchaseRepository, localId, name, payload, now) }
        }
        // Phone and email go only into the queued request; the returned model carries the
        // temporary id and the name.
        return Supplier(odooId = localId, name = name)
    }

    suspend fun refreshPurchases() {
        // Unlike refreshSuppliers there is no fallback: a reply without data throws its converted
        // error and a request exception propagates, leaving the cache untouched.
        val remote = api.purchases().let { it.data ?: throw it.toException() }.purchases
        db.useWriterConnection { it.refreshPurchasesTransaction(this, remote) }
    }

    /**
     * Each triple holds a local line id, a lot name and an optional expiration date. The order
     * must be received, have no pending reception and have a positive server id.
     */
    suspend fun updateReceivedLots(
        order: PurchaseOrder,
        lines: List<Triple<Long, String, String?>>,
    ) {
        require(order.received && !order.receivePending) {
            "Cette commande n'est pas encore réceptionnée sur le serveur"
        }
        require(order.odooId > 0) { "Cette commande n'est pas encore synchronisée" }

        // Lines whose local row is missing or has no server line id are dropped silently, so the
        // request may be sent with fewer lines or none.
        val payloadLines = lines.mapNotNull { (localLineId, lotName, expirationDate) ->
            val line = purchaseOrderLineDao.getByLocalId(localLineId) ?: return@mapNotNull null
            val serverLineId = line.serverLineId ?: return@mapNotNull null
            UpdateReceiptLineRequest(
                purchase_line_id = serverLineId,
                lot_name = lotName.trim().ifBlank { null },
                expiration_date = expirationDate?.ifBlank { null },
            )
        }

        val response = api.updateReceipt(
            orderId = order.odooId,
            request = UpdateReceiptRequest(lines = payloadLines),
        )
        val data = response.data
        // Both a failure flag and a missing body count as failure; the server message is used when
        // present.
        if (!response.success || data == null) {
            error(response.error?.message ?: "Échec de la mise à jour")
        }

        // Local rows change only after the server confirms, using the data it returned.
        db.useWriterConnection { updateReceivedLotsTransaction(it, data) }
    }

    /**
     * Server lines fully replace the order's local lines: every existing line for that id is
     * deleted before the mapped lines are inserted.
     */
    internal suspend fun upsertFromServer(dto: PurchaseOrderDto) {
        purchaseOrderDao.upsert(dto.toEntity())
        val lines = dto.lines.map { it.toEntity(dto.id) }
        purchaseOrderLineDao.deleteForOrder(dto.id)
        purchaseOrderLineDao.insertAll(lines)
    }

    /** Saves the new order locally and queues it as CREATE_PURCHASE_ORDER for sync. */
    suspend fun createPurchaseOrder(
        partnerId: Long,
        partnerName: String,
        lines: List<NewPurchaseLine>,
    ) {
        require(lines.isNotEmpty()) { "La commande doit contenir au moins une ligne" }
        // The temporary order id is negative, like local supplier ids. The client UUID is stored
        // on both the entity and the request, so the same value names this order locally and in
        // the queued payload.
        val tempOrderId = -System.nanoTime()
        val clientUuid = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()

        val orderEntity = PurchaseOrderEntity(
            odooId = tempOrderId,
            clientUuid = clientUuid,
            name = "",
            state = "draft",
            partnerId = partnerId,
            partnerName = partnerName,
            dateOrder = "",
            amountTotal = lines.sumOf { (it.priceUnit ?: 0.0) * it.quantity },
            received = false,
            createdAt = now,
            pendingSync = true,
            receivePending = false,
            updatePending = false,
        )
        // New lines start unreceived, with no server line id and an empty lot name.
        val lineEntities = lines.map { line ->
            PurchaseOrderLineEntity(
                localId = 0,
                purchaseOrderId = tempOrderId,
                serverLineId = null,
                productId = line.productId,
                productName = line.productName,
                quantity = line.quantity,
                qtyReceived = 0.0,
                priceUnit = line.priceUnit ?: 0.0,
                salePrice = line.salePrice ?: 0.0,
                lotName = "",
                expirationDate = null,
            )
        }
        // Unlike the entities, the request keeps null prices as null instead of 0.0.
        val payload = CreatePurchaseOrderRequest(
            client_uuid = clientUuid,
            partner_id = partnerId,
            lines = lines.map {
                CreatePurchaseOrderLineRequest(
                    product_id = it.productId,
                    quantity = it.quantity,
                    price_unit = it.priceUnit,
                    sale_price = it.salePrice,
                )
            },
        )

        // One immediate transaction writes the order, its lines and the queue entry together, so
        // none of them exists without the others.
        db.useWriterConnection {
            it.immediateTransaction {
                createPurchaseOrderTransaction(this@PurchaseRepository, orderEntity, lineEntities, payload, now, tempOrderId)
            }
        }
    }

    /**
     * Edit a purchase order that has not been received yet.
     * Blocked after reception or while a receive sync is in flight.
     */
    suspend fun updatePurchaseOrder(
        order: PurchaseOrder,
        partnerId: Long,
        partnerName: String,
        lines: List<NewPurchaseLine>,
    ) {
        require(lines.isNotEmpty()) { "La commande doit contenir au moins une ligne" }
        require(!order.received) { "Cette commande a déjà été reçue et ne peut plus être modifiée" }
        require(!order.receivePending) { "Une réception est déjà en cours de synchronisation pour cette commande" }

        // The replacement lines are keyed to the order's current id, which is still negative for
        // an unsynced order, and they lose any server line ids and received quantities.
        val lineEntities = lines.map { line ->
            PurchaseOrderLineEntity(
                localId = 0,
                purchaseOrderId = order.odooId,
                serverLineId = null,
                productId = line.productId,
                productName = line.productName,
                quantity = line.quantity,
                qtyReceived = 0.0,
                priceUnit = line.priceUnit ?: 0.0,
                salePrice = line.salePrice ?: 0.0,
                lotName = "",
                expirationDate = null,
            )
        }
        // Same total rule as creation: null prices add 0.
        val newTotal = lines.sumOf { (it.priceUnit ?: 0.0) * it.quantity }
        val lineRequests = lines.map {
            CreatePurchaseOrderLineRequest(
                product_id = it.productId,
                quantity = it.quantity,
                price_unit = it.priceUnit,
                sale_price = it.salePrice,
            )
        }

        db.useWriterConnection {
            it.immediateTransaction {
                updatePurchaseOrderTransaction(order, partnerId, partnerName, newTotal, lineEntities, lineRequests)
            }
        }
    }

    /** Reception = stock and lots raised locally + one RECEIVE_PURCHASE_ORDER entry for sync. */
    suspend fun receivePurchaseOrder(order: PurchaseOrder, lines: List<ReceiveLine>) {
        require(order.canReceive) { "Cette commande a déjà été réceptionnée ou a une réception en cours" }
        require(lines.isNotEmpty()) { "Aucune ligne à réceptionner" }
        val now = System.currentTimeMillis()

        // Every existing line gets an amount to receive now, clamped to [0, remaining]. Lines
        // absent from the request default to their whole remainder. With quantity 10 and 4
        // received, remaining is 6: a request of 8 gives 6, -1 gives 0, and no request gives 6.
        val existingLines = purchaseOrderLineDao.getForOrder(order.odooId)
        val receivedNowByLine = existingLines.associate { line ->
            val requested = lines.find { it.localId == line.localId }
            val remaining = (line.quantity - line.qtyReceived).coerceAtLeast(0.0)
            line.localId to ((requested?.quantity ?: remaining).coerceIn(0.0, remaining))
        }

        // Each payload quantity is the clamped delta; the raw requested quantity is used only when
        // the local id is not a line of this order.
        val payload = QueuedReceivePurchaseOrderRequest(
            lines = lines.map { requested ->
                QueuedReceivePurchaseOrderLine(
                    local_line_id = requested.localId,
                    quantity = receivedNowByLine[requested.localId] ?: requested.quantity, // delta ajouté sur cette réception
                    lot_name = requested.lotName.ifBlank { null },
                    expiration_date = requested.expirationDate,
                    price_unit = requested.priceUnit,
                    sale_price = requested.salePrice,
                )
            },
        )

        // Unrequested lines stay unchanged even though the map holds their remainder. Null prices
        // and expiration keep the old values, but the lot name is always overwritten, even with a
        // blank one.
        val updatedLines = existingLines.map { line ->
            val requested = lines.find { it.localId == line.localId } ?: return@map line
            val added = receivedNowByLine[line.localId] ?: 0.0
            line.copy(
                qtyReceived = line.qtyReceived + added,
                priceUnit = requested.priceUnit ?: line.priceUnit,
                salePrice = requested.salePrice ?: line.salePrice,
                lotName = requested.lotName,
                expirationDate = requested.expirationDate ?: line.expirationDate,
            )
        }
        // Every line counts, including untouched ones: a line of 5 with nothing received keeps the
        // order only partly received.
        val fullyReceived = updatedLines.all { it.qtyReceived >= it.quantity }
        db.useWriterConnection {
            // The transaction object is built with all computed values and then invoked with the
            // writer connection.
            ReceivePurchaseOrderTransaction(this, updatedLines, order, fullyReceived, payload, now, lines, receivedNowByLine)(it)
        }
    }

    suspend fun retryPurchaseSync(entry: SyncQueueEntity) {
        // Only the error and status are reset; the entry goes back to PENDING with its payload
        // unchanged.
        syncQueueDao.update(entry.copy(lastError = null, status = SyncQueueStatus.PENDING))
    }

    /**
     * Abandon a failed purchase sync entry and roll back truly local-only changes.
     *
     * - CREATE_SUPPLIER (negative id): removes supplier + queue entry (never on server)
     * - CREATE_PURCHASE_ORDER: removes draft + lines + queue (never on server)
     * - RECEIVE_PURCHASE_ORDER: reverts optimistic reception on the order
     */
    suspend fun discardPurchaseSync(entry: SyncQueueEntity) {
        db.useWriterConnection {
            it.immediateTransaction {
                // The rollback and removal of the queue entry run in one immediate transaction.
                discardPurchaseSyncTransaction(this@PurchaseRepository, entry)
            }
        }
    }
}
