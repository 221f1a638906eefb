/*
 * Room row in the orders table for one sale, keyed by the string localId rather than odooId.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The odooId, syncError, employee, customer and posReference fields default to null, so a row can
 * be built from the core sale values alone.
 */
@Entity(tableName = "orders")
data class OrderEntity(
    @PrimaryKey val localId: String,
    val odooId: Long? = null,
    val sequenceNumber: Int,
    val sessionLocalId: String,
    val createdAt: Long,
    val userId: Long,
    val total: Double,
    val taxTotal: Double,
    val state: OrderState,
    val syncState: SyncState,
    val syncError: String? = null,
    val employeeId: Long? = null,
    val employeeName: String? = null,
    val customerId: Long? = null,
    val customerName: String? = null,
    val posReference: String? = null,
)
