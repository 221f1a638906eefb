/*
 * Room row in the lots table for one lot of one product.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity

/**
 * Composite key: one row per productId and lotId pair.
 */
@Entity(
    tableName = "lots",
    primaryKeys = ["productId", "lotId"],
)
data class LotEntity(
    val productId: Long,
    val lotId: Long,
    val name: String,
    val availableQuantity: Double,
    val expirationDate: String?,
    val lotState: String?,
)
