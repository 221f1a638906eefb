/*
 * Implements LotDao over a RoomDatabase with prepared SQLite statements. Writes go through one
 * insert adapter that binds each LotEntity to six INSERT OR REPLACE placeholders. Reads prepare
 * the same SQL as the interface, bind arguments by position, step through the rows and rebuild
 * LotEntity objects, turning SQL NULL into null for expirationDate and lotState. One-shot calls
 * run through performSuspending, while the observe methods use createFlow on the lots table, so
 * writes to that table run their queries again. Each method closes its statement in a finally
 * block.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.LotEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * The database and the insert adapter are set once in init and shared by every method.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "RedundantVisibilityModifier", "UNUSED_PARAMETER", "LocalVariableName", "REDUNDANT_PROJECTION", "LocalVariableName"])
public class LotDao_Impl(
  __db: RoomDatabase,
) : LotDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLotEntity: EntityInsertAdapter<LotEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfLotEntity = object : EntityInsertAdapter<LotEntity>() {
      // This column order fixes bind indexes 1 to 6 below. Changing one side without the other
      // writes values into the wrong columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `lots` (`productId`,`lotId`,`name`,`availableQuantity`,`expirationDate`,`lotState`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LotEntity) {
        // Bind indexes start at 1, following SQLite.
        statement.bindLong(1, entity.productId)
        statement.bindLong(2, entity.lotId)
        statement.bindText(3, entity.name)
        statement.bindDouble(4, entity.availableQuantity)
        // bindText takes a non-null String, so null fields are bound with bindNull instead. A lot
        // with no expiration date stores NULL in column 5.
        val _tmpExpirationDate: String? = entity.expirationDate
        if (_tmpExpirationDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpExpirationDate)
        }
        val _tmpLotState: String? = entity.lotState
        if (_tmpLotState == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpLotState)
        }
      }
    }
  }

  /**
   * The flags mean writable and in a transaction, so if one row fails to bind or insert, none of
   * the list is kept. An empty list inserts nothing.
   */
  public override suspend fun upsertAll(lots: List<LotEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLotEntity.insert(_connection, lots)
  }

  /**
   * Read-only and outside a transaction. SQL returns the rows sorted by name, and a product with
   * no lots gives an empty list.
   */
  public override suspend fun getForProduct(productId: Long): List<LotEntity> {
    val _sql: String = "SELECT * FROM lots WHERE productId = ? ORDER BY name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, productId)
        // SELECT * columns are found by name once per call. A renamed or missing column throws
        // here instead of feeding a wrong field.
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfLotId: Int = getColumnIndexOrThrow(_stmt, "lotId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvailableQuantity: Int = getColumnIndexOrThrow(_stmt, "availableQuantity")
        val _columnIndexOfExpirationDate: Int = getColumnIndexOrThrow(_stmt, "expirationDate")
        val _columnIndexOfLotState: Int = getColumnIndexOrThrow(_stmt, "lotState")
        val _result: MutableList<LotEntity> = mutableListOf()
        // step() returns false after the last row, which ends the loop. Each row becomes a new
        // LotEntity.
        while (_stmt.step()) {
          val _item: LotEntity
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpLotId: Long
          _tmpLotId = _stmt.getLong(_columnIndexOfLotId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvailableQuantity: Double
          _tmpAvailableQuantity = _stmt.getDouble(_columnIndexOfAvailableQuantity)
          // isNull is checked first so that a stored NULL becomes null in the entity. lotState is
          // handled the same way below.
          val _tmpExpirationDate: String?
          if (_stmt.isNull(_columnIndexOfExpirationDate)) {
            _tmpExpirationDate = null
          } else {
            _tmpExpirationDate = _stmt.getText(_columnIndexOfExpirationDate)
          }
          val _tmpLotState: String?
          if (_stmt.isNull(_columnIndexOfLotState)) {
            _tmpLotState = null
          } else {
            _tmpLotState = _stmt.getText(_columnIndexOfLotState)
          }
          // The arguments are positional and must follow LotEntity's constructor order.
          _item = LotEntity(_tmpProductId,_tmpLotId,_tmpName,_tmpAvailableQuantity,_tmpExpirationDate,_tmpLotState)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is released even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * productId and lotId are bound to placeholders 1 and 2 in that order. One step gives the
   * matching lot, or null when there is none.
   */
  public override suspend fun getOne(productId: Long, lotId: Long): LotEntity? {
    val _sql: String = "SELECT * FROM lots WHERE productId = ? AND lotId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, productId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, lotId)
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfLotId: Int = getColumnIndexOrThrow(_stmt, "lotId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvailableQuantity: Int = getColumnIndexOrThrow(_stmt, "availableQuantity")
        val _columnIndexOfExpirationDate: Int = getColumnIndexOrThrow(_stmt, "expirationDate")
        val _columnIndexOfLotState: Int = getColumnIndexOrThrow(_stmt, "lotState")
        val _result: LotEntity?
        if (_stmt.step()) {
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpLotId: Long
          _tmpLotId = _stmt.getLong(_columnIndexOfLotId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvailableQuantity: Double
          _tmpAvailableQuantity = _stmt.getDouble(_columnIndexOfAvailableQuantity)
          val _tmpExpirationDate: String?
          if (_stmt.isNull(_columnIndexOfExpirationDate)) {
            _tmpExpirationDate = null
          } else {
            _tmpExpirationDate = _stmt.getText(_columnIndexOfExpirationDate)
          }
          val _tmpLotState: String?
          if (_stmt.isNull(_columnIndexOfLotState)) {
            _tmpLotState = null
          } else {
            _tmpLotState = _stmt.getText(_columnIndexOfLotState)
          }
          _result = LotEntity(_tmpProductId,_tmpLotId,_tmpName,_tmpAvailableQuantity,_tmpExpirationDate,_tmpLotState)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only products with at least one non-archived lot appear. For example, a product with three
   * lots, one archived and two with NULL state, yields a count of 2 for that product.
   */
  public override fun observeLotCounts(): Flow<List<LotCount>> {
    val _sql: String = "SELECT productId, COUNT(*) AS count FROM lots WHERE lotState IS NULL OR lotState != 'archived' GROUP BY productId"
    // Invalidation is tracked on the lots table, so any change to it runs the block again and
    // emits a new list. The false flag keeps the query outside a transaction.
    return createFlow(__db, false, arrayOf("lots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are read by fixed position, 0 and 1, matching the SELECT list, not looked up by
        // name.
        val _columnIndexOfProductId: Int = 0
        val _columnIndexOfCount: Int = 1
        val _result: MutableList<LotCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: LotCount
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpCount: Int
          // COUNT is read as a long and narrowed to Int.
          _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
          _item = LotCount(_tmpProductId,_tmpCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps rows the same way as getForProduct. There is no ORDER BY, so row order is whatever SQLite
   * returns. A lot with quantity 0.0 or state 'archived' is left out; one with 2.5 and NULL state
   * is kept.
   */
  public override fun observeStockedLots(): Flow<List<LotEntity>> {
    val _sql: String = "SELECT * FROM lots WHERE availableQuantity > 0 AND (lotState IS NULL OR lotState != 'archived')"
    return createFlow(__db, false, arrayOf("lots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfLotId: Int = getColumnIndexOrThrow(_stmt, "lotId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvailableQuantity: Int = getColumnIndexOrThrow(_stmt, "availableQuantity")
        val _columnIndexOfExpirationDate: Int = getColumnIndexOrThrow(_stmt, "expirationDate")
        val _columnIndexOfLotState: Int = getColumnIndexOrThrow(_stmt, "lotState")
        val _result: MutableList<LotEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LotEntity
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpLotId: Long
          _tmpLotId = _stmt.getLong(_columnIndexOfLotId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvailableQuantity: Double
          _tmpAvailableQuantity = _stmt.getDouble(_columnIndexOfAvailableQuantity)
          val _tmpExpirationDate: String?
          if (_stmt.isNull(_columnIndexOfExpirationDate)) {
            _tmpExpirationDate = null
          } else {
            _tmpExpirationDate = _stmt.getText(_columnIndexOfExpirationDate)
          }
          val _tmpLotState: String?
          if (_stmt.isNull(_columnIndexOfLotState)) {
            _tmpLotState = null
          } else {
            _tmpLotState = _stmt.getText(_columnIndexOfLotState)
          }
          _item = LotEntity(_tmpProductId,_tmpLotId,_tmpName,_tmpAvailableQuantity,_tmpExpirationDate,_tmpLotState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs in a writable transaction, and a single step executes the delete. Matching no rows is not
   * an error.
   */
  public override suspend fun clearForProduct(productId: Long) {
    val _sql: String = "DELETE FROM lots WHERE productId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, productId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table. Both observe flows then emit again, and observeLotCounts emits an empty
   * list.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM lots"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are listed, since every column here is bound and read directly as Long,
     * Double or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
