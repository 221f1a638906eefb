/*
 * Declares Room access to the lots table. Suspend calls read and write rows keyed by productId and
 * lotId, and the two Flow queries emit again whenever the table changes.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.syvera.pos.data.local.entity.LotEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface LotDao {

    /**
     * A row that clashes with an existing key is replaced instead of aborting the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(lots: List<LotEntity>)

    @Query("SELECT * FROM lots WHERE productId = :productId ORDER BY name ASC")
    suspend fun getForProduct(productId: Long): List<LotEntity>

    @Query("SELECT * FROM lots WHERE productId = :productId AND lotId = :lotId LIMIT 1")
    suspend fun getOne(productId: Long, lotId: Long): LotEntity?

    // Live count of non-archived lots per product.
    @Query("SELECT productId, COUNT(*) AS count FROM lots WHERE lotState IS NULL OR lotState != 'archived' GROUP BY productId")
    fun observeLotCounts(): Flow<List<LotCount>>

    // Non-archived lots with a positive available quantity.
    @Query("SELECT * FROM lots WHERE availableQuantity > 0 AND (lotState IS NULL OR lotState != 'archived')")
    fun observeStockedLots(): Flow<List<LotEntity>>

    /**
     * Removes all of one product's lots, so a caller can clear them before upserting that
     * product's fresh set.
     */
    @Query("DELETE FROM lots WHERE productId = :productId")
    suspend fun clearForProduct(productId: Long)

    @Query("DELETE FROM lots")
    suspend fun clear()
}
