/*
 * Room table of order lines, each tied to a parent order row through orderLocalId, so deleting
 * that order also deletes its lines via the cascading foreign key.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "order_lines",
    indices = [Index("orderLocalId"), Index("productOdooId")],
    foreignKeys = [ForeignKey(
        entity = OrderEntity::class,
        parentColumns = ["localId"],
        childColumns = ["orderLocalId"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * localId defaults to 0 so Room generates the key on insert, and lotName defaults to null when no
 * lot is given.
 */
data class OrderLineEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0L,
    val orderLocalId: String,
    val productOdooId: Long,
    val productName: String,
    val qty: Double,
    val unitPrice: Double,
    val discount: Double,
    val taxIds: String,
    val taxAmount: Double,
    val subtotal: Double,
    val total: Double,
    val lotName: String? = null
)
