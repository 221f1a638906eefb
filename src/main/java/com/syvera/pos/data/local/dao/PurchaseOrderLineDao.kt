package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity

import kotlinx.coroutines.flow.Flow

/**
 * Local cache of purchase order lines. Keyed by a local auto-generated id, with the server
 * line id tracked separately.
 */
@Dao
interface PurchaseOrderLineDao {

    /**
     * Ordering by localId keeps lines in the order they were inserted locally, so the list stays
     * stable across emissions.
     */
    @Query("SELECT * FROM purchase_order_lines WHERE purchaseOrderId = :orderId ORDER BY localId ASC")
    fun observeForOrder(orderId: Long): Flow<List<PurchaseOrderLineEntity>>

    @Query("SELECT * FROM purchase_order_lines WHERE purchaseOrderId = :orderId ORDER BY localId ASC")
    suspend fun getForOrder(orderId: Long): List<PurchaseOrderLineEntity>

    /**
     * localId is unique, so LIMIT 1 only ends the scan early; null means no such line.
     */
    @Query("SELECT * FROM purchase_order_lines WHERE localId = :localId LIMIT 1")
    suspend fun getByLocalId(localId: Long): PurchaseOrderLineEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(lines: List<PurchaseOrderLineEntity>)

    /** Reset a PO's cached lines without touching the PO itself. */
    @Query("DELETE FROM purchase_order_lines WHERE purchaseOrderId = :orderId")
    suspend fun deleteForOrder(orderId: Long)

    /** Drop lines belonging to POs that have no pending changes. */
    @Query("DELETE FROM purchase_order_lines WHERE purchaseOrderId IN (SELECT odooId FROM purchase_orders WHERE pendingSync = 0 AND receivePending = 0 AND updatePending = 0)")
    suspend fun clearSyncedOrdersLines()

    /** Overwrite a locally stored line with the values returned by the server. */
    @Query(
        """
        UPDATE purchase_order_lines
        SET purchaseOrderId = :newOrderId, serverLineId = :serverLineId,
            productName = :productName, quantity = :quantity,
            priceUnit = :priceUnit, salePrice = :salePrice
        WHERE localId = :localId
        """
    )
    /**
     * Moves the line to newOrderId as well, so a line created under one order id ends up under the
     * server's; matching is by localId alone, and an unknown localId updates nothing.
     */
    suspend fun applyServerLine(
        localId: Long,
        newOrderId: Long,
        serverLineId: Long,
        productName: String,
        quantity: Double,
        priceUnit: Double,
        salePrice: Double
    )
}
