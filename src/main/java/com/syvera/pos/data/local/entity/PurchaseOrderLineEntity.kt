/*
 * Defines the Room row for one purchase order line, with its product, quantities, prices and lot
 * data.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room generates localId when the row is inserted with 0; serverLineId and expirationDate default
 * to null.
 */
@Entity(tableName = "purchase_order_lines")
data class PurchaseOrderLineEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0L,
    val purchaseOrderId: Long,
    val serverLineId: Long? = null,
    val productId: Long,
    val productName: String,
    val quantity: Double,
    val qtyReceived: Double = 0.0,
    val priceUnit: Double,
    val salePrice: Double,
    val lotName: String = "",
    val expirationDate: String? = null
)
