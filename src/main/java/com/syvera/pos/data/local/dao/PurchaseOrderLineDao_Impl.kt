/*
 * Stores and reads purchase order lines in the purchase_order_lines table through a Room database.
 * One insert adapter, built once in init, turns entities into INSERT OR REPLACE rows for batch
 * writes. The read methods bind an id, step through the result and rebuild entities column by
 * column, checking nullable columns for NULL before reading them. Writes run inside a transaction,
 * one-shot reads run read-only outside one, and observeForOrder wraps its query in a Flow that
 * reruns when the table changes. applyServerLine rewrites a stored line in place with server
 * values, and clearSyncedOrdersLines prunes lines whose orders carry no pending flags.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class PurchaseOrderLineDao_Impl(
  private val __db: RoomDatabase,
) : PurchaseOrderLineDao {
  /**
   * Built in init and reused by every insertAll call; it holds the SQL and the mapping from entity
   * fields to statement parameters.
   */
  private val __insertAdapterOfPurchaseOrderLineEntity: EntityInsertAdapter<PurchaseOrderLineEntity>

  init {
    this.__insertAdapterOfPurchaseOrderLineEntity = object :
        EntityInsertAdapter<PurchaseOrderLineEntity>() {
      // nullif(?, 0) stores a localId of 0 as NULL, so a new line can take a key from the table,
      // while a nonzero localId names an exact row. OR REPLACE removes any existing row that
      // clashes on a unique key before inserting, so re-inserting a line with a known localId
      // overwrites it instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `purchase_order_lines` (`localId`,`purchaseOrderId`,`serverLineId`,`productId`,`productName`,`quantity`,`qtyReceived`,`priceUnit`,`salePrice`,`lotName`,`expirationDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and must follow the column order in createQuery, from 1 for
      // localId through 11 for expirationDate; moving a column there without moving its index here
      // writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: PurchaseOrderLineEntity) {
        statement.bindLong(1, entity.localId)
        statement.bindLong(2, entity.purchaseOrderId)
        // serverLineId and expirationDate are the only nullable fields, so they alone need an
        // explicit bindNull branch.
        val _tmpServerLineId: Long? = entity.serverLineId
        if (_tmpServerLineId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpServerLineId)
        }
        statement.bindLong(4, entity.productId)
        statement.bindText(5, entity.productName)
        statement.bindDouble(6, entity.quantity)
        statement.bindDouble(7, entity.qtyReceived)
        statement.bindDouble(8, entity.priceUnit)
        statement.bindDouble(9, entity.salePrice)
        statement.bindText(10, entity.lotName)
        val _tmpExpirationDate: String? = entity.expirationDate
        if (_tmpExpirationDate == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpExpirationDate)
        }
      }
    }
  }

  /**
   * The whole batch is written in one transaction (third argument true), so an exception part way
   * leaves none of it in the table; an empty list inserts nothing.
   */
  public override suspend fun insertAll(lines: List<PurchaseOrderLineEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseOrderLineEntity.insert(_connection, lines)
  }

  /**
   * The Flow's block runs when collection starts and again each time Room reports
   * purchase_order_lines as changed; edits to other tables, such as purchase_orders, do not
   * re-emit. An order with no lines emits an empty list.
   */
  public override fun observeForOrder(orderId: Long): Flow<List<PurchaseOrderLineEntity>> {
    val _sql: String = "SELECT * FROM purchase_order_lines WHERE purchaseOrderId = ? ORDER BY localId ASC"
    return createFlow(__db, false, arrayOf("purchase_order_lines")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        // Column positions are looked up by name once per run, before stepping, because SELECT *
        // returns columns in table order; a missing column throws here rather than giving a wrong
        // read.
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfPurchaseOrderId: Int = getColumnIndexOrThrow(_stmt, "purchaseOrderId")
        val _columnIndexOfServerLineId: Int = getColumnIndexOrThrow(_stmt, "serverLineId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfQtyReceived: Int = getColumnIndexOrThrow(_stmt, "qtyReceived")
        val _columnIndexOfPriceUnit: Int = getColumnIndexOrThrow(_stmt, "priceUnit")
        val _columnIndexOfSalePrice: Int = getColumnIndexOrThrow(_stmt, "salePrice")
        val _columnIndexOfLotName: Int = getColumnIndexOrThrow(_stmt, "lotName")
        val _columnIndexOfExpirationDate: Int = getColumnIndexOrThrow(_stmt, "expirationDate")
        val _result: MutableList<PurchaseOrderLineEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, so the loop collects
        // every matching line in localId order.
        while (_stmt.step()) {
          val _item: PurchaseOrderLineEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpPurchaseOrderId: Long
          _tmpPurchaseOrderId = _stmt.getLong(_columnIndexOfPurchaseOrderId)
          val _tmpServerLineId: Long?
          if (_stmt.isNull(_columnIndexOfServerLineId)) {
            _tmpServerLineId = null
          } else {
            _tmpServerLineId = _stmt.getLong(_columnIndexOfServerLineId)
          }
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpQtyReceived: Double
          _tmpQtyReceived = _stmt.getDouble(_columnIndexOfQtyReceived)
          val _tmpPriceUnit: Double
          _tmpPriceUnit = _stmt.getDouble(_columnIndexOfPriceUnit)
          val _tmpSalePrice: Double
          _tmpSalePrice = _stmt.getDouble(_columnIndexOfSalePrice)
          val _tmpLotName: String
          _tmpLotName = _stmt.getText(_columnIndexOfLotName)
          val _tmpExpirationDate: String?
          if (_stmt.isNull(_columnIndexOfExpirationDate)) {
            _tmpExpirationDate = null
          } else {
            _tmpExpirationDate = _stmt.getText(_columnIndexOfExpirationDate)
          }
          _item =
              PurchaseOrderLineEntity(_tmpLocalId,_tmpPurchaseOrderId,_tmpServerLineId,_tmpProductId,_tmpProductName,_tmpQuantity,_tmpQtyReceived,_tmpPriceUnit,_tmpSalePrice,_tmpLotName,_tmpExpirationDate)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so the statement is released even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same query and row mapping as observeForOrder, but a single read-only snapshot (second
   * argument true) that returns once instead of following later changes.
   */
  public override suspend fun getForOrder(orderId: Long): List<PurchaseOrderLineEntity> {
    val _sql: String = "SELECT * FROM purchase_order_lines WHERE purchaseOrderId = ? ORDER BY localId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfPurchaseOrderId: Int = getColumnIndexOrThrow(_stmt, "purchaseOrderId")
        val _columnIndexOfServerLineId: Int = getColumnIndexOrThrow(_stmt, "serverLineId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfQtyReceived: Int = getColumnIndexOrThrow(_stmt, "qtyReceived")
        val _columnIndexOfPriceUnit: Int = getColumnIndexOrThrow(_stmt, "priceUnit")
        val _columnIndexOfSalePrice: Int = getColumnIndexOrThrow(_stmt, "salePrice")
        val _columnIndexOfLotName: Int = getColumnIndexOrThrow(_stmt, "lotName")
        val _columnIndexOfExpirationDate: Int = getColumnIndexOrThrow(_stmt, "expirationDate")
        val _result: MutableList<PurchaseOrderLineEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PurchaseOrderLineEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpPurchaseOrderId: Long
          _tmpPurchaseOrderId = _stmt.getLong(_columnIndexOfPurchaseOrderId)
          val _tmpServerLineId: Long?
          if (_stmt.isNull(_columnIndexOfServerLineId)) {
            _tmpServerLineId = null
          } else {
            _tmpServerLineId = _stmt.getLong(_columnIndexOfServerLineId)
          }
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpQtyReceived: Double
          _tmpQtyReceived = _stmt.getDouble(_columnIndexOfQtyReceived)
          val _tmpPriceUnit: Double
          _tmpPriceUnit = _stmt.getDouble(_columnIndexOfPriceUnit)
          val _tmpSalePrice: Double
          _tmpSalePrice = _stmt.getDouble(_columnIndexOfSalePrice)
          val _tmpLotName: String
          _tmpLotName = _stmt.getText(_columnIndexOfLotName)
          val _tmpExpirationDate: String?
          if (_stmt.isNull(_columnIndexOfExpirationDate)) {
            _tmpExpirationDate = null
          } else {
            _tmpExpirationDate = _stmt.getText(_columnIndexOfExpirationDate)
          }
          _item =
              PurchaseOrderLineEntity(_tmpLocalId,_tmpPurchaseOrderId,_tmpServerLineId,_tmpProductId,_tmpProductName,_tmpQuantity,_tmpQtyReceived,_tmpPriceUnit,_tmpSalePrice,_tmpLotName,_tmpExpirationDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads at most one row, through LIMIT 1 and a single step(); returns null when no line has this
   * localId.
   */
  public override suspend fun getByLocalId(localId: Long): PurchaseOrderLineEntity? {
    val _sql: String = "SELECT * FROM purchase_order_lines WHERE localId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, localId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfPurchaseOrderId: Int = getColumnIndexOrThrow(_stmt, "purchaseOrderId")
        val _columnIndexOfServerLineId: Int = getColumnIndexOrThrow(_stmt, "serverLineId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfQtyReceived: Int = getColumnIndexOrThrow(_stmt, "qtyReceived")
        val _columnIndexOfPriceUnit: Int = getColumnIndexOrThrow(_stmt, "priceUnit")
        val _columnIndexOfSalePrice: Int = getColumnIndexOrThrow(_stmt, "salePrice")
        val _columnIndexOfLotName: Int = getColumnIndexOrThrow(_stmt, "lotName")
        val _columnIndexOfExpirationDate: Int = getColumnIndexOrThrow(_stmt, "expirationDate")
        val _result: PurchaseOrderLineEntity?
        if (_stmt.step()) {
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpPurchaseOrderId: Long
          _tmpPurchaseOrderId = _stmt.getLong(_columnIndexOfPurchaseOrderId)
          val _tmpServerLineId: Long?
          if (_stmt.isNull(_columnIndexOfServerLineId)) {
            _tmpServerLineId = null
          } else {
            _tmpServerLineId = _stmt.getLong(_columnIndexOfServerLineId)
          }
          val _tmpProductId: Long
          _tmpProductId = _stmt.getLong(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpQuantity: Double
          _tmpQuantity = _stmt.getDouble(_columnIndexOfQuantity)
          val _tmpQtyReceived: Double
          _tmpQtyReceived = _stmt.getDouble(_columnIndexOfQtyReceived)
          val _tmpPriceUnit: Double
          _tmpPriceUnit = _stmt.getDouble(_columnIndexOfPriceUnit)
          val _tmpSalePrice: Double
          _tmpSalePrice = _stmt.getDouble(_columnIndexOfSalePrice)
          val _tmpLotName: String
          _tmpLotName = _stmt.getText(_columnIndexOfLotName)
          val _tmpExpirationDate: String?
          if (_stmt.isNull(_columnIndexOfExpirationDate)) {
            _tmpExpirationDate = null
          } else {
            _tmpExpirationDate = _stmt.getText(_columnIndexOfExpirationDate)
          }
          _result =
              PurchaseOrderLineEntity(_tmpLocalId,_tmpPurchaseOrderId,_tmpServerLineId,_tmpProductId,_tmpProductName,_tmpQuantity,_tmpQtyReceived,_tmpPriceUnit,_tmpSalePrice,_tmpLotName,_tmpExpirationDate)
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
   * Removes every line of one order inside a transaction; an order id with no lines deletes
   * nothing and raises no error.
   */
  public override suspend fun deleteForOrder(orderId: Long): Unit {
    val _sql: String = "DELETE FROM purchase_order_lines WHERE purchaseOrderId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, orderId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearSyncedOrdersLines(): Unit {
    // Lines are matched against purchase_orders.odooId, so a line is pruned only when its
    // purchaseOrderId holds that order's odooId and all three pending flags are 0; lines of an
    // order with any flag set, or with no matching order row, are kept.
    val _sql: String = "DELETE FROM purchase_order_lines WHERE purchaseOrderId IN (SELECT odooId FROM purchase_orders WHERE pendingSync = 0 AND receivePending = 0 AND updatePending = 0)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites the order link, server id, name, quantity and both prices of the line with this
   * localId, leaving productId, qtyReceived, lotName and expirationDate as stored; if no line has
   * that localId nothing changes.
   */
  public override suspend fun applyServerLine(
    localId: Long,
    newOrderId: Long,
    serverLineId: Long,
    productName: String,
    quantity: Double,
    priceUnit: Double,
    salePrice: Double,
  ): Unit {
    val _sql: String = """
        |
        |        UPDATE purchase_order_lines
        |        SET purchaseOrderId = ?, serverLineId = ?,
        |            productName = ?, quantity = ?,
        |            priceUnit = ?, salePrice = ?
        |        WHERE localId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the SQL, not the parameter list: newOrderId is parameter 1, and localId,
        // the first argument, is bound last as parameter 7 for the WHERE clause.
        _stmt.bindLong(_argIndex, newOrderId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, serverLineId)
        _argIndex = 3
        _stmt.bindText(_argIndex, productName)
        _argIndex = 4
        _stmt.bindDouble(_argIndex, quantity)
        _argIndex = 5
        _stmt.bindDouble(_argIndex, priceUnit)
        _argIndex = 6
        _stmt.bindDouble(_argIndex, salePrice)
        _argIndex = 7
        _stmt.bindLong(_argIndex, localId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps to a Long, Double or String, none of which needs a type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
