/*
 * Stores a session row in Room, keyed by a string localId; odooSessionId and closedAt may be null.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sessions")
data class SessionEntity(
    @PrimaryKey val localId: String,
    val odooSessionId: Long?,
    val configId: Long,
    val state: String,
    val openedAt: Long,
    val serverKey: String = "",
    val closedAt: Long? = null
)
