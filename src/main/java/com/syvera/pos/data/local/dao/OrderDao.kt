package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderState
import com.syvera.pos.data.local.entity.SyncState

import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao {

    // --- Inserción / actualización ---

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(order: OrderEntity)

    /**
     * Update matches on the primary key; a row that does not exist is left untouched and nothing
     * is inserted.
     */
    @Update
    suspend fun update(order: OrderEntity)

    // --- Consultas singulares ---

    @Query("SELECT * FROM orders WHERE localId = :localId LIMIT 1")
    suspend fun getById(localId: String): OrderEntity?

    @Query("SELECT * FROM orders ORDER BY createdAt DESC")
    suspend fun getAll(): List<OrderEntity>

    // --- Consultas reactivas (Flow) ---

    @Query("SELECT * FROM orders ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<OrderEntity>>

    /**
     * Historial de pedidos en un rango de fechas (createdAt en epoch-millis) cuya sesión tiene un
     * serverKey entre [candidates]. Join de orders -> sessions para filtrar por ese serverKey.
     */
    @Query(
        """
        SELECT o.* FROM orders o
        INNER JOIN sessions s ON s.localId = o.sessionLocalId
        WHERE o.createdAt >= :startMillis AND o.createdAt < :endMillis AND s.serverKey IN (:candidates)
        ORDER BY o.createdAt DESC
        """
    )
    /**
     * An empty candidates list makes IN match nothing, so the flow emits empty lists. The end
     * bound is exclusive, so passing midnight to midnight never counts one order in two days.
     */
    fun observeByDateRange(startMillis: Long, endMillis: Long, candidates: List<String>): Flow<List<OrderEntity>>

    // --- Consultas por estado de sincronización ---

    @Query("SELECT * FROM orders WHERE syncState = :syncState ORDER BY createdAt ASC")
    suspend fun getBySyncState(syncState: SyncState): List<OrderEntity>

    // --- Pedidos aún sin sincronizar ---

    /**
     * Todos los pedidos todavía no sincronizados (PENDING, SYNCING o ERROR), en cualquier estado
     * de negocio.
     */
    @Query("SELECT * FROM orders WHERE syncState != :synced ORDER BY createdAt DESC")
    fun observePendingOrErrored(synced: SyncState = SyncState.SYNCED): Flow<List<OrderEntity>>

    /**
     * Counts the same orders that observePendingOrErrored returns, as long as SyncState has
     * exactly the four values PENDING, SYNCING, ERROR and SYNCED.
     */
    @Query("SELECT COUNT(*) FROM orders WHERE syncState IN ('PENDING', 'SYNCING', 'ERROR')")
    fun observePendingCount(): Flow<Int>

    // --- Numeración de tickets ---

    /** Mayor sequenceNumber de una sesión, o 0 si no tiene pedidos. */
    @Query("SELECT COALESCE(MAX(sequenceNumber), 0) FROM orders WHERE sessionLocalId = :sessionLocalId")
    suspend fun getMaxSequenceNumber(sessionLocalId: String): Int

    /** Pedidos PAID de una sesión, ordenados por sequenceNumber. */
    @Query("SELECT * FROM orders WHERE sessionLocalId = :sessionLocalId AND state = 'PAID' ORDER BY sequenceNumber ASC")
    suspend fun getPaidOrdersForSession(sessionLocalId: String): List<OrderEntity>

    // --- Actualizaciones puntuales (sin cargar la fila completa) ---

    @Query(
        "UPDATE orders SET syncState = :syncState, odooId = :odooId, syncError = :syncError " +
            "WHERE localId = :localId"
    )
    /**
     * Null for odooId or syncError writes SQL NULL, so it clears an earlier error instead of
     * keeping it.
     */
    suspend fun updateSyncResult(localId: String, syncState: SyncState, odooId: Long?, syncError: String?)

    /** Variante que además actualiza [posReference]. */
    @Query(
        "UPDATE orders SET syncState = :syncState, odooId = :odooId, syncError = :syncError, " +
            "posReference = :posReference WHERE localId = :localId"
    )
    /**
     * Same as above, but a null posReference also overwrites the stored reference.
     */
    suspend fun updateSyncResult(
        localId: String,
        syncState: SyncState,
        odooId: Long?,
        syncError: String?,
        posReference: String?,
    )

    /**
     * Changes only the business state and leaves syncState as it was.
     */
    @Query("UPDATE orders SET state = :state WHERE localId = :localId")
    suspend fun updateState(localId: String, state: OrderState)

    // --- Limpieza ---

    @Query("DELETE FROM orders WHERE syncState = 'SYNCED' AND createdAt < :beforeMillis")
    suspend fun deleteSyncedOlderThan(beforeMillis: Long): Int

    /** Borra un pedido por su localId. */
    @Query("DELETE FROM orders WHERE localId = :localId")
    suspend fun deleteById(localId: String)

    /** Borra de un golpe todos los pedidos aún no sincronizados. */
    @Query("DELETE FROM orders WHERE syncState != 'SYNCED'")
    suspend fun deleteAllNotSynced(): Int
}
