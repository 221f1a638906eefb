/*
 * Converts purchase orders between their three shapes: Room entities become domain models, and
 * server DTOs become entities. An order entity holds no lines, so callers load the line entities
 * separately and pass them in. When an order comes from a DTO, it is marked as synced, and its
 * creation time is taken from the order date.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.remote.dto.PurchaseOrderDto
import com.syvera.pos.data.remote.dto.PurchaseOrderLineDto
import com.syvera.pos.domain.model.PurchaseOrder
import com.syvera.pos.domain.model.PurchaseOrderLine

import java.time.LocalDateTime
import java.time.ZoneOffset

/**
 * The lines are mapped in the order given, and the result keeps that order.
 */
internal fun PurchaseOrderEntity.toDomain(lines: List<PurchaseOrderLineEntity>) = PurchaseOrder(
    odooId = odooId,
    clientUuid = clientUuid,
    name = name,
    state = state,
    partnerId = partnerId,
    partnerName = partnerName,
    dateOrder = dateOrder,
    amountTotal = amountTotal,
    received = received,
    pendingSync = pendingSync,
    receivePending = receivePending,
    updatePending = updatePending,
    lines = lines.map { it.toDomain() },
)

private fun PurchaseOrderLineEntity.toDomain() = PurchaseOrderLine(
    localId = localId,
    serverLineId = serverLineId,
    productId = productId,
    productName = productName,
    quantity = quantity,
    qtyReceived = qtyReceived,
    priceUnit = priceUnit,
    salePrice = salePrice,
    lotName = lotName,
    expirationDate = expirationDate,
)

/** Parses the order date as UTC; falls back to the current time when it is missing or unparsable. */
private fun parseOdooDateOrderMillis(dateOrder: String?): Long {
    // The return inside runCatching leaves the whole function because runCatching is inline. A
    // parse exception is caught instead and falls through to the current time.
    if (dateOrder != null) {
        runCatching {
            // ISO_LOCAL_DATE_TIME needs a 'T' separator and no offset. A value with a space
            // separator throws and falls back to now.
            return LocalDateTime.parse(dateOrder).toInstant(ZoneOffset.UTC).toEpochMilli()
        }
    }
    return System.currentTimeMillis()
}

/**
 * A null client_uuid, name or date_order is stored as an empty string. createdAt still reads the
 * raw date_order, so a null there gives the current time.
 */
internal fun PurchaseOrderDto.toEntity() = PurchaseOrderEntity(
    odooId = id,
    clientUuid = client_uuid ?: "",
    name = name ?: "",
    state = state,
    partnerId = partner_id,
    partnerName = partner_name,
    dateOrder = date_order ?: "",
    amountTotal = amount_total,
    received = received,
    pendingSync = false,
    createdAt = parseOdooDateOrderMillis(date_order),
)

/**
 * orderId is the local key of the parent row. The DTO's own id is kept separately as serverLineId.
 */
internal fun PurchaseOrderLineDto.toEntity(orderId: Long) = PurchaseOrderLineEntity(
    purchaseOrderId = orderId,
    serverLineId = id,
    productId = product_id,
    productName = product_name,
    quantity = quantity,
    qtyReceived = qty_received,
    priceUnit = price_unit,
    salePrice = sale_price,
    lotName = lot_name,
    expirationDate = expiration_date,
)
