/*
 * Declares the Room database over thirteen entity tables and the thirteen DAO accessors the
 * repositories use. The container builds one instance from the database file and hands its DAOs to
 * each repository. Enum columns on any table are stored as text through the converters, so DAO
 * queries compare them against constant names. Raising the version number changes the schema
 * version Room checks the file against.
 */
package com.syvera.pos.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.syvera.pos.data.local.dao.CategoryDao
import com.syvera.pos.data.local.dao.EmployeeDao
import com.syvera.pos.data.local.dao.LotDao
import com.syvera.pos.data.local.dao.OrderDao
import com.syvera.pos.data.local.dao.OrderLineDao
import com.syvera.pos.data.local.dao.PaymentDao
import com.syvera.pos.data.local.dao.PaymentMethodDao
import com.syvera.pos.data.local.dao.ProductDao
import com.syvera.pos.data.local.dao.PurchaseOrderDao
import com.syvera.pos.data.local.dao.PurchaseOrderLineDao
import com.syvera.pos.data.local.dao.SessionDao
import com.syvera.pos.data.local.dao.SupplierDao
import com.syvera.pos.data.local.dao.SyncQueueDao
import com.syvera.pos.data.local.entity.CategoryEntity
import com.syvera.pos.data.local.entity.EmployeeEntity
import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.OrderLineEntity
import com.syvera.pos.data.local.entity.PaymentEntity
import com.syvera.pos.data.local.entity.PaymentMethodEntity
import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.local.entity.PurchaseOrderEntity
import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.local.entity.SessionEntity
import com.syvera.pos.data.local.entity.SupplierEntity
import com.syvera.pos.data.local.entity.SyncQueueEntity

/**
 * The local database; PosDatabase_Impl holds the schema (version 20) and creates the DAOs.
 */
@Database(
    entities = [
        ProductEntity::class, CategoryEntity::class, OrderEntity::class, OrderLineEntity::class,
        PaymentEntity::class, SyncQueueEntity::class, SessionEntity::class, LotEntity::class,
        EmployeeEntity::class, PaymentMethodEntity::class, PurchaseOrderEntity::class,
        PurchaseOrderLineEntity::class, SupplierEntity::class,
    ],
    version = 20,
)
/**
 * Registered on the database rather than on a DAO, so every DAO and entity here can use the enum
 * conversions.
 */
@TypeConverters(Converters::class)
abstract class PosDatabase : RoomDatabase() {
    /**
     * The container passes this DAO to both the catalog repository and the sync scheduler.
     */
    abstract fun productDao(): ProductDao
    abstract fun categoryDao(): CategoryDao
    abstract fun orderDao(): OrderDao
    abstract fun orderLineDao(): OrderLineDao
    abstract fun paymentDao(): PaymentDao
    /**
     * The purchase, catalog and order repositories all receive this DAO, so their queued
     * operations land in one shared table.
     */
    abstract fun syncQueueDao(): SyncQueueDao
    abstract fun sessionDao(): SessionDao
    abstract fun lotDao(): LotDao
    abstract fun employeeDao(): EmployeeDao
    abstract fun paymentMethodDao(): PaymentMethodDao
    abstract fun purchaseOrderDao(): PurchaseOrderDao
    abstract fun purchaseOrderLineDao(): PurchaseOrderLineDao
    abstract fun supplierDao(): SupplierDao
}
