package com.syvera.pos.data.local

import androidx.room.TypeConverter

import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.SyncOperationType
import com.syvera.pos.data.local.entity.SyncQueueStatus
import com.syvera.pos.data.local.entity.SyncState

/**
 * Enums are stored as their constant names, the same text the DAO queries use as literals
 * ('PENDING', 'CREATE_ORDER', ...); renaming a constant changes what the queries match.
 */
class Converters {
    @TypeConverter fun fromSyncOperationType(value: SyncOperationType): String = value.name
    /**
     * valueOf throws IllegalArgumentException for a stored name that matches no constant. Any read
     * of such a row fails instead of skipping it.
     */
    @TypeConverter fun toSyncOperationType(value: String): SyncOperationType = SyncOperationType.valueOf(value)
    @TypeConverter fun fromSyncQueueStatus(value: SyncQueueStatus): String = value.name
    @TypeConverter fun toSyncQueueStatus(value: String): SyncQueueStatus = SyncQueueStatus.valueOf(value)
    @TypeConverter fun fromSyncState(value: SyncState): String = value.name
    @TypeConverter fun toSyncState(value: String): SyncState = SyncState.valueOf(value)
    @TypeConverter fun fromOrderState(value: OrderState): String = value.name
    @TypeConverter fun toOrderState(value: String): OrderState = OrderState.valueOf(value)
}
