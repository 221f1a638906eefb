/*
 * Room table of payments recorded against an order; the cascading foreign key on orderLocalId
 * removes them when their order row is deleted.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "payments",
    indices = [Index("orderLocalId")],
    foreignKeys = [ForeignKey(
        entity = OrderEntity::class,
        parentColumns = ["localId"],
        childColumns = ["orderLocalId"],
        onDelete = ForeignKey.CASCADE
    )]
)
/**
 * Each payment carries its own syncState, separate from its order, and a localId of 0 lets Room
 * generate the key.
 */
data class PaymentEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0L,
    val orderLocalId: String,
    val amount: Double,
    val methodCode: String,
    val odooPaymentMethodId: Long,
    val createdAt: Long,
    val syncState: SyncState
)
