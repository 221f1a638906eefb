/*
 * Room table of payment methods keyed by the given odooId rather than a generated id; isCashCount
 * defaults to false.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "payment_methods")
data class PaymentMethodEntity(
    @PrimaryKey val odooId: Long,
    val name: String,
    val isCustomerCredit: Boolean,
    val isCashCount: Boolean = false
)
