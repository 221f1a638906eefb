/*
 * Implements SupplierDao on Room's connection API. One insert adapter, built once, handles
 * upsertAll. Every other method prepares its SQL on the connection it is given, steps it, and
 * closes the statement in a finally block, so a throwing step cannot leak it. Writes run through
 * performSuspending as non-read-only and inside a transaction. getAll is a read-only call with no
 * transaction. observeAll wraps the same read in createFlow, which runs it again after writes to
 * the suppliers table. Rows map to SupplierEntity by column indices that are looked up once per
 * query.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.SupplierEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SupplierDao_Impl(
  __db: RoomDatabase,
) : SupplierDao {
  private val __db: RoomDatabase

  /**
   * Shared by every upsertAll call. It binds a SupplierEntity into the one INSERT statement below.
   */
  private val __insertAdapterOfSupplierEntity: EntityInsertAdapter<SupplierEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSupplierEntity = object : EntityInsertAdapter<SupplierEntity>() {
      // With OR REPLACE, a row that conflicts with a stored one on a primary or unique key
      // replaces it instead of failing the insert.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `suppliers` (`odooId`,`name`) VALUES (?,?)"

      // Bind positions are 1-based and follow the column list of the INSERT: odooId goes to 1 and
      // name to 2.
      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindLong(1, entity.odooId)
        statement.bindText(2, entity.name)
      }
    }
  }

  /**
   * The whole list is written inside one transaction, so a failure part way through rolls back the
   * rows already written. An empty list writes nothing.
   */
  public override suspend fun upsertAll(suppliers: List<SupplierEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierEntity.insert(_connection, suppliers)
  }

  public override fun observeAll(): Flow<List<SupplierEntity>> {
    val _sql: String = "SELECT * FROM suppliers ORDER BY name ASC"
    // Because the table list names suppliers, each write to that table (including this DAO's own)
    // makes the flow run the block again and emit a fresh sorted list.
    return createFlow(__db, false, arrayOf("suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by name before the first step. A missing column throws here instead
        // of reading the wrong index for every row.
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<SupplierEntity> = mutableListOf()
        // step() returns false once the rows run out, so an empty table gives an empty list, never
        // null.
        while (_stmt.step()) {
          val _item: SupplierEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = SupplierEntity(_tmpOdooId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<SupplierEntity> {
    val _sql: String = "SELECT * FROM suppliers ORDER BY name ASC"
    // This is a one-shot snapshot with the same name order as observeAll. It runs read-only and
    // outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<SupplierEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplierEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = SupplierEntity(_tmpOdooId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The first placeholder is the SET value and the second the WHERE key, which is why newId is
   * bound before oldId. For example, remapId(7, 42) moves the row stored under 7 to 42. If no row
   * has oldId, nothing changes.
   */
  public override suspend fun remapId(oldId: Long, newId: Long) {
    val _sql: String = "UPDATE suppliers SET odooId = ? WHERE odooId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, newId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, oldId)
        // One step runs the UPDATE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM suppliers"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only rows with a positive odooId are deleted. With ids 5, 0 and -2 stored, only 5 is removed.
   */
  public override suspend fun clearSynced(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM suppliers WHERE odooId > 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(odooId: Long) {
    val _sql: String = "DELETE FROM suppliers WHERE odooId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, odooId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty, because every binding and read above uses the plain Long and String calls of
     * SQLiteStatement.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
