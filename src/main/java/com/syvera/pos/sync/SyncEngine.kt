package com.syvera.pos.sync

import com.syvera.pos.data.local.PosDatabase
import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.ApiEnvelope
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.CreateSupplierRequest
import com.syvera.pos.data.remote.dto.LotDto
import com.syvera.pos.data.remote.dto.LotResponse
import com.syvera.pos.data.remote.dto.LotsResponse
import com.syvera.pos.data.remote.dto.OrderSyncRequest
import com.syvera.pos.data.remote.dto.OrderSyncResponseData
import com.syvera.pos.data.remote.dto.ProductDto
import com.syvera.pos.data.remote.dto.ProductUpsertRequest
import com.syvera.pos.data.remote.dto.ProductsResponse
import com.syvera.pos.data.remote.dto.PurchaseOrderDto
import com.syvera.pos.data.remote.dto.PurchaseOrderLineDto
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.ReceivePurchaseOrderLineRequest
import com.syvera.pos.data.remote.dto.ReceivePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.ReceiveStockRequest
import com.syvera.pos.data.remote.dto.SupplierDto
import com.syvera.pos.data.remote.dto.UpdateLotRequest
import com.syvera.pos.data.remote.dto.UpdatePurchaseOrderRequest
import com.syvera.pos.data.repository.adoptServerIds
import com.syvera.pos.settings.AppPreferences
import java.io.IOException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/**
 * Drains sync_queue for the current server profile, oldest first: the order queue, then the
 * catalog and purchase queue. Each row is marked IN_PROGRESS, then SYNCED, or FAILED with
 * "CODE: message" in lastError. A FAILED row is sent again on the next run unless its code is
 * permanent or it holds a conflict; a retry (status PENDING) makes it due again. A network error
 * ends the run, leaving the rest for later.
 */
