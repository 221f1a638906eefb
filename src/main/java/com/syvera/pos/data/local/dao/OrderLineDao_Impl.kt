/*
 * Implements the order line DAO on Room's connection API: inserts, deletes and updates go through
 * three adapters keyed on localId, and reads map the same twelve columns back into
 * OrderLineEntity. Writes run in write transactions through performSuspending, one-shot reads on a
 * read-only connection, and the two flows re-run their query after any change to order_lines.
 * Lines belong to an order through the text key orderLocalId. observeSummaries condenses each
 * order's lines into one text, and remapProductId rewrites product references in place.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.OrderLineEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class OrderLineDao_Impl(
  __db: RoomDatabase,
) : OrderLineDao {
  private val __db: RoomDatabase

  /**
   * Used by both insert, which returns the new key, and insertAll.
   */
  private val __insertAdapterOfOrderLineEntity: EntityInsertAdapter<OrderLineEntity>

  /**
   * Deletes match on localId alone; the other fields of the passed entity are not compared.
   */
  private val __deleteAdapterOfOrderLineEntity: EntityDeleteOrUpdateAdapter<OrderLineEntity>

  private val __updateAdapterOfOrderLineEntity: EntityDeleteOrUpdateAdapter<OrderLineEntity>
  init {
    this.__db = __db
    // localId 0 becomes NULL through nullif, so SQLite assigns the next key.
    this.__insertAdapterOfOrderLineEntity = object : EntityInsertAdapter<OrderLineEntity>() {
      // OR ABORT makes a clash on an existing key fail the statement with an exception instead of
      // replacing the stored line.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `order_lines` (`localId`,`orderLocalId`,`productOdooId`,`productName`,`qty`,`unitPrice`,`discount`,`taxIds`,`taxAmount`,`subtotal`,`total`,`lotName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: OrderLineEntity) {
        // A nonzero localId is stored as given, so inserting a line read back from the table
        // clashes with itself and aborts.
        statement.bindLong(1, entity.localId)
        statement.bindText(2, entity.orderLocalId)
        statement.bindLong(3, entity.productOdooId)
        statement.bindText(4, entity.productName)
        statement.bindDouble(5, entity.qty)
        statement.bindDouble(6, entity.unitPrice)
        statement.bindDouble(7, entity.discount)
        // taxIds is one text column; the DAO binds and reads it as an opaque string, so any list
        // inside it is encoded by the caller.
        statement.bindText(8, entity.taxIds)
        statement.bindDouble(9, entity.taxAmount)
        statement.bindDouble(10, entity.subtotal)
        statement.bindDouble(11, entity.total)
        // A null lot name is stored as SQL NULL and read back as null.
        val _tmpLotName: String? = entity.lotName
        if (_tmpLotName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLotName)
        }
      }
    }
    // A localId that matches no row deletes nothing and raises no error.
    this.__deleteAdapterOfOrderLineEntity = object : EntityDeleteOrUpdateAdapter<OrderLineEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `order_lines` WHERE `localId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: OrderLineEntity) {
        statement.bindLong(1, entity.localId)
      }
    }
    this.__updateAdapterOfOrderLineEntity = object : EntityDeleteOrUpdateAdapter<OrderLineEntity>() {
      // localId is both set and used as the filter with the same value, so an update never moves a
      // line to another key; every other column is overwritten from the entity.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `order_lines` SET `localId` = ?,`orderLocalId` = ?,`productOdooId` = ?,`productName` = ?,`qty` = ?,`unitPrice` = ?,`discount` = ?,`taxIds` = ?,`taxAmount` = ?,`subtotal` = ?,`total` = ?,`lotName` = ? WHERE `localId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: OrderLineEntity) {
        statement.bindLong(1, entity.localId)
        statement.bindText(2, entity.orderLocalId)
        statement.bindLong(3, entity.productOdooId)
        statement.bindText(4, entity.productName)
        statement.bindDouble(5, entity.qty)
        statement.bindDouble(6, entity.unitPrice)
        statement.bindDouble(7, entity.discount)
        statement.bindText(8, entity.taxIds)
        statement.bindDouble(9, entity.taxAmount)
        statement.bindDouble(10, entity.subtotal)
        statement.bindDouble(11, entity.total)
        val _tmpLotName: String? = entity.lotName
        if (_tmpLotName == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpLotName)
        }
        // The thirteenth parameter is the WHERE key, bound from the same localId as the first.
        statement.bindLong(13, entity.localId)
      }
    }
  }

  /**
   * Returns the rowid SQLite reports for the inserted row; for a line passed with localId 0 this
   * is how the caller learns the key it was given.
   */
  public override suspend fun insert(line: OrderLineEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfOrderLineEntity.insertAndReturnId(_connection, line)
    _result
  }

  /**
   * The whole list is inserted in one transaction, so a key clash on any line aborts it and rolls
   * back lines already written in the same call.
   */
  public override suspend fun insertAll(lines: List<OrderLineEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfOrderLineEntity.insert(_connection, lines)
  }

  /**
   * Runs as a write transaction; observers of this order's lines and of the summaries re-query
   * afterwards.
   */
  public override suspend fun delete(line: OrderLineEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfOrderLineEntity.handle(_connection, line)
  }

  /**
   * A line whose localId is not stored is left unwritten, with no error.
   */
  public override suspend fun update(line: OrderLineEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfOrderLineEntity.handle(_connection, line)
  }

  public override fun observeByOrder(orderLocalId: String): Flow<List<OrderLineEntity>> {
    val _sql: String = "SELECT * FROM order_lines WHERE orderLocalId = ?"
    // The flow watches the whole table, so a change to any order's lines makes it re-run, and it
    // emits again even if this order's lines are unchanged.
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The order key is the single bound parameter; an unknown key yields an empty list.
        _stmt.bindText(_argIndex, orderLocalId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOrderLocalId: Int = getColumnIndexOrThrow(_stmt, "orderLocalId")
        val _columnIndexOfProductOdooId: Int = getColumnIndexOrThrow(_stmt, "productOdooId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLotName: Int = getColumnIndexOrThrow(_stmt, "lotName")
        val _result: MutableList<OrderLineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderLineEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpProductOdooId: Long
          _tmpProductOdooId = _stmt.getLong(_columnIndexOfProductOdooId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLotName: String?
          if (_stmt.isNull(_columnIndexOfLotName)) {
            _tmpLotName = null
          } else {
            _tmpLotName = _stmt.getText(_columnIndexOfLotName)
          }
          // Arguments are positional and must follow OrderLineEntity's constructor order, which
          // matches the column list read above.
          _item = OrderLineEntity(_tmpLocalId,_tmpOrderLocalId,_tmpProductOdooId,_tmpProductName,_tmpQty,_tmpUnitPrice,_tmpDiscount,_tmpTaxIds,_tmpTaxAmount,_tmpSubtotal,_tmpTotal,_tmpLotName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByOrder(orderLocalId: String): List<OrderLineEntity> {
    val _sql: String = "SELECT * FROM order_lines WHERE orderLocalId = ?"
    // A one-shot read on a read-only connection without a transaction; the SQL has no ORDER BY, so
    // row order is left to SQLite.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderLocalId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOrderLocalId: Int = getColumnIndexOrThrow(_stmt, "orderLocalId")
        val _columnIndexOfProductOdooId: Int = getColumnIndexOrThrow(_stmt, "productOdooId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLotName: Int = getColumnIndexOrThrow(_stmt, "lotName")
        val _result: MutableList<OrderLineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderLineEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpProductOdooId: Long
          _tmpProductOdooId = _stmt.getLong(_columnIndexOfProductOdooId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLotName: String?
          if (_stmt.isNull(_columnIndexOfLotName)) {
            _tmpLotName = null
          } else {
            _tmpLotName = _stmt.getText(_columnIndexOfLotName)
          }
          _item = OrderLineEntity(_tmpLocalId,_tmpOrderLocalId,_tmpProductOdooId,_tmpProductName,_tmpQty,_tmpUnitPrice,_tmpDiscount,_tmpTaxIds,_tmpTaxAmount,_tmpSubtotal,_tmpTotal,_tmpLotName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<OrderLineEntity> {
    // Sorting by order key and then localId keeps each order's lines together in key order.
    val _sql: String = "SELECT * FROM order_lines ORDER BY orderLocalId ASC, localId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOrderLocalId: Int = getColumnIndexOrThrow(_stmt, "orderLocalId")
        val _columnIndexOfProductOdooId: Int = getColumnIndexOrThrow(_stmt, "productOdooId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQty: Int = getColumnIndexOrThrow(_stmt, "qty")
        val _columnIndexOfUnitPrice: Int = getColumnIndexOrThrow(_stmt, "unitPrice")
        val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(_stmt, "discount")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfSubtotal: Int = getColumnIndexOrThrow(_stmt, "subtotal")
        val _columnIndexOfTotal: Int = getColumnIndexOrThrow(_stmt, "total")
        val _columnIndexOfLotName: Int = getColumnIndexOrThrow(_stmt, "lotName")
        val _result: MutableList<OrderLineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderLineEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpProductOdooId: Long
          _tmpProductOdooId = _stmt.getLong(_columnIndexOfProductOdooId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQty: Double
          _tmpQty = _stmt.getDouble(_columnIndexOfQty)
          val _tmpUnitPrice: Double
          _tmpUnitPrice = _stmt.getDouble(_columnIndexOfUnitPrice)
          val _tmpDiscount: Double
          _tmpDiscount = _stmt.getDouble(_columnIndexOfDiscount)
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpSubtotal: Double
          _tmpSubtotal = _stmt.getDouble(_columnIndexOfSubtotal)
          val _tmpTotal: Double
          _tmpTotal = _stmt.getDouble(_columnIndexOfTotal)
          val _tmpLotName: String?
          if (_stmt.isNull(_columnIndexOfLotName)) {
            _tmpLotName = null
          } else {
            _tmpLotName = _stmt.getText(_columnIndexOfLotName)
          }
          _item = OrderLineEntity(_tmpLocalId,_tmpOrderLocalId,_tmpProductOdooId,_tmpProductName,_tmpQty,_tmpUnitPrice,_tmpDiscount,_tmpTaxIds,_tmpTaxAmount,_tmpSubtotal,_tmpTotal,_tmpLotName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeSummaries(): Flow<List<OrderLineSummary>> {
    // One row per order that has lines, joining each line as name, " x" and the quantity's text
    // form with ", " between lines. For lines Tea with qty 2.0 and Cake with qty 1.5 the summary
    // is "Tea x2.0, Cake x1.5", though SQL does not fix the order of the parts. Orders with no
    // lines produce no row.
    val _sql: String = "SELECT orderLocalId, GROUP_CONCAT(productName || ' x' || CAST(qty AS TEXT), ', ') AS summary FROM order_lines GROUP BY orderLocalId"
    return createFlow(__db, false, arrayOf("order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are read by position because the select list has exactly these two entries in
        // this order.
        val _columnIndexOfOrderLocalId: Int = 0
        val _columnIndexOfSummary: Int = 1
        val _result: MutableList<OrderLineSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderLineSummary
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          _item = OrderLineSummary(_tmpOrderLocalId,_tmpSummary)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Points every line referring to oldId at newId instead; with oldId 7 and newId 12, all lines of
   * product 7 afterwards show product 12. Lines for other products are untouched, and when none
   * match nothing changes.
   */
  public override suspend fun remapProductId(oldId: Long, newId: Long) {
    val _sql: String = "UPDATE order_lines SET productOdooId = ? WHERE productOdooId = ?"
    // Runs as a write transaction; the number of rows changed is not returned.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, newId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, oldId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Every column maps to Long, Double or String, so no type converters are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
