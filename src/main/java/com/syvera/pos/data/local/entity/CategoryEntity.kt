/*
 * Room row in the categories table, keyed by odooId; parentId is nullable.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val odooId: Long,
    val name: String,
    val parentId: Long?
)
