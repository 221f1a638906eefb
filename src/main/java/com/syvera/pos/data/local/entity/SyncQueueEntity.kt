package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One queued server operation. id 0 lets SQLite assign the key on insert; correlationId ties the
 * entry to the local row it concerns and serverKey to the server profile it is sent to.
 */
@Entity(tableName = "sync_queue")
data class SyncQueueEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val operationType: SyncOperationType,
    val payloadJson: String,
    val createdAt: Long,
    val attemptCount: Int = 0,
    val lastError: String? = null,
    val status: SyncQueueStatus,
    val priority: Int = 0,
    val correlationId: String,
    val serverKey: String,
    val conflictData: String? = null
)
