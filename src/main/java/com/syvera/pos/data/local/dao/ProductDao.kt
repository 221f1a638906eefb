/*
 * Room DAO for the local products table. Checkout-style reads return only rows with active = 1,
 * while the management reads also return inactive rows. Local edits are marked with pendingSync.
 * Sync code can list those ids, replace a local id with the server id (remapId) or clear the flag
 * while recording serverWriteDate. clearSynced removes only rows that are active and not pending,
 * so unsynced edits and inactive rows survive a refresh.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.syvera.pos.data.local.entity.ProductEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {

    /** Observe all active products, ordered by name. */
    @Query("SELECT * FROM products WHERE active = 1 ORDER BY name ASC")
    fun observeActiveProducts(): Flow<List<ProductEntity>>

    /** Observe products by category. */
    @Query("SELECT * FROM products WHERE categoryId = :categoryId AND active = 1 ORDER BY name ASC")
    fun observeByCategory(categoryId: Long): Flow<List<ProductEntity>>

    /** Search active products by name, reference, or exact barcode. */
    @Query("""
        SELECT * FROM products
        WHERE active = 1 AND (
            name LIKE '%' || :query || '%'
            OR internalReference LIKE '%' || :query || '%'
            OR barcode = :query
        )
        ORDER BY name ASC
        """
    )
    /**
     * Name and reference match on a substring, while barcode must match exactly. For example,
     * query "12" matches a name of "Box12" or a barcode of "12", but not a barcode of "123".
     */
    fun search(query: String): Flow<List<ProductEntity>>

    /** Lookup by barcode. */
    @Query("SELECT * FROM products WHERE barcode = :barcode LIMIT 1")
    suspend fun getByBarcode(barcode: String): ProductEntity?

    @Query(
        "SELECT * FROM products WHERE internalReference != '' AND internalReference = :internalReference " +
            "COLLATE NOCASE AND odooId != :excludeOdooId LIMIT 1",
    )
    /**
     * Rows with an empty reference never match, and the comparison ignores case. excludeOdooId
     * lets a caller skip the product it is editing; the default of 0 skips only a row whose odooId
     * is 0.
     */
    suspend fun findByInternalReference(
        internalReference: String,
        excludeOdooId: Long = 0L,
    ): ProductEntity?

    /** Get a single product by its Odoo ID. */
    @Query("SELECT * FROM products WHERE odooId = :odooId LIMIT 1")
    suspend fun getById(odooId: Long): ProductEntity?

    /** Get all products. */
    @Query("SELECT * FROM products ORDER BY name ASC")
    suspend fun getAll(): List<ProductEntity>

    /** Upsert a list of products. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(products: List<ProductEntity>)

    /** Insert/update a single product. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(product: ProductEntity)

    /** Explicitly delete a product. */
    @Delete
    suspend fun delete(product: ProductEntity)

    /** Clear all products. */
    @Query("DELETE FROM products")
    suspend fun clear()

    /** Delete active products that have no pending sync. */
    @Query("DELETE FROM products WHERE pendingSync = 0 AND active = 1")
    suspend fun clearSynced()

    /**
     * Returns the odooId of every row still marked as locally changed.
     */
    @Query("SELECT odooId FROM products WHERE pendingSync = 1")
    suspend fun getPendingSyncIds(): List<Long>

    /**
     * Moves the row from oldId to newId, clears its pending flag and records the server write
     * date. It changes nothing if no row has oldId.
     */
    @Query("UPDATE products SET odooId = :newId, pendingSync = 0, serverWriteDate = :serverWriteDate WHERE odooId = :oldId")
    suspend fun remapId(oldId: Long, newId: Long, serverWriteDate: String?)

    @Query("UPDATE products SET pendingSync = 0, serverWriteDate = :serverWriteDate WHERE odooId = :odooId")
    suspend fun clearPendingSync(odooId: Long, serverWriteDate: String?)

    /** Last sync time (max across cached rows). */
    @Query("SELECT MAX(lastSyncAt) FROM products")
    suspend fun getLastSyncAt(): Long?

    @Query("SELECT MAX(lastSyncAt) FROM products")
    fun observeLastSyncAt(): Flow<Long?>

    /**
     * Unlike observeActiveProducts, this includes inactive products.
     */
    @Query("SELECT * FROM products ORDER BY name ASC")
    fun observeAllForManagement(): Flow<List<ProductEntity>>

    @Query(
        """
        SELECT * FROM products
        WHERE name LIKE '%' || :query || '%'
            OR internalReference LIKE '%' || :query || '%'
            OR barcode = :query
        ORDER BY name ASC
        """
    )
    /**
     * Uses the same matching rules as search but leaves out the active filter.
     */
    fun searchForManagement(query: String): Flow<List<ProductEntity>>
}
