/*
 * Room DAO over sync_queue. It adds and updates entries, selects the pending work for each sync
 * pass, exposes lists and counts as Flows, and marks, cancels or deletes entries. Order entries
 * and catalog entries are selected separately. A CREATE_ORDER entry is reached through its order's
 * session. The ten catalog operation types are matched on the entry's own serverKey. That list of
 * ten types appears in three queries, and they must keep naming the same types for the pending
 * list, the observed queue and the failed count to agree.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.syvera.pos.data.local.entity.SyncQueueEntity
import com.syvera.pos.data.local.entity.SyncQueueStatus

import kotlinx.coroutines.flow.Flow

@Dao
interface SyncQueueDao {

    /**
     * Returns the row id SQLite assigned, which is the id that markAttempt and deleteById take.
     */
    @Insert
    suspend fun insert(entry: SyncQueueEntity): Long

    /**
     * Matches the stored row by its primary key id. An entry whose id is not stored changes
     * nothing.
     */
    @Update
    suspend fun update(entry: SyncQueueEntity)

    /**
     * An entry is picked only when its correlationId is an order's localId and that order's
     * session has a serverKey among the candidates. The inner joins drop entries whose order or
     * session row is missing. Higher priority goes first, then older createdAt: an entry with
     * priority 1 created at 5 comes before one with priority 0 created at 1. IN_PROGRESS entries
     * are skipped. An empty candidates list yields an empty IN list, which matches nothing.
     */
    @Query(
        """
        SELECT sq.* FROM sync_queue sq
        INNER JOIN orders o ON o.localId = sq.correlationId
        INNER JOIN sessions s ON s.localId = o.sessionLocalId
        WHERE sq.operationType = 'CREATE_ORDER' AND sq.status IN ('PENDING', 'FAILED')
          AND s.serverKey IN (:candidates)
        ORDER BY sq.priority DESC, sq.createdAt ASC
        """
    )
    suspend fun getPendingOrderedFifo(candidates: List<String>): List<SyncQueueEntity>

    /**
     * Same order as the order query. Here the filter is the entry's own serverKey, with no join.
     */
    @Query(
        """
        SELECT * FROM sync_queue
        WHERE operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT', 'DELETE_PRODUCT', 'RESTORE_PRODUCT', 'RECEIVE_STOCK', 'UPDATE_LOT', 'CREATE_PURCHASE_ORDER', 'RECEIVE_PURCHASE_ORDER', 'CREATE_SUPPLIER', 'UPDATE_PURCHASE_ORDER') AND status IN ('PENDING', 'FAILED')
          AND serverKey IN (:candidates)
        ORDER BY priority DESC, createdAt ASC
        """
    )
    suspend fun getPendingProductsOrderedFifo(candidates: List<String>): List<SyncQueueEntity>

    /**
     * Unlike the pending query, this one has no serverKey filter, so it lists the entries of every
     * profile, newest first.
     */
    @Query("SELECT * FROM sync_queue WHERE operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT', 'DELETE_PRODUCT', 'RESTORE_PRODUCT', 'RECEIVE_STOCK', 'UPDATE_LOT', 'CREATE_PURCHASE_ORDER', 'RECEIVE_PURCHASE_ORDER', 'CREATE_SUPPLIER', 'UPDATE_PURCHASE_ORDER') AND status IN ('PENDING', 'FAILED') ORDER BY createdAt DESC")
    fun observeProductQueue(): Flow<List<SyncQueueEntity>>

    /**
     * No status filter, so SYNCED and CANCELLED entries are returned as well.
     */
    @Query("SELECT * FROM sync_queue WHERE correlationId = :correlationId LIMIT 1")
    suspend fun getByCorrelationId(correlationId: String): SyncQueueEntity?

    @Query(
        """
        SELECT * FROM sync_queue
        WHERE correlationId = :correlationId
          AND operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT')
          AND status IN ('PENDING', 'FAILED')
        ORDER BY createdAt DESC LIMIT 1
        """
    )
    suspend fun getPendingProductUpsertEntry(correlationId: String): SyncQueueEntity?

    @Query(
        """
        SELECT * FROM sync_queue
        WHERE correlationId = :correlationId
          AND operationType = 'CREATE_PURCHASE_ORDER'
          AND status IN ('PENDING', 'FAILED')
        LIMIT 1
        """
    )
    suspend fun getPendingCreatePurchaseOrderEntry(correlationId: String): SyncQueueEntity?

    @Query(
        """
        SELECT * FROM sync_queue
        WHERE correlationId = :correlationId
          AND operationType = 'UPDATE_PURCHASE_ORDER'
          AND status IN ('PENDING', 'FAILED')
        LIMIT 1
        """
    )
    suspend fun getPendingUpdatePurchaseOrderEntry(correlationId: String): SyncQueueEntity?

    @Query(
        """
        SELECT COUNT(*) > 0 FROM sync_queue
        WHERE operationType IN ('RECEIVE_STOCK', 'UPDATE_LOT')
          AND status IN ('PENDING', 'FAILED', 'IN_PROGRESS')
          AND (correlationId = :productId OR correlationId LIKE :productId || ':%')
        """
    )
    /**
     * Matches entries keyed by the bare product id or by that id followed by a colon. For "12",
     * both "12" and "12:101" match, but "120" does not. IN_PROGRESS still counts as pending here.
     */
    suspend fun hasPendingStockForProduct(productId: String): Boolean

    @Query(
        """
        SELECT COUNT(*) FROM sync_queue
        WHERE operationType IN ('CREATE_PRODUCT', 'UPDATE_PRODUCT', 'DELETE_PRODUCT', 'RESTORE_PRODUCT', 'RECEIVE_STOCK', 'UPDATE_LOT', 'CREATE_PURCHASE_ORDER', 'RECEIVE_PURCHASE_ORDER', 'CREATE_SUPPLIER', 'UPDATE_PURCHASE_ORDER')
          AND status = 'FAILED' AND serverKey IN (:candidates)
        """
    )
    /**
     * Counts only FAILED entries, limited to the catalog types and the candidate keys.
     */
    suspend fun countFailedCatalogEntries(candidates: List<String>): Int

    /**
     * FAILED is left out here and counted separately by observeErrorCount. observeOutstandingCount
     * covers both.
     */
    @Query("SELECT COUNT(*) FROM sync_queue WHERE status IN ('PENDING', 'IN_PROGRESS')")
    fun observeWaitingCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM sync_queue WHERE status = 'FAILED'")
    fun observeErrorCount(): Flow<Int>

    @Query("SELECT * FROM sync_queue ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<SyncQueueEntity>>

    @Query("SELECT COUNT(*) FROM sync_queue WHERE status IN ('PENDING', 'FAILED', 'IN_PROGRESS')")
    fun observeOutstandingCount(): Flow<Int>

    /**
     * attemptCount goes up by one on every call, whatever the new status. lastError is
     * overwritten, so a null error clears the earlier message.
     */
    @Query("UPDATE sync_queue SET status = :status, attemptCount = attemptCount + 1, lastError = :error WHERE id = :id")
    suspend fun markAttempt(id: Long, status: SyncQueueStatus, error: String?)

    /**
     * Applies to every entry of that correlationId, in any status, SYNCED included.
     */
    @Query("UPDATE sync_queue SET status = 'CANCELLED' WHERE correlationId = :correlationId")
    suspend fun cancelByCorrelationId(correlationId: String)

    /**
     * Removes only SYNCED rows created strictly before the cutoff and returns how many were
     * deleted.
     */
    @Query("DELETE FROM sync_queue WHERE status = 'SYNCED' AND createdAt < :beforeMillis")
    suspend fun deleteSyncedOlderThan(beforeMillis: Long): Int

    @Query("DELETE FROM sync_queue WHERE correlationId = :correlationId")
    suspend fun deleteByCorrelationId(correlationId: String)

    @Query("DELETE FROM sync_queue WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * SYNCED and CANCELLED rows stay; only unfinished work is removed.
     */
    @Query("DELETE FROM sync_queue WHERE status IN ('PENDING', 'FAILED', 'IN_PROGRESS')")
    suspend fun deleteAllPendingOrFailed(): Int
}