class SyncEngine(
    private val db: PosDatabase,
    private val api: OdooApiService,
    private val appPreferences: AppPreferences,
    private val json: Json,
    private val refreshStock: suspend (List<Long>) -> Unit,
) {
    private val queue = db.syncQueueDao()
    private val mutex = Mutex()
    private val _progress = MutableStateFlow(SyncProgress())
    val progress: StateFlow<SyncProgress> = _progress.asStateFlow()

    /** The server answered with an error; [serverCopy] is its current copy on a conflict. */
    private class SyncFailure(val code: String, message: String, val serverCopy: String? = null) : Exception(message)

    suspend fun syncAll(): SyncProgress = mutex.withLock { drain(withOrders = true) }

    suspend fun syncCatalog(): SyncProgress = mutex.withLock { drain(withOrders = false) }

    private suspend fun drain(withOrders: Boolean): SyncProgress {
        val tried = mutableSetOf<Long>()
        var processed = 0
        var failed = 0
        suspend fun due(): List<SyncQueueEntity> {
            val candidates = appPreferences.currentProfileKeyCandidates()
            val rows = (if (withOrders) queue.getPendingOrderedFifo(candidates) else emptyList()) +
                queue.getPendingProductsOrderedFifo(candidates)
            return rows.filter { it.id !in tried && isDue(it) }
        }
        _progress.value = SyncProgress(SyncPhase.SYNCING, 0, due().size)
        while (true) {
            val pending = due()
            // Rows are read again after each one, since a success may re-key or rewrite later rows.
            val row = pending.firstOrNull() ?: break
            tried += row.id
            _progress.value = SyncProgress(SyncPhase.SYNCING, processed, processed + pending.size, row.operationType.name)
            // A row runs to its end even when the run is cancelled, so none is left IN_PROGRESS.
            val outcome = withContext(NonCancellable) { process(row) }
            processed++
            if (outcome != false) failed++
            if (outcome == true) {
                _progress.value = SyncProgress(SyncPhase.FAILED, processed, processed + pending.size - 1, "NETWORK_ERROR")
                return _progress.value
            }
        }
        _progress.value = SyncProgress(SyncPhase.DONE, processed, processed, "$failed failed")
        return _progress.value
    }

    private fun isDue(row: SyncQueueEntity): Boolean =
        row.status == SyncQueueStatus.PENDING ||
            (row.conflictData == null && row.lastError?.substringBefore(':') !in PERMANENT_ERROR_CODES)

    /** Sends one row; null when it failed on the server or here, true when the network is down, false when synced. */
    private suspend fun process(row: SyncQueueEntity): Boolean? {
        queue.markAttempt(row.id, SyncQueueStatus.IN_PROGRESS, null)
        val done = row.copy(attemptCount = row.attemptCount + 1, lastError = null, conflictData = null)
        return try {
            val after = send(row) ?: return false.also { queue.update(done.copy(status = SyncQueueStatus.PENDING)) }
            queue.update(done.copy(status = SyncQueueStatus.SYNCED))
            after()
            false
        } catch (e: SyncFailure) {
            fail(row, done, e.code, e.message, e.serverCopy)
            null
        } catch (e: Exception) {
            // Any other error is local to this row: the row fails with its message and the run goes on.
            val network = e is IOException || e is HttpException || e is SerializationException
            fail(row, done, if (network) "NETWORK_ERROR" else "LOCAL_ERROR", e.message, null)
            if (network) true else null
        }
    }

    private suspend fun fail(row: SyncQueueEntity, done: SyncQueueEntity, code: String, message: String?, serverCopy: String?) {
        queue.update(done.copy(status = SyncQueueStatus.FAILED, lastError = "$code: ${message.orEmpty()}", conflictData = serverCopy))
        if (row.operationType != SyncOperationType.CREATE_ORDER) return
        db.orderDao().updateSyncResult(row.correlationId, SyncState.ERROR, null, "$code: ${message.orEmpty()}")
        if (code in STALE_SESSION_ERROR_CODES) {
            db.orderDao().getById(row.correlationId)?.let { db.sessionDao().markClosed(it.sessionLocalId, System.currentTimeMillis()) }
        }
    }

    private suspend fun <T> ApiEnvelope<T>.orFail(serializer: KSerializer<T>): T {
        if (success && data != null) return data
        val serverCopy = data?.let { json.encodeToString(serializer, it) }
        throw SyncFailure(error?.code ?: "UNKNOWN_ERROR", error?.message ?: "", serverCopy)
    }

    private inline fun <reified T> payload(row: SyncQueueEntity): T = json.decodeFromString<T>(row.payloadJson)

    /**
     * Sends the row and applies the server's answer locally. Returns what runs once the row is
     * SYNCED, or null when the row has to wait for an earlier one.
     */
    private suspend fun send(row: SyncQueueEntity): (suspend () -> Unit)? {
        val id = row.correlationId.substringBefore(':').toLongOrNull() ?: 0L
        val nothing: suspend () -> Unit = {}
        when (row.operationType) {
            SyncOperationType.CREATE_ORDER -> {
                val orderDao = db.orderDao()
                val order = orderDao.getById(row.correlationId) ?: throw SyncFailure("ORDER_NOT_FOUND", row.correlationId)
                var request = payload<OrderSyncRequest>(row)
                if (request.session_id <= 0) {
                    request = request.copy(session_id = db.sessionDao().getById(order.sessionLocalId)?.odooSessionId ?: -1)
                }
                orderDao.updateSyncResult(order.localId, SyncState.SYNCING, null, null)
                val result = api.syncOrder(request).orFail(OrderSyncResponseData.serializer())
                orderDao.updateSyncResult(order.localId, SyncState.SYNCED, result.id, null, result.pos_reference)
            }
            SyncOperationType.CREATE_PRODUCT -> {
                val dto = api.createProduct(payload<ProductUpsertRequest>(row)).orFail(ProductDto.serializer())
                remapProduct(id, dto)
            }
            SyncOperationType.UPDATE_PRODUCT -> {
                val dto = api.updateProduct(id, payload<ProductUpsertRequest>(row)).orFail(ProductDto.serializer())
                db.productDao().clearPendingSync(id, dto.write_date)
            }
            SyncOperationType.DELETE_PRODUCT ->
                db.productDao().clearPendingSync(id, api.deleteProduct(id).orFail(ProductDto.serializer()).write_date)
            SyncOperationType.RESTORE_PRODUCT ->
                db.productDao().clearPendingSync(id, api.restoreProduct(id).orFail(ProductDto.serializer()).write_date)
            SyncOperationType.RECEIVE_STOCK -> {
                val dto = api.receiveStock(id, payload<ReceiveStockRequest>(row)).orFail(ProductDto.serializer())
                return { takeServerStock(id, dto) }
            }
            SyncOperationType.UPDATE_LOT -> {
                val lotId = row.correlationId.substringAfter(':').toLong()
                val response = api.updateLot(id, lotId, payload<UpdateLotRequest>(row)).orFail(LotResponse.serializer())
                db.lotDao().upsertAll(listOf(response.lot.toLotEntity(id)))
                return { takeServerStock(id) }
            }
            SyncOperationType.CREATE_SUPPLIER -> {
                val dto = api.createSupplier(payload<CreateSupplierRequest>(row)).orFail(SupplierDto.serializer())
                db.supplierDao().remapId(id, dto.id)
                db.purchaseOrderDao().remapPartnerId(id, dto.id)
                // Queued purchase orders still name the supplier by its temporary id.
                queue.getPendingProductsOrderedFifo(appPreferences.currentProfileKeyCandidates()).forEach { other ->
                    val patched = when (other.operationType) {
                        SyncOperationType.CREATE_PURCHASE_ORDER -> payload<CreatePurchaseOrderRequest>(other)
                            .takeIf { it.partner_id == id }?.let { json.encodeToString(CreatePurchaseOrderRequest.serializer(), it.copy(partner_id = dto.id)) }
                        SyncOperationType.UPDATE_PURCHASE_ORDER -> payload<UpdatePurchaseOrderRequest>(other)
                            .takeIf { it.partner_id == id }?.let { json.encodeToString(UpdatePurchaseOrderRequest.serializer(), it.copy(partner_id = dto.id)) }
                        else -> null
                    }
                    if (patched != null) queue.update(other.copy(payloadJson = patched))
                }
            }
            SyncOperationType.CREATE_PURCHASE_ORDER -> {
                val dto = api.createPurchase(payload<CreatePurchaseOrderRequest>(row)).orFail(PurchaseOrderDto.serializer())
                adoptServerIds(db.purchaseOrderDao(), db.purchaseOrderLineDao(), id, dto)
            }
            SyncOperationType.UPDATE_PURCHASE_ORDER ->
                applyPurchase(api.updatePurchase(id, payload<UpdatePurchaseOrderRequest>(row)).orFail(PurchaseOrderDto.serializer()))
            SyncOperationType.RECEIVE_PURCHASE_ORDER -> {
                val order = db.purchaseOrderDao().getByClientUuid(row.correlationId)
                    ?: throw SyncFailure("PURCHASE_NOT_FOUND", row.correlationId)
                // An order not yet created on the server waits for its CREATE_PURCHASE_ORDER row.
                if (order.odooId <= 0) return null
                val request = ReceivePurchaseOrderRequest(payload<QueuedReceivePurchaseOrderRequest>(row).lines.map {
                    val line = db.purchaseOrderLineDao().getByLocalId(it.local_line_id)
                    ReceivePurchaseOrderLineRequest(
                        purchase_line_id = line?.serverLineId ?: return null,
                        quantity = it.quantity, lot_name = it.lot_name, expiration_date = it.expiration_date,
                        price_unit = it.price_unit, sale_price = it.sale_price,
                    )
                })
                val dto = api.receivePurchase(order.odooId, request).orFail(PurchaseOrderDto.serializer())
                applyPurchase(dto)
                return { refreshStock(dto.lines.map { it.product_id }.distinct()) }
            }
        }
        return nothing
    }

    /** A product created here gets the server's id, with its order lines, lots, blocked flag and later rows. */
    private suspend fun remapProduct(localId: Long, dto: ProductDto) {
        db.productDao().remapId(localId, dto.id, dto.write_date)
        db.orderLineDao().remapProductId(localId, dto.id)
        val lots = db.lotDao().getForProduct(localId)
        db.lotDao().clearForProduct(localId)
        db.lotDao().upsertAll(lots.map { it.copy(productId = dto.id) })
        appPreferences.updateBlockedProductIds { ids -> if (localId in ids) ids - localId + dto.id else ids }
        queue.getPendingProductsOrderedFifo(appPreferences.currentProfileKeyCandidates())
            .filter { it.correlationId.substringBefore(':') == localId.toString() }
            .forEach { queue.update(it.copy(correlationId = dto.id.toString() + it.correlationId.removePrefix(localId.toString()))) }
    }

    /**
     * The local quantity and lots, new ones under a temporary negative id, give way to the server's
     * after the product's last waiting stock row is sent. A receipt's answer is already the server's
     * product; after a lot edit it is read.
     */
    private suspend fun takeServerStock(id: Long, product: ProductDto? = null) {
        if (queue.hasPendingStockForProduct(id.toString())) return
        val dto = product ?: api.products(productIds = id.toString()).orFail(ProductsResponse.serializer()).products.singleOrNull() ?: return
        db.productDao().getById(id)?.let {
            db.productDao().upsert(it.copy(qtyAvailable = dto.qty_available, serverWriteDate = dto.write_date))
        }
        val lots = api.productLots(id).orFail(LotsResponse.serializer()).lots
        db.lotDao().clearForProduct(id)
        db.lotDao().upsertAll(lots.map { it.toLotEntity(id) })
    }

    /** The server's copy of a purchase order replaces the local order state and lines. */
    private suspend fun applyPurchase(dto: PurchaseOrderDto) {
        db.purchaseOrderDao().updateFromServer(dto.id, dto.name.orEmpty(), dto.state, dto.amount_total, dto.received)
        db.purchaseOrderLineDao().deleteForOrder(dto.id)
        db.purchaseOrderLineDao().insertAll(dto.lines.map { it.toPurchaseOrderLineEntity(dto.id) })
    }
}

