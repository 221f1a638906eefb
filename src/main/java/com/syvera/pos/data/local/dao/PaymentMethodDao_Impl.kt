/*
 * Implements PaymentMethodDao on top of a RoomDatabase, using one insert adapter that is built
 * once in the constructor and reused by upsertAll. Both reads prepare the same SELECT, look up
 * column positions by name and build PaymentMethodEntity objects row by row, turning the stored
 * 0/1 integers back into booleans. observeAll wraps this in a Flow that reruns the query whenever
 * payment_methods changes, while getAll runs it once; the write methods run inside a transaction.
 * Every prepared statement is closed in a finally block, so a failing read or write does not leave
 * it open.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.PaymentMethodEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class PaymentMethodDao_Impl(
  __db: RoomDatabase,
) : PaymentMethodDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPaymentMethodEntity: EntityInsertAdapter<PaymentMethodEntity>
  init {
    this.__db = __db
    // The statement it builds is prepared and bound once for each entity in the list passed to
    // insert.
    this.__insertAdapterOfPaymentMethodEntity = object : EntityInsertAdapter<PaymentMethodEntity>() {
      // OR REPLACE deletes any existing row that conflicts on a unique key and then inserts the
      // new row, so a repeated insert overwrites the row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `payment_methods` (`odooId`,`name`,`isCustomerCredit`,`isCashCount`) VALUES (?,?,?,?)"

      // The bind indexes 1 to 4 must follow the column order in createQuery, or values are stored
      // in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: PaymentMethodEntity) {
        statement.bindLong(1, entity.odooId)
        statement.bindText(2, entity.name)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the read path
        // reverses this.
        val _tmp: Int = if (entity.isCustomerCredit) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmp_1: Int = if (entity.isCashCount) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
      }
    }
  }

  /**
   * The arguments are read-only false and in-transaction true, so the whole list is inserted
   * together inside one transaction.
   */
  public override suspend fun upsertAll(methods: List<PaymentMethodEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentMethodEntity.insert(_connection, methods)
  }

  public override fun observeAll(): Flow<List<PaymentMethodEntity>> {
    val _sql: String = "SELECT * FROM payment_methods ORDER BY isCustomerCredit ASC, name ASC"
    // The table name array tells Room which table to watch; any write to payment_methods makes the
    // Flow run the query again and emit a new list.
    return createFlow(__db, false, arrayOf("payment_methods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name rather than position, and the call throws if a column is
        // missing from the result.
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsCustomerCredit: Int = getColumnIndexOrThrow(_stmt, "isCustomerCredit")
        val _columnIndexOfIsCashCount: Int = getColumnIndexOrThrow(_stmt, "isCashCount")
        val _result: MutableList<PaymentMethodEntity> = mutableListOf()
        // step returns false once no rows remain, so an empty table gives an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: PaymentMethodEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsCustomerCredit: Boolean
          val _tmp: Int
          // Any nonzero value maps to true, for example 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsCustomerCredit).toInt()
          _tmpIsCustomerCredit = _tmp != 0
          val _tmpIsCashCount: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsCashCount).toInt()
          _tmpIsCashCount = _tmp_1 != 0
          _item = PaymentMethodEntity(_tmpOdooId,_tmpName,_tmpIsCustomerCredit,_tmpIsCashCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<PaymentMethodEntity> {
    val _sql: String = "SELECT * FROM payment_methods ORDER BY isCustomerCredit ASC, name ASC"
    // The arguments are read-only true and in-transaction false, because a single SELECT needs no
    // transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsCustomerCredit: Int = getColumnIndexOrThrow(_stmt, "isCustomerCredit")
        val _columnIndexOfIsCashCount: Int = getColumnIndexOrThrow(_stmt, "isCashCount")
        val _result: MutableList<PaymentMethodEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentMethodEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIsCustomerCredit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCustomerCredit).toInt()
          _tmpIsCustomerCredit = _tmp != 0
          val _tmpIsCashCount: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsCashCount).toInt()
          _tmpIsCashCount = _tmp_1 != 0
          _item = PaymentMethodEntity(_tmpOdooId,_tmpName,_tmpIsCustomerCredit,_tmpIsCashCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM payment_methods"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // One step runs the DELETE, which removes every row.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are required, since each column maps directly to Long, String or Boolean.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
