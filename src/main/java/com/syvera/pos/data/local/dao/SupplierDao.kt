package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.syvera.pos.data.local.entity.SupplierEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SupplierDao {

    /** Insert or replace all given suppliers. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(suppliers: List<SupplierEntity>)

    /** Live stream of all suppliers, sorted by name. */
    @Query("SELECT * FROM suppliers ORDER BY name ASC")
    fun observeAll(): Flow<List<SupplierEntity>>

    /** One-shot fetch of all suppliers, sorted by name. */
    @Query("SELECT * FROM suppliers ORDER BY name ASC")
    suspend fun getAll(): List<SupplierEntity>

    /** Re-map a supplier's odooId from [oldId] to [newId]. */
    @Query("UPDATE suppliers SET odooId = :newId WHERE odooId = :oldId")
    suspend fun remapId(oldId: Long, newId: Long)

    /** Delete all suppliers. */
    @Query("DELETE FROM suppliers")
    suspend fun clear()

    /**
     * Delete only suppliers with odooId > 0.
     * Suppliers with any other odooId are kept.
     */
    @Query("DELETE FROM suppliers WHERE odooId > 0")
    suspend fun clearSynced()

    /** Remove a single supplier by Odoo ID. */
    @Query("DELETE FROM suppliers WHERE odooId = :odooId")
    suspend fun deleteById(odooId: Long)
}
