/*
 * Stores and reads PurchaseOrderEntity rows in the `purchase_orders` table through Room's SQLite
 * driver API. Whole-entity writes go through one insert adapter built in init. Targeted changes
 * each prepare one UPDATE or DELETE statement and run it inside performSuspending with a write
 * transaction. Point reads run read-only, and observeAll wraps its query in a Flow that re-runs
 * whenever `purchase_orders` changes. Every read decodes the thirteen columns by name into the
 * entity constructor in a fixed order, turning stored 0/1 integers back into Booleans. remapId
 * clears pendingSync and updateFromServer clears receivePending and updatePending, which is what
 * later makes a row match clearSynced's filter.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class PurchaseOrderDao_Impl(
  __db: RoomDatabase,
) : PurchaseOrderDao {
  /**
   * Database every method gets its connections from; set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Shared by upsert and upsertAll so both bind entities the same way; built once in init rather
   * than per call.
   */
  private val __insertAdapterOfPurchaseOrderEntity: EntityInsertAdapter<PurchaseOrderEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfPurchaseOrderEntity = object : EntityInsertAdapter<PurchaseOrderEntity>() {
      // On a conflict with a unique or primary key, INSERT OR REPLACE deletes the existing row and
      // inserts the full entity. An upsert therefore overwrites every column, pending flags
      // included. nullif(?, 0) stores an odooId of 0 as NULL, and any other value as given. The
      // column order here must match bind indexes 1 to 13 below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `purchase_orders` (`odooId`,`clientUuid`,`name`,`state`,`partnerId`,`partnerName`,`dateOrder`,`amountTotal`,`received`,`createdAt`,`pendingSync`,`receivePending`,`updatePending`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PurchaseOrderEntity) {
        // Index 1 is the `nullif(?, 0)` slot, so an entity with odooId 0 reaches the table as NULL
        // in that column.
        statement.bindLong(1, entity.odooId)
        statement.bindText(2, entity.clientUuid)
        statement.bindText(3, entity.name)
        statement.bindText(4, entity.state)
        statement.bindLong(5, entity.partnerId)
        statement.bindText(6, entity.partnerName)
        statement.bindText(7, entity.dateOrder)
        statement.bindDouble(8, entity.amountTotal)
        // Flags are bound as 1 for true and 0 for false. The reads below and clearSynced's `= 0`
        // tests depend on this encoding.
        val _tmp: Int = if (entity.received) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.createdAt)
        val _tmp_1: Int = if (entity.pendingSync) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.receivePending) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.updatePending) 1 else 0
        statement.bindLong(13, _tmp_3.toLong())
      }
    }
  }

  /**
   * The arguments mean not read-only and inside a transaction, so the single row is written
   * atomically.
   */
  public override suspend fun upsert(order: PurchaseOrderEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseOrderEntity.insert(_connection, order)
  }

  /**
   * The whole list is inserted on one connection in one transaction. An empty list writes nothing.
   */
  public override suspend fun upsertAll(orders: List<PurchaseOrderEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseOrderEntity.insert(_connection, orders)
  }

  /**
   * Each emission is the full table as a fresh list. createFlow watches `purchase_orders` and
   * re-runs the block after writes to it, so any upsert, delete or update in this DAO leads to a
   * new emission.
   */
  public override fun observeAll(): Flow<List<PurchaseOrderEntity>> {
    // Newest first by createdAt: a row with createdAt 200 is listed before one with 100. The SQL
    // leaves the order of equal createdAt values unspecified.
    val _sql: String = "SELECT * FROM purchase_orders ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("purchase_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // finally closes the statement even when a column lookup or step throws, so a failed run
      // does not leave it open.
      try {
        // Indexes are looked up by name once per query run, before any row is stepped.
        // getColumnIndexOrThrow throws if the result lacks a column, so a schema mismatch fails
        // here instead of reading the wrong column.
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfPartnerId: Int = getColumnIndexOrThrow(_stmt, "partnerId")
        val _columnIndexOfPartnerName: Int = getColumnIndexOrThrow(_stmt, "partnerName")
        val _columnIndexOfDateOrder: Int = getColumnIndexOrThrow(_stmt, "dateOrder")
        val _columnIndexOfAmountTotal: Int = getColumnIndexOrThrow(_stmt, "amountTotal")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        val _columnIndexOfReceivePending: Int = getColumnIndexOrThrow(_stmt, "receivePending")
        val _columnIndexOfUpdatePending: Int = getColumnIndexOrThrow(_stmt, "updatePending")
        val _result: MutableList<PurchaseOrderEntity> = mutableListOf()
        // step() returns true once per row. An empty table yields an empty list, never null.
        while (_stmt.step()) {
          val _item: PurchaseOrderEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpPartnerId: Long
          _tmpPartnerId = _stmt.getLong(_columnIndexOfPartnerId)
          val _tmpPartnerName: String
          _tmpPartnerName = _stmt.getText(_columnIndexOfPartnerName)
          val _tmpDateOrder: String
          _tmpDateOrder = _stmt.getText(_columnIndexOfDateOrder)
          val _tmpAmountTotal: Double
          _tmpAmountTotal = _stmt.getDouble(_columnIndexOfAmountTotal)
          val _tmpReceived: Boolean
          val _tmp: Int
          // Any nonzero stored value decodes as true: 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfReceived).toInt()
          _tmpReceived = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPendingSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_1 != 0
          val _tmpReceivePending: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfReceivePending).toInt()
          _tmpReceivePending = _tmp_2 != 0
          val _tmpUpdatePending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUpdatePending).toInt()
          _tmpUpdatePending = _tmp_3 != 0
          // The arguments are positional and must stay in the order of PurchaseOrderEntity's
          // constructor parameters.
          _item = PurchaseOrderEntity(_tmpOdooId,_tmpClientUuid,_tmpName,_tmpState,_tmpPartnerId,_tmpPartnerName,_tmpDateOrder,_tmpAmountTotal,_tmpReceived,_tmpCreatedAt,_tmpPendingSync,_tmpReceivePending,_tmpUpdatePending)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs read-only and outside a transaction. Returns null when no row has this odooId.
   */
  public override suspend fun getById(odooId: Long): PurchaseOrderEntity? {
    // LIMIT 1 caps the result at one row, so only the first match is decoded if several share the
    // id.
    val _sql: String = "SELECT * FROM purchase_orders WHERE odooId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the only parameter, the `?` in the WHERE clause, at index 1.
        _stmt.bindLong(_argIndex, odooId)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfPartnerId: Int = getColumnIndexOrThrow(_stmt, "partnerId")
        val _columnIndexOfPartnerName: Int = getColumnIndexOrThrow(_stmt, "partnerName")
        val _columnIndexOfDateOrder: Int = getColumnIndexOrThrow(_stmt, "dateOrder")
        val _columnIndexOfAmountTotal: Int = getColumnIndexOrThrow(_stmt, "amountTotal")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        val _columnIndexOfReceivePending: Int = getColumnIndexOrThrow(_stmt, "receivePending")
        val _columnIndexOfUpdatePending: Int = getColumnIndexOrThrow(_stmt, "updatePending")
        val _result: PurchaseOrderEntity?
        if (_stmt.step()) {
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpPartnerId: Long
          _tmpPartnerId = _stmt.getLong(_columnIndexOfPartnerId)
          val _tmpPartnerName: String
          _tmpPartnerName = _stmt.getText(_columnIndexOfPartnerName)
          val _tmpDateOrder: String
          _tmpDateOrder = _stmt.getText(_columnIndexOfDateOrder)
          val _tmpAmountTotal: Double
          _tmpAmountTotal = _stmt.getDouble(_columnIndexOfAmountTotal)
          val _tmpReceived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfReceived).toInt()
          _tmpReceived = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPendingSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_1 != 0
          val _tmpReceivePending: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfReceivePending).toInt()
          _tmpReceivePending = _tmp_2 != 0
          val _tmpUpdatePending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUpdatePending).toInt()
          _tmpUpdatePending = _tmp_3 != 0
          _result = PurchaseOrderEntity(_tmpOdooId,_tmpClientUuid,_tmpName,_tmpState,_tmpPartnerId,_tmpPartnerName,_tmpDateOrder,_tmpAmountTotal,_tmpReceived,_tmpCreatedAt,_tmpPendingSync,_tmpReceivePending,_tmpUpdatePending)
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
   * Same decoding as getById, but matched on the clientUuid text. The comparison is exact, and a
   * missing match returns null.
   */
  public override suspend fun getByClientUuid(clientUuid: String): PurchaseOrderEntity? {
    val _sql: String = "SELECT * FROM purchase_orders WHERE clientUuid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The uuid is bound as text at index 1, the WHERE placeholder.
        _stmt.bindText(_argIndex, clientUuid)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfClientUuid: Int = getColumnIndexOrThrow(_stmt, "clientUuid")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfPartnerId: Int = getColumnIndexOrThrow(_stmt, "partnerId")
        val _columnIndexOfPartnerName: Int = getColumnIndexOrThrow(_stmt, "partnerName")
        val _columnIndexOfDateOrder: Int = getColumnIndexOrThrow(_stmt, "dateOrder")
        val _columnIndexOfAmountTotal: Int = getColumnIndexOrThrow(_stmt, "amountTotal")
        val _columnIndexOfReceived: Int = getColumnIndexOrThrow(_stmt, "received")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        val _columnIndexOfReceivePending: Int = getColumnIndexOrThrow(_stmt, "receivePending")
        val _columnIndexOfUpdatePending: Int = getColumnIndexOrThrow(_stmt, "updatePending")
        val _result: PurchaseOrderEntity?
        if (_stmt.step()) {
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpClientUuid: String
          _tmpClientUuid = _stmt.getText(_columnIndexOfClientUuid)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpPartnerId: Long
          _tmpPartnerId = _stmt.getLong(_columnIndexOfPartnerId)
          val _tmpPartnerName: String
          _tmpPartnerName = _stmt.getText(_columnIndexOfPartnerName)
          val _tmpDateOrder: String
          _tmpDateOrder = _stmt.getText(_columnIndexOfDateOrder)
          val _tmpAmountTotal: Double
          _tmpAmountTotal = _stmt.getDouble(_columnIndexOfAmountTotal)
          val _tmpReceived: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfReceived).toInt()
          _tmpReceived = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpPendingSync: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_1 != 0
          val _tmpReceivePending: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfReceivePending).toInt()
          _tmpReceivePending = _tmp_2 != 0
          val _tmpUpdatePending: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfUpdatePending).toInt()
          _tmpUpdatePending = _tmp_3 != 0
          _result = PurchaseOrderEntity(_tmpOdooId,_tmpClientUuid,_tmpName,_tmpState,_tmpPartnerId,_tmpPartnerName,_tmpDateOrder,_tmpAmountTotal,_tmpReceived,_tmpCreatedAt,_tmpPendingSync,_tmpReceivePending,_tmpUpdatePending)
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
   * Removes every row with this odooId. If no row matches, nothing changes and no error is raised.
   */
  public override suspend fun deleteById(odooId: Long) {
    val _sql: String = "DELETE FROM purchase_orders WHERE odooId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, odooId)
        // A single step executes the DELETE. Its return value is ignored because the statement
        // yields no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only rows whose three flags are all 0. A row with pendingSync 0 and receivePending 1
   * is kept, as is any row with another flag still set.
   */
  public override suspend fun clearSynced() {
    val _sql: String = "DELETE FROM purchase_orders WHERE pendingSync = 0 AND receivePending = 0 AND updatePending = 0"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the whole DELETE; no parameters are bound.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves a row from oldId to newId, overwrites name and state, and clears pendingSync.
   * receivePending and updatePending stay as they were. If no row has oldId, nothing changes.
   */
  public override suspend fun remapId(
    oldId: Long,
    newId: Long,
    name: String,
    state: String,
  ) {
    // The placeholders bind in SQL order: newId at 1, name at 2, state at 3, and oldId at 4 for
    // the WHERE clause.
    val _sql: String = "UPDATE purchase_orders SET odooId = ?, name = ?, state = ?, pendingSync = 0 WHERE odooId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, newId)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        _argIndex = 3
        _stmt.bindText(_argIndex, state)
        _argIndex = 4
        _stmt.bindLong(_argIndex, oldId)
        // Executes the UPDATE in one step inside the write transaction opened by
        // performSuspending.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites name, state, amountTotal and received on the row with this odooId, and clears
   * receivePending and updatePending. pendingSync, partnerId and the other columns are left alone.
   */
  public override suspend fun updateFromServer(
    odooId: Long,
    name: String,
    state: String,
    amountTotal: Double,
    received: Boolean,
  ) {
    // Only the SET values and the key are parameters. The two flag resets are literal zeros in the
    // SQL.
    val _sql: String = "UPDATE purchase_orders SET name = ?, state = ?, amountTotal = ?, received = ?, receivePending = 0, updatePending = 0 WHERE odooId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindText(_argIndex, state)
        _argIndex = 3
        _stmt.bindDouble(_argIndex, amountTotal)
        _argIndex = 4
        // Uses the same 1/0 encoding as the insert adapter, so a value written here decodes the
        // same way on read.
        val _tmp: Int = if (received) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 5
        // The key is bound last, at index 5, matching the WHERE placeholder at the end of the
        // statement.
        _stmt.bindLong(_argIndex, odooId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rewrites partnerId on every row that holds oldPartnerId, so all such orders afterwards
   * reference newPartnerId. Zero matching rows is not an error, and no other column or flag
   * changes.
   */
  public override suspend fun remapPartnerId(oldPartnerId: Long, newPartnerId: Long) {
    val _sql: String = "UPDATE purchase_orders SET partnerId = ? WHERE partnerId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // newPartnerId fills the SET placeholder at 1, and oldPartnerId fills the WHERE
        // placeholder at 2.
        _stmt.bindLong(_argIndex, newPartnerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, oldPartnerId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports that no type converters are needed: every column is bound and read with the built-in
   * long, text and double calls, and Booleans are converted inline.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
