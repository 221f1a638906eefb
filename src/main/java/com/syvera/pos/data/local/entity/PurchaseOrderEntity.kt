/*
 * Defines the Room row for a purchase order, holding partner, total and state, plus three boolean
 * pending flags.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A new row defaults to an unreceived draft with a zero total.
 */
@Entity(tableName = "purchase_orders")
data class PurchaseOrderEntity(
    // No autoGenerate: the id is assigned by the caller
    @PrimaryKey val odooId: Long,
    val clientUuid: String,
    val name: String = "",
    val state: String = "draft",
    val partnerId: Long,
    val partnerName: String,
    val dateOrder: String,
    val amountTotal: Double = 0.0,
    val received: Boolean = false,
    val createdAt: Long,
    val pendingSync: Boolean = false,
    val receivePending: Boolean = false,
    val updatePending: Boolean = false
)