// ── Error classification ──────────────────────────────────────────────────────

/** Error codes the backend may return that are treated as permanent failures */
private val PERMANENT_ERROR_CODES = setOf(
    "MISSING_CLIENT_UUID",
    "MISSING_SESSION_ID",
    "SESSION_NOT_FOUND",
    "SESSION_CLOSED",
    "PRODUCT_UNAVAILABLE",
    "EMPTY_ORDER",
    "PAYMENT_METHOD_NOT_FOUND",
    "MISSING_CONFIG_ID",
    "CONFIG_NOT_FOUND",
    "LOT_REQUIRED",
    "MISSING_NAME",
    "CATEGORY_NOT_FOUND",
    "PRODUCT_NOT_FOUND",
    "DUPLICATE_REFERENCE",
    "INVALID_QUANTITY",
    "MISSING_LOT",
    "NO_WAREHOUSE",
    "NO_SUPPLIER_LOCATION",
    "NO_ADJUSTMENT_LOCATION",
    "LOT_NOT_FOUND",
    "INVALID_LOT_NAME",
    "DUPLICATE_LOT_NAME",
    "PURCHASE_NOT_FOUND",
    "MISSING_PARTNER_ID",
    "PARTNER_NOT_FOUND",
    "NO_PENDING_RECEIPT",
    "PURCHASE_NOT_EDITABLE",
    "VALIDATION_ERROR",
)

/** Session-level error codes that signal the local session is stale */
private val STALE_SESSION_ERROR_CODES = setOf(
    "SESSION_CLOSED",
    "SESSION_NOT_FOUND",
)

// ── DTO → entity mapping helpers ─────────────────────────────────────────────

private fun LotDto.toLotEntity(productId: Long) = LotEntity(
    productId, id, name,
    available_quantity, expiration_date, lot_state,
)

/**
 * Local id 0 is fixed on every mapped line; only orderId comes from the caller.
 */
private fun PurchaseOrderLineDto.toPurchaseOrderLineEntity(orderId: Long) = PurchaseOrderLineEntity(
    0, orderId, id, product_id,
    product_name, quantity, qty_received,
    price_unit, sale_price,
    lot_name, expiration_date,
)
