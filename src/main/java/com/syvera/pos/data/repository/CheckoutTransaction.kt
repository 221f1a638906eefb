package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderLineEntity
import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.PaymentEntity
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState
import com.syvera.pos.data.remote.dto.OrderLineDto
import com.syvera.pos.data.remote.dto.OrderSyncRequest
import com.syvera.pos.data.remote.dto.PaymentDto
import com.syvera.pos.domain.model.Cart
import java.time.Instant
import kotlinx.serialization.encodeToString

/** ISO-8601 instant in UTC of [epochMillis], e.g. 2025-01-15T09:00:00Z. */
internal fun isoInstant(epochMillis: Long): String = Instant.ofEpochMilli(epochMillis).toString()

internal suspend fun OrderRepository.checkoutTransaction(
    sessionLocalId: String,
    clientUuid: String,
    now: Long,
    userId: Long,
    cart: Cart,
    employeeId: Long?,
    employeeName: String?,
    customerId: Long?,
    customerName: String?,
    payments: List<CartPayment>,
    odooSessionId: Long?,
    toInvoice: Boolean
): OrderEntity {
    // Numéro de séquence suivant pour la session locale
    val maxSeq = orderDao.getMaxSequenceNumber(sessionLocalId)
    // If the session has no orders yet, the DAO must return 0 here so the first order gets
    // sequence 1; the next sequence comes from a separate read followed by an insert.
    val nextSeq = maxSeq + 1

    // 1. Persister la commande PAYÉE en local
    val order = OrderEntity(
        localId = clientUuid, odooId = null, sequenceNumber = nextSeq,
        sessionLocalId = sessionLocalId, createdAt = now, userId = userId,
        total = cart.total, taxTotal = cart.taxTotal,
        state = OrderState.PAID, syncState = SyncState.PENDING,
        employeeId = employeeId, employeeName = employeeName,
        customerId = customerId, customerName = customerName,
    )
    // The order row is inserted before its lines and payments, which refer to it only through
    // clientUuid.
    orderDao.insert(order)
    orderLineDao.insertAll(cart.lines.map {
        OrderLineEntity(
            orderLocalId = clientUuid,
            productOdooId = it.product.odooId,
            productName = it.product.name,
            qty = it.qty,
            unitPrice = it.unitPrice,
            discount = it.discount,
            taxIds = it.product.taxIds.joinToString(","),
            taxAmount = it.taxAmount,
            subtotal = it.subtotal,
            total = it.total,
            lotName = it.lotName
        )
    })
    // Every payment shares the single timestamp now, so each payment's createdAt equals the order's.
    paymentDao.insertAll(payments.map {
        PaymentEntity(
            orderLocalId = clientUuid, amount = it.amount,
            methodCode = it.methodCode,
            odooPaymentMethodId = it.odooPaymentMethodId,
            createdAt = now, syncState = SyncState.PENDING
        )
    })

    // 2. Enqueue la sync via OrderSyncRequest
    val payload = OrderSyncRequest(
        client_uuid = clientUuid,
        session_id = odooSessionId ?: -1L,
        date_order = isoInstant(now),
        lines = cart.lines.map {
            // Tax ids go to the remote side as a list, while the local line keeps them
            // comma-joined, e.g. [3, 7] becomes "3,7".
            OrderLineDto(
                it.product.odooId,
                it.qty,
                it.unitPrice,
                it.discount,
                it.product.taxIds,
                it.lotName
            )
        },
        payments = payments.map { PaymentDto(it.odooPaymentMethodId, it.amount) },
        employee_id = employeeId,
        partner_id = customerId,
        to_invoice = toInvoice
    )

    // The queue row stores the whole order as JSON, so later sync needs no join back to the local
    // tables; clientUuid ties the row to the order and doubles as client_uuid for the remote
    // side.
    syncQueueDao.insert(
        SyncQueueEntity(
            operationType = SyncOperationType.CREATE_ORDER,
            payloadJson = json.encodeToString(payload),
            createdAt = now, status = SyncQueueStatus.PENDING,
            correlationId = clientUuid, serverKey = appPreferences.currentProfileKey()
        )
    )
    // The returned entity is the one built before insert, so any database-generated fields are not
    // set on it.
    return order
}
