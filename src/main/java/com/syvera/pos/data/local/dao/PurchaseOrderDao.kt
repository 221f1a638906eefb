/*
 * Room DAO for the local purchase_orders table, which is observed newest first by createdAt. Three
 * flags, pendingSync, receivePending and updatePending, mark local work not yet confirmed, and
 * clearSynced deletes only rows where all three are 0. remapId and updateFromServer write server
 * results back, and each resets only some of the flags. remapPartnerId rewrites the partner
 * reference on every order that points to an old partner id.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.syvera.pos.data.local.entity.PurchaseOrderEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PurchaseOrderDao {

    @Query("SELECT * FROM purchase_orders ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<PurchaseOrderEntity>>

    @Query("SELECT * FROM purchase_orders WHERE odooId = :odooId LIMIT 1")
    suspend fun getById(odooId: Long): PurchaseOrderEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(order: PurchaseOrderEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(orders: List<PurchaseOrderEntity>)

    @Query("DELETE FROM purchase_orders WHERE odooId = :odooId")
    suspend fun deleteById(odooId: Long)

    @Query(
        "DELETE FROM purchase_orders WHERE pendingSync = 0 AND receivePending = 0 AND updatePending = 0",
    )
    suspend fun clearSynced()

    @Query("SELECT * FROM purchase_orders WHERE clientUuid = :clientUuid LIMIT 1")
    suspend fun getByClientUuid(clientUuid: String): PurchaseOrderEntity?

    @Query(
        "UPDATE purchase_orders SET odooId = :newId, name = :name, state = :state, pendingSync = 0 " +
            "WHERE odooId = :oldId",
    )
    /**
     * Clears only pendingSync; receivePending and updatePending keep their values.
     */
    suspend fun remapId(oldId: Long, newId: Long, name: String, state: String)

    @Query(
        "UPDATE purchase_orders SET name = :name, state = :state, amountTotal = :amountTotal, " +
            "received = :received, receivePending = 0, updatePending = 0 WHERE odooId = :odooId",
    )
    /**
     * Clears receivePending and updatePending but leaves pendingSync unchanged.
     */
    suspend fun updateFromServer(
        odooId: Long,
        name: String,
        state: String,
        amountTotal: Double,
        received: Boolean,
    )

    /**
     * Updates every matching order, and does nothing if none reference oldPartnerId.
     */
    @Query("UPDATE purchase_orders SET partnerId = :newPartnerId WHERE partnerId = :oldPartnerId")
    suspend fun remapPartnerId(oldPartnerId: Long, newPartnerId: Long)
}
