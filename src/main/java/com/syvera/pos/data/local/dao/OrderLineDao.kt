/*
 * Room DAO for the order_lines table. It writes lines one at a time or in batches and reads one
 * order's lines either once or as a Flow that emits again when the table changes. It also builds a
 * text summary for each order in SQL and can move line rows from one product id to another.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.syvera.pos.data.local.entity.OrderLineEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface OrderLineDao {
    /**
     * Returns the row id of the new row. Under Room's default abort strategy, a duplicate primary
     * key throws instead of replacing the row.
     */
    @Insert
    suspend fun insert(line: OrderLineEntity): Long

    @Insert
    suspend fun insertAll(lines: List<OrderLineEntity>)

    @Update
    suspend fun update(line: OrderLineEntity)

    @Delete
    suspend fun delete(line: OrderLineEntity)

    /**
     * Neither this query nor getByOrder has an ORDER BY, so line order within an order is not
     * fixed.
     */
    @Query("SELECT * FROM order_lines WHERE orderLocalId = :orderLocalId")
    fun observeByOrder(orderLocalId: String): Flow<List<OrderLineEntity>>

    @Query("SELECT * FROM order_lines WHERE orderLocalId = :orderLocalId")
    suspend fun getByOrder(orderLocalId: String): List<OrderLineEntity>

    /**
     * Sorts by order and then by localId, so each order's lines come out together and in id order.
     */
    @Query("SELECT * FROM order_lines ORDER BY orderLocalId ASC, localId ASC")
    suspend fun getAll(): List<OrderLineEntity>

    /** Pre-formatted order summary (e.g. "Burger x2, Fries x1") built in SQL, grouped per order. */
    @Query(
        "SELECT orderLocalId, GROUP_CONCAT(productName || ' x' || CAST(qty AS TEXT), ', ') AS summary " +
            "FROM order_lines GROUP BY orderLocalId",
    )
    /**
     * An order with no lines produces no row. The query does not fix the order of items inside a
     * summary string.
     */
    fun observeSummaries(): Flow<List<OrderLineSummary>>

    /** Re-points line rows from an old product id to a new one. */
    @Query("UPDATE order_lines SET productOdooId = :newId WHERE productOdooId = :oldId")
    suspend fun remapProductId(oldId: Long, newId: Long)
}
