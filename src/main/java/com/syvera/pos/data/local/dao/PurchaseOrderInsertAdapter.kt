/*
 * Writes one PurchaseOrderEntity as a row of the purchase_orders table. createQuery supplies the
 * SQL with thirteen placeholders, and bind fills them from the entity in column order, storing
 * each Boolean flag as an integer.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.syvera.pos.data.local.entity.PurchaseOrderEntity

internal class PurchaseOrderInsertAdapter : EntityInsertAdapter<PurchaseOrderEntity>() {
  /**
   * With INSERT OR REPLACE, a row that conflicts on a unique or primary key is deleted and the new
   * one inserted, so saving again overwrites instead of failing.
   */
  protected override fun createQuery(): String = "INSERT OR REPLACE INTO `purchase_orders` (`odooId`,`clientUuid`,`name`,`state`,`partnerId`,`partnerName`,`dateOrder`,`amountTotal`,`received`,`createdAt`,`pendingSync`,`receivePending`,`updatePending`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseOrderEntity) {
    // Indices start at 1 and must follow the column order in createQuery; changing one without the
    // other writes values into the wrong columns.
    statement.bindLong(1, entity.odooId)
    statement.bindText(2, entity.clientUuid)
    statement.bindText(3, entity.name)
    statement.bindText(4, entity.state)
    statement.bindLong(5, entity.partnerId)
    statement.bindText(6, entity.partnerName)
    statement.bindText(7, entity.dateOrder)
    statement.bindDouble(8, entity.amountTotal)
    // SQLite has no boolean type, so true is stored as 1 and false as 0; the line DAO's
    // clearSyncedOrdersLines relies on this when it tests these flags against 0.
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
