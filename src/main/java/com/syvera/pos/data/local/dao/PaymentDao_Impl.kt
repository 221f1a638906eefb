package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.Converters
import com.syvera.pos.data.local.entity.PaymentEntity
import com.syvera.pos.data.local.entity.SyncState

import javax.`annotation`.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class PaymentDao_Impl(
  __db: RoomDatabase,
) : PaymentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPaymentEntity: EntityInsertAdapter<PaymentEntity>

  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfPaymentEntity = object : EntityInsertAdapter<PaymentEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `payments` (`localId`,`orderLocalId`,`amount`,`methodCode`,`odooPaymentMethodId`,`createdAt`,`syncState`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentEntity) {
        statement.bindLong(1, entity.localId)
        statement.bindText(2, entity.orderLocalId)
        statement.bindDouble(3, entity.amount)
        statement.bindText(4, entity.methodCode)
        statement.bindLong(5, entity.odooPaymentMethodId)
        statement.bindLong(6, entity.createdAt)
        val _tmp: String = __converters.fromSyncState(entity.syncState)
        statement.bindText(7, _tmp)
      }
    }
  }

  public override suspend fun insert(payment: PaymentEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfPaymentEntity.insertAndReturnId(_connection, payment)
    _result
  }

  public override suspend fun insertAll(payments: List<PaymentEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfPaymentEntity.insert(_connection, payments)
  }

  public override fun observeByOrder(orderLocalId: String): Flow<List<PaymentEntity>> {
    val _sql: String = "SELECT * FROM payments WHERE orderLocalId = ?"
    return createFlow(__db, false, arrayOf("payments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderLocalId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOrderLocalId: Int = getColumnIndexOrThrow(_stmt, "orderLocalId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMethodCode: Int = getColumnIndexOrThrow(_stmt, "methodCode")
        val _columnIndexOfOdooPaymentMethodId: Int = getColumnIndexOrThrow(_stmt,
            "odooPaymentMethodId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<PaymentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpMethodCode: String
          _tmpMethodCode = _stmt.getText(_columnIndexOfMethodCode)
          val _tmpOdooPaymentMethodId: Long
          _tmpOdooPaymentMethodId = _stmt.getLong(_columnIndexOfOdooPaymentMethodId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: SyncState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = __converters.toSyncState(_tmp)
          _item =
              PaymentEntity(_tmpLocalId,_tmpOrderLocalId,_tmpAmount,_tmpMethodCode,_tmpOdooPaymentMethodId,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByOrder(orderLocalId: String): List<PaymentEntity> {
    val _sql: String = "SELECT * FROM payments WHERE orderLocalId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderLocalId)
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOrderLocalId: Int = getColumnIndexOrThrow(_stmt, "orderLocalId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMethodCode: Int = getColumnIndexOrThrow(_stmt, "methodCode")
        val _columnIndexOfOdooPaymentMethodId: Int = getColumnIndexOrThrow(_stmt,
            "odooPaymentMethodId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<PaymentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpMethodCode: String
          _tmpMethodCode = _stmt.getText(_columnIndexOfMethodCode)
          val _tmpOdooPaymentMethodId: Long
          _tmpOdooPaymentMethodId = _stmt.getLong(_columnIndexOfOdooPaymentMethodId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: SyncState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = __converters.toSyncState(_tmp)
          _item =
              PaymentEntity(_tmpLocalId,_tmpOrderLocalId,_tmpAmount,_tmpMethodCode,_tmpOdooPaymentMethodId,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<PaymentEntity> {
    val _sql: String = "SELECT * FROM payments ORDER BY orderLocalId ASC, localId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfLocalId: Int = getColumnIndexOrThrow(_stmt, "localId")
        val _columnIndexOfOrderLocalId: Int = getColumnIndexOrThrow(_stmt, "orderLocalId")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMethodCode: Int = getColumnIndexOrThrow(_stmt, "methodCode")
        val _columnIndexOfOdooPaymentMethodId: Int = getColumnIndexOrThrow(_stmt,
            "odooPaymentMethodId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<PaymentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentEntity
          val _tmpLocalId: Long
          _tmpLocalId = _stmt.getLong(_columnIndexOfLocalId)
          val _tmpOrderLocalId: String
          _tmpOrderLocalId = _stmt.getText(_columnIndexOfOrderLocalId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpMethodCode: String
          _tmpMethodCode = _stmt.getText(_columnIndexOfMethodCode)
          val _tmpOdooPaymentMethodId: Long
          _tmpOdooPaymentMethodId = _stmt.getLong(_columnIndexOfOdooPaymentMethodId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpSyncState: SyncState
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSyncState)
          _tmpSyncState = __converters.toSyncState(_tmp)
          _item =
              PaymentEntity(_tmpLocalId,_tmpOrderLocalId,_tmpAmount,_tmpMethodCode,_tmpOdooPaymentMethodId,_tmpCreatedAt,_tmpSyncState)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalPaid(orderLocalId: String): Double {
    val _sql: String = "SELECT COALESCE(SUM(amount), 0) FROM payments WHERE orderLocalId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderLocalId)
        val _result: Double
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeUnsyncedCashTotal(sessionLocalId: String, cashMethodId: Long):
      Flow<Double> {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(p.amount), 0) FROM payments p
        |        INNER JOIN orders o ON o.localId = p.orderLocalId
        |        WHERE o.sessionLocalId = ? AND o.state = 'PAID' AND o.syncState != 'SYNCED'
        |          AND p.odooPaymentMethodId = ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("payments", "orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionLocalId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, cashMethodId)
        val _result: Double
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
