/*
 * Defines the Room row holding a supplier's name, keyed by odooId, which Room does not generate.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "suppliers")
data class SupplierEntity(
    @PrimaryKey val odooId: Long,
    val name: String
)
