/*
 * Implements EmployeeDao on Room's connection API with two columns, odooId and name. Writes run as
 * transactions through performSuspending, and observeAll re-queries whenever the employees table
 * changes. The insert adapter and the read loop bind and read the columns in the same order.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.EmployeeEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class EmployeeDao_Impl(
  __db: RoomDatabase,
) : EmployeeDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEmployeeEntity: EntityInsertAdapter<EmployeeEntity>
  init {
    this.__db = __db
    // OR REPLACE lets a repeated download overwrite employees already stored under the same key
    // instead of failing.
    this.__insertAdapterOfEmployeeEntity = object : EntityInsertAdapter<EmployeeEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `employees` (`odooId`,`name`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EmployeeEntity) {
        statement.bindLong(1, entity.odooId)
        statement.bindText(2, entity.name)
      }
    }
  }

  /**
   * Runs in one write transaction, so a failure stores none of the list.
   */
  public override suspend fun upsertAll(employees: List<EmployeeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEmployeeEntity.insert(_connection, employees)
  }

  public override fun observeAll(): Flow<List<EmployeeEntity>> {
    val _sql: String = "SELECT * FROM employees ORDER BY name ASC"
    // Emits the full list on collection and again after each change to employees.
    return createFlow(__db, false, arrayOf("employees")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _result: MutableList<EmployeeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: EmployeeEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          _item = EmployeeEntity(_tmpOdooId,_tmpName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all employees in a write transaction; observers receive an empty list.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM employees"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Both columns are plain types, so no converters are required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
