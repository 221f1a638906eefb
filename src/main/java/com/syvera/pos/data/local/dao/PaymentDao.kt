/*
 * Room DAO for the payments table. It inserts payments, reads one order's payments and sums them.
 * It also keeps a live total of cash from paid orders in a session that have not synced, joining
 * payments with orders.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.syvera.pos.data.local.entity.PaymentEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentDao {
    @Insert
    suspend fun insert(payment: PaymentEntity): Long

    @Insert
    suspend fun insertAll(payments: List<PaymentEntity>)

    @Query("SELECT * FROM payments WHERE orderLocalId = :orderLocalId")
    fun observeByOrder(orderLocalId: String): Flow<List<PaymentEntity>>

    @Query("SELECT * FROM payments WHERE orderLocalId = :orderLocalId")
    suspend fun getByOrder(orderLocalId: String): List<PaymentEntity>

    @Query("SELECT * FROM payments ORDER BY orderLocalId ASC, localId ASC")
    suspend fun getAll(): List<PaymentEntity>

    /**
     * COALESCE turns the SUM over no rows into 0, so an order with no payments reads 0.0. For
     * example, payments of 10.0 and 5.5 sum to 15.5.
     */
    @Query("SELECT COALESCE(SUM(amount), 0) FROM payments WHERE orderLocalId = :orderLocalId")
    suspend fun getTotalPaid(orderLocalId: String): Double

    /**
     * Total cash collected by this session against paid orders that have NOT yet synced to
     * Odoo, summed on the payment row's method id.
     */
    @Query(
        """
        SELECT COALESCE(SUM(p.amount), 0) FROM payments p
        INNER JOIN orders o ON o.localId = p.orderLocalId
        WHERE o.sessionLocalId = :sessionLocalId AND o.state = 'PAID' AND o.syncState != 'SYNCED'
          AND p.odooPaymentMethodId = :cashMethodId
        """,
    )
    /**
     * Re-runs whenever payments or orders change. A session with no matching rows emits 0.0.
     */
    fun observeUnsyncedCashTotal(sessionLocalId: String, cashMethodId: Long): Flow<Double>
}
