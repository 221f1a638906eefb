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
import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.data.local.entity.SupplierSource
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncQueueType
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.CreateLotRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderLineRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.CreateSupplierRequest
import com.syvera.pos.data.remote.dto.PurchaseOrderDto
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderLine
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.SupplierDto
import com.syvera.pos.data.remote.dto.UpdateQuantityRequest
import com.syvera.pos.data.remote.dto.UpdateReceiptLineRequest
import com.syvera.pos.data.remote.dto.UpdateReceiptRequest
import com.syvera.pos.domain.model.PurchaseOrder
import com.syvera.pos.domain.model.Supplier
import com.syvera.pos.settings.AppPreferences
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PurchaseRepository(
    private val db: PosDatabase,
    private val api: OdooApiService,
    private val purchaseOrderDao: PurchaseOrderDao,
    private val purchaseOrderLineDao: PurchaseOrderLineDao,
    private val supplierDao: SupplierDao,
    private val syncQueueDao: SyncQueueDao,
    private val json: Json,
    private val appPreferences: AppPreferences,
) {
    fun observePurchases(): Flow<List<PurchaseOrder>> =
        purchaseOrderDao.observeAll().map { list -> list.map { it.toDomain(db) } }

    fun observeSuppliers(): Flow<List<Supplier>> =
        supplierDao.observeAll().map { list -> list.map { it.toDomain() } }

    suspend fun refreshSuppliers() {
        // A failed request yields null and keeps the cached suppliers. An empty but successful
        // reply still replaces the whole cached list.
        val remote = runCatching { api.suppliers().data?.suppliers.orEmpty() }.getOrNull()
        if (remote != null) {
            db.useWriterConnection { supplierDao.replaceSuppliers(remote.map(SupplierDto::toEntity)) }
        } else if (supplierDao.getAll().isEmpty()) {
            error("Impossible de charger les fournisseurs")
        }
    }

    suspend fun createSupplier(name: String, phone: String?, email: String?): Supplier {
        // A negative id marks the supplier as local only and cannot collide with positive server
        // ids. Uniqueness relies on nanoTime differing between calls.
        val localId = -System.nanoTime()
        val now = System.currentTimeMillis()
        val payload = CreateSupplierRequest(name, phone, email)
        // The supplier row and its queue entry are written in one immediate transaction, so one is
        // never stored without the other.
        db.useWriterConnection {
            it.immediateTransaction {
                supplierDao.upsertAll(
                    listOf(
                        SupplierEntity(
                            localId = localId,
                            odooId = null,
                            clientUuid = null,
                            name = name,
                            phone = payload.phone.orEmpty(),
                            email = payload.email.orEmpty(),
                            source = SupplierSource.LOCAL_ONLY,
                            updatedAt = now,
                        ),
                    ),
                )
                syncQueueDao.enqueue(
                    SyncQueueEntity(
                        type = SyncQueueType.CREATE_SUPPLIER,
                        referenceId = localId,
                        payloadJson = json.encodeToString(payload),
                        createdAt = now,
                    ),
                )
            }
        }
        return Supplier(localId = localId, name = name)
    }

    suspend fun refreshPurchases() {
        val remote = api.purchases().data?.purchases.orEmpty()
        db.useWriterConnection {
            val localPurchases = purchaseOrderDao.getAll()
            // Local orders (odooId ≤ 0) that the server now returns with the same clientUuid are
            // removed together with their lines. The server copy is then inserted, so the order is
            // not listed twice.
            localPurchases
                .filter { it.odooId <= 0 && it.clientUuid != null }
                .forEach { entity ->
                    val replacement = remote.firstOrNull { dto -> dto.clientUuid == entity.clientUuid }
                    if (replacement != null) {
                        purchaseOrderLineDao.deleteForOrder(entity.localId)
                        purchaseOrderDao.delete(entity)
                    }
                }
            // Every server order is upserted after the duplicates are removed. Local orders with
            // no server match are kept.
            remote.forEach { upsertFromServer(it) }
        }
    }

    suspend fun updateReceivedLots(
        order: PurchaseOrder,
        lines: List<Triple<Long, String, String?>>,
    ) {
        // Lots can be edited only after the server has confirmed the reception and while no
        // reception is waiting to sync.
        require(order.received && !order.receivePending) {
            "Cette commande n'est pas encore réceptionnée sur le serveur"
        }
        require(order.odooId > 0) { "Cette commande n'est pas encore synchronisée" }

        // Requested lines that are unknown locally, or that have no server line id yet, are
        // skipped silently. A blank lot name is sent as null.
        val payloadLines = lines.mapNotNull { (localLineId, lotName, expirationDate) ->
            val line = purchaseOrderLineDao.getByLocalId(localLineId) ?: return@mapNotNull null
            val serverLineId = line.serverLineId ?: return@mapNotNull null
            UpdateReceiptLineRequest(
                lineId = serverLineId,
                lotName = lotName.trim().ifBlank { null },
                expirationDate = expirationDate?.ifBlank { null },
            )
        }

        val response = api.updateReceipt(
            id = order.odooId,
            request = UpdateReceiptRequest(lines = payloadLines),
        )
        val data = response.data
        // A reply counts as failed if success is false or data is missing. Nothing local is
        // changed in that case.
        if (!response.success || data == null) {
            error(response.error?.message ?: "Échec de la mise à jour")
        }

        // The stored order and all its lines are rebuilt from the server reply, so local lot edits
        // are always overwritten by the server's values.
        db.useWriterConnection {
            purchaseOrderDao.upsert(data.toEntity())
            purchaseOrderLineDao.deleteForOrder(data.id)
            purchaseOrderLineDao.insertAll(
                data.lines.map { dto ->
                    PurchaseOrderLineEntity(
                        localId = 0,
                        purchaseOrderId = data.id,
                        serverLineId = dto.id,
                        productId = dto.productId,
                        productName = dto.productName,
                        quantity = dto.quantity,
                        qtyReceived = dto.qtyReceived,
                        priceUnit = dto.priceUnit,
                        lotName = dto.lotName,
                        expirationDate = dto.expirationDate,
                    )
                },
            )
        }
    }

    private suspend fun upsertFromServer(dto: PurchaseOrderDto) {
        purchaseOrderDao.upsert(dto.toEntity())
        val lines = dto.lines.map { it.toEntity(dto.id) }
        // The lines are deleted before inserting so lines the server removed do not remain.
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
        // Same negative-id scheme as suppliers: the order and its lines stay keyed by this
        // temporary id until the server copy replaces them through clientUuid.
        val tempOrderId = -System.nanoTime()
        val clientUuid = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()

        val orderEntity = PurchaseOrderEntity(
            localId = tempOrderId,
            clientUuid = clientUuid,
            serverName = null,
            state = "draft",
            partnerId = partnerId,
            partnerName = partnerName,
            dateOrder = "",
            amountTotal = lines.sumOf { (it.priceUnit ?: 0.0) * it.quantity },
            received = false,
            createdAt = now,
            queuedOffline = true,
            receivePending = false,
            orderPending = false,
        )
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
                lotName = null,
                expirationDate = null,
            )
        }
        val payload = CreatePurchaseOrderRequest(
            clientUuid = clientUuid,
            supplierId = partnerId,
            lines = lines.map {
                CreatePurchaseOrderLineRequest(
                    productId = it.productId,
                    quantity = it.quantity,
                    priceUnit = it.priceUnit,
                    salePrice = it.salePrice,
                )
            },
        )

        // The order, its lines and the create entry are committed together. A failure leaves none
        // of them stored.
        db.useWriterConnection {
            it.immediateTransaction {
                purchaseOrderDao.upsert(orderEntity)
                purchaseOrderLineDao.insertAll(lineEntities)
                syncQueueDao.enqueue(
                    SyncQueueEntity(
                        type = SyncQueueType.CREATE_PURCHASE_ORDER,
                        referenceId = tempOrderId,
                        payloadJson = json.encodeToString(payload),
                        createdAt = now,
                    ),
                )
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
                lotName = null,
                expirationDate = null,
            )
        }
        val newTotal = lines.sumOf { (it.priceUnit ?: 0.0) * it.quantity }
        val lineRequests = lines.map {
            CreatePurchaseOrderLineRequest(
                productId = it.productId,
                quantity = it.quantity,
                priceUnit = it.priceUnit,
                salePrice = it.salePrice,
            )
        }

        db.useWriterConnection {
            it.immediateTransaction {
                val payload = CreatePurchaseOrderRequest(
                    clientUuid = order.clientUuid,
                    supplierId = partnerId,
                    lines = lineRequests,
                )
                // The existing lines are replaced entirely. New lines get serverLineId null and
                // qtyReceived 0.0, which is valid only because received orders are rejected above.
                purchaseOrderLineDao.deleteForOrder(order.odooId)
                purchaseOrderLineDao.insertAll(lineEntities)

                // An id of zero or less means the order exists only locally and its
                // CREATE_PURCHASE_ORDER entry has not yet been sent. That entry is replaced with
                // the edited lines, so the server receives one create with the final content.
                if (order.odooId <= 0) {
                    purchaseOrderDao.upsert(
                        purchaseOrderDao.getByLocalId(order.odooId)?.copy(
                            partnerId = partnerId,
                            partnerName = partnerName,
                            amountTotal = newTotal,
                        ) ?: error("Commande introuvable"),
                    )
                    // The old create entry is deleted before the new one is enqueued, so at most
                    // one create entry exists per temporary id.
                    syncQueueDao.deleteByTypeAndReference(
                        SyncQueueType.CREATE_PURCHASE_ORDER,
                        order.odooId,
                    )
                    syncQueueDao.enqueue(
                        SyncQueueEntity(
                            type = SyncQueueType.CREATE_PURCHASE_ORDER,
                            referenceId = order.odooId,
                            payloadJson = json.encodeToString(payload),
                            createdAt = System.currentTimeMillis(),
                        ),
                    )
                } else {
                    val current = purchaseOrderDao.getByLocalId(order.odooId) ?: error("Commande introuvable")
                    purchaseOrderDao.upsert(
                        current.copy(
                            partnerId = partnerId,
                            partnerName = partnerName,
                            amountTotal = newTotal,
                            orderPending = !appPreferences.useOfflineSync && !order.received,
                        ),
                    )
                    if (appPreferences.useOfflineSync) {
                        // Any earlier queued update for this order is dropped, so only the latest
                        // edit is sent.
                        syncQueueDao.deleteByTypeAndReference(
                            SyncQueueType.UPDATE_PURCHASE_ORDER,
                            order.odooId,
                        )
                        syncQueueDao.enqueue(
                            SyncQueueEntity(
                                type = SyncQueueType.UPDATE_PURCHASE_ORDER,
                                referenceId = order.odooId,
                                payloadJson = json.encodeToString(payload),
                                createdAt = System.currentTimeMillis(),
                            ),
                        )
                    }
                }
            }
        }
    }

    /** Reception = UPDATE_QUANTITY on existing product + CREATE_LOT with purchase cost. */
    suspend fun receivePurchaseOrder(order: PurchaseOrder, lines: List<ReceiveLine>) {
        // canReceive is checked before anything is written, so a second reception cannot be queued
        // while one is pending.
        require(order.canReceive) { "Cette commande a déjà été réceptionnée ou a une réception en cours" }
        require(lines.isNotEmpty()) { "Aucune ligne à réceptionner" }
        val now = System.currentTimeMillis()

        val existingLines = purchaseOrderLineDao.getForOrder(order.odooId)
        val payload = QueuedReceivePurchaseOrderRequest(
            lines = lines.map { r ->
                QueuedReceivePurchaseOrderLine(
                    lineLocalId = r.localId,
                    quantity = r.quantity, // delta ajouté sur cette réception
                    lotName = r.lotName.ifBlank { null },
                    expirationDate = r.expirationDate,
                    priceUnit = r.priceUnit,
                    salePrice = r.salePrice,
                )
            },
        )

        // Each existing line records the quantity received now, capped to what is still open. A
        // line missing from the request defaults to its whole remainder. Example: quantity 10 with
        // 4 already received leaves 6 remaining; a request of 8 becomes 6, a request of −2 becomes
        // 0, and no request becomes 6.
        val receivedNowByLine = existingLines.associate { line ->
            val r = lines.find { it.localId == line.localId }
            val remaining = (line.quantity - line.qtyReceived).coerceAtLeast(0.0)
            line.localId to ((r?.quantity ?: remaining).coerceIn(0.0, remaining))
        }

        // Only lines named in the request are copied with new values; the others are returned
        // unchanged. So an order counts as fully received only if every line was covered now or
        // earlier.
        val updatedLines = existingLines.map { line ->
            val r = lines.find { it.localId == line.localId } ?: return@map line
            val added = receivedNowByLine[line.localId] ?: 0.0
            line.copy(
                qtyReceived = line.qtyReceived + added,
                priceUnit = r.priceUnit ?: line.priceUnit,
                salePrice = r.salePrice ?: line.salePrice,
                lotName = r.lotName,
                expirationDate = r.expirationDate ?: line.expirationDate,
            )
        }
        // This is computed on the updated copies before the write, so it already includes this
        // reception. With 10 ordered and 4 + 6 received, the order counts as received.
        val fullyReceived = updatedLines.all { it.qtyReceived >= it.quantity }
        db.useWriterConnection {
            it.immediateTransaction {
                updatedLines.forEach { purchaseOrderLineDao.update(it) }

                // The order is read again inside the transaction so the copy keeps any flags
                // written since the caller loaded the order.
                val freshOrder = purchaseOrderDao.getByOdooId(order.odooId) ?: error("Commande introuvable")
                // The order row is marked received and receivePending only when offline sync is
                // on. The line updates and the stock and lot queue entries are written in both
                // modes.
                if (appPreferences.useOfflineSync) {
                    purchaseOrderDao.update(
                        freshOrder.copy(
                            received = fullyReceived,
                            receivePending = true,
                        ),
                    )
                    syncQueueDao.enqueue(
                        SyncQueueEntity(
                            type = SyncQueueType.RECEIVE_PURCHASE_ORDER,
                            referenceId = order.odooId,
                            payloadJson = json.encodeToString(payload),
                            createdAt = now,
                        ),
                    )
                }

                lines.forEach { r ->
                    val line = updatedLines.find { it.localId == r.localId } ?: return@forEach
                    // A positive productId on the stored line takes precedence; otherwise the
                    // product id from the request is sent.
                    val serverProductId = line.productId.takeIf { it > 0 } ?: r.productId
                    // The capped amount from receivedNowByLine takes precedence; the raw request
                    // quantity is used only for a line id that is not on this order.
                    val delta = receivedNowByLine[r.localId] ?: r.quantity
                    syncQueueDao.enqueue(
                        SyncQueueEntity(
                            type = SyncQueueType.UPDATE_QUANTITY_PRODUCT,
                            referenceId = r.localId,
                            payloadJson = json.encodeToString(
                                UpdateQuantityRequest(
                                    productId = serverProductId,
                                    quantityDelta = delta,
                                    setPurchasePrice = (r.priceUnit ?: 0.0) > 0.0,
                                    newPurchasePrice = r.priceUnit,
                                    setSalePrice = r.salePrice != null,
                                    newSalePrice = r.salePrice,
                                ),
                            ),
                            createdAt = now,
                        ),
                    )
                    // A lot entry is queued only for a non-blank lot name, with the same capped
                    // delta as the quantity update.
                    if (!r.lotName.isNullOrBlank()) {
                        syncQueueDao.enqueue(
                            SyncQueueEntity(
                                type = SyncQueueType.CREATE_LOT,
                                referenceId = r.localId,
                                payloadJson = json.encodeToString(
                                    CreateLotRequest(
                                        productId = serverProductId,
                                        lotNumber = r.lotName,
                                        expirationDate = r.expirationDate,
                                        quantity = delta,
                                        purchasePrice = r.priceUnit,
                                    ),
                                ),
                                createdAt = now,
                            ),
                        )
                    }
                }
            }
        }
    }

    suspend fun retryPurchaseSync(entry: SyncQueueEntity) {
        // Clearing the error and resetting the status to PENDING puts the entry back in the sync
        // queue.
        syncQueueDao.update(entry.copy(lastError = null, status = SyncQueueStatus.PENDING))
    }

    /**
     * Abandon a failed purchase sync entry and roll back truly local-only changes.
     *
     * - CREATE_SUPPLIER (negative id): removes supplier + queue entry (never on server)
     * - CREATE_PURCHASE_ORDER: removes draft + lines + queue (never on server)
     * - RECEIVE_PURCHASE_ORDER: reverts optimistic reception on the order
     * - UPDATE_QUANTITY_PRODUCT / CREATE_LOT: deletes the queue entry only
     */
    suspend fun discardPurchaseSync(entry: SyncQueueEntity) {
        db.useWriterConnection {
            it.immediateTransaction {
                when (entry.type) {
                    SyncQueueType.CREATE_SUPPLIER -> {
                        supplierDao.getByLocalIds(listOf(entry.referenceId))
                            .firstOrNull()
                            ?.let { supplier -> supplierDao.delete(supplier) }
                    }

                    SyncQueueType.CREATE_PURCHASE_ORDER -> {
                        val order = purchaseOrderDao.getByLocalId(entry.referenceId)
                        // Only a draft that still has a local id is deleted. An order already
                        // matched on the server is left as is, and only the queue row is dropped.
                        if (order != null && order.odooId <= 0) {
                            purchaseOrderLineDao.deleteForOrder(order.localId)
                            purchaseOrderDao.delete(order)
                        }
                    }

                    SyncQueueType.RECEIVE_PURCHASE_ORDER -> {
                        // This rolls back the receivePending and received flags set during an
                        // offline reception. Line quantities are not reverted here.
                        purchaseOrderDao.revertReceptionOptimisticUpdate(entry.referenceId)
                    }

                    else -> {
                        // Server already has the order/supplier; only drop the broken queue row
                    }
                }
                // The queue row is deleted in the same transaction as the rollback, so a failed
                // rollback keeps the entry for another attempt.
                syncQueueDao.delete(entry)
            }
        }
    }
}
