package com.syvera.pos.sync

import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.remote.dto.LotDto
import com.syvera.pos.data.remote.dto.PurchaseOrderLineDto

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
 * Local id 0 and the trailing 1 and null are fixed on every mapped line; only orderId comes from
 * the caller.
 */
private fun PurchaseOrderLineDto.toPurchaseOrderLineEntity(orderId: Long) = PurchaseOrderLineEntity(
    0, orderId, id, product_id,
    product_name, quantity, qty_received,
    price_unit, sale_price,
    lot_name, expiration_date, 1, null,
)
