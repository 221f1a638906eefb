/*
 * Room DAO for the payment_methods table. It reads the rows either as a Flow that updates live or
 * as a one-time suspend list, both in the same order, and writes by bulk replace-on-conflict
 * insert or by deleting every row.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.syvera.pos.data.local.entity.PaymentMethodEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentMethodDao {

    /**
     * ASC on the boolean column puts rows with isCustomerCredit 0 (false) before rows with 1
     * (true).
     */
    @Query("SELECT * FROM payment_methods ORDER BY isCustomerCredit ASC, name ASC")
    fun observeAll(): Flow<List<PaymentMethodEntity>>

    @Query("SELECT * FROM payment_methods ORDER BY isCustomerCredit ASC, name ASC")
    suspend fun getAll(): List<PaymentMethodEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(methods: List<PaymentMethodEntity>)

    @Query("DELETE FROM payment_methods")
    suspend fun clear()
}
