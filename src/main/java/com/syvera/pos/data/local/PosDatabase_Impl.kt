/*
 * Backs the point-of-sale's local SQLite store through Room. It creates thirteen entity tables,
 * checks that an existing file has the expected shape, and hands out one lazily built DAO
 * implementation per table. Room drives the order of calls: createOpenDelegate supplies the
 * callbacks used when a connection opens, createAllTables runs for a file with no schema yet,
 * onValidateSchema confirms the shape after migrations, and onOpen turns on foreign keys and
 * starts change tracking on every open. The invalidation tracker watches the same table names that
 * createAllTables defines, and every DAO receives this database instance as its constructor
 * argument.
 */
package com.syvera.pos.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.syvera.pos.data.local.dao.CategoryDao
import com.syvera.pos.data.local.dao.CategoryDao_Impl
import com.syvera.pos.data.local.dao.EmployeeDao
import com.syvera.pos.data.local.dao.EmployeeDao_Impl
import com.syvera.pos.data.local.dao.LotDao
import com.syvera.pos.data.local.dao.LotDao_Impl
import com.syvera.pos.data.local.dao.OrderDao
import com.syvera.pos.data.local.dao.OrderDao_Impl
import com.syvera.pos.data.local.dao.OrderLineDao
import com.syvera.pos.data.local.dao.OrderLineDao_Impl
import com.syvera.pos.data.local.dao.PaymentDao
import com.syvera.pos.data.local.dao.PaymentDao_Impl
import com.syvera.pos.data.local.dao.PaymentMethodDao
import com.syvera.pos.data.local.dao.PaymentMethodDao_Impl
import com.syvera.pos.data.local.dao.ProductDao
import com.syvera.pos.data.local.dao.ProductDao_Impl
import com.syvera.pos.data.local.dao.PurchaseOrderDao
import com.syvera.pos.data.local.dao.PurchaseOrderDao_Impl
import com.syvera.pos.data.local.dao.PurchaseOrderLineDao
import com.syvera.pos.data.local.dao.PurchaseOrderLineDao_Impl
import com.syvera.pos.data.local.dao.SessionDao
import com.syvera.pos.data.local.dao.SessionDao_Impl
import com.syvera.pos.data.local.dao.SupplierDao
import com.syvera.pos.data.local.dao.SupplierDao_Impl
import com.syvera.pos.data.local.dao.SyncQueueDao
import com.syvera.pos.data.local.dao.SyncQueueDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete database that Room opens. It extends PosDatabase, fills in its abstract DAO accessors
 * and supplies the schema callbacks, version checks and change tracking Room needs to open the
 * file.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PosDatabase_Impl : PosDatabase() {
  /**
   * Built on the first productDao() call rather than at construction, so opening the database
   * creates no DAO until one is used. Kotlin's lazy with no mode is synchronized, so concurrent
   * first calls still produce a single ProductDao_Impl bound to this database.
   */
  private val _productDao: Lazy<ProductDao> = lazy {
    ProductDao_Impl(this)
  }

  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  /**
   * Same lazy pattern; the orders table this DAO serves is the parent of both order_lines and
   * payments through ON DELETE CASCADE keys.
   */
  private val _orderDao: Lazy<OrderDao> = lazy {
    OrderDao_Impl(this)
  }

  private val _orderLineDao: Lazy<OrderLineDao> = lazy {
    OrderLineDao_Impl(this)
  }

  private val _paymentDao: Lazy<PaymentDao> = lazy {
    PaymentDao_Impl(this)
  }

  /**
   * Same lazy pattern; sync_queue has no foreign keys, so its rows are never removed or blocked by
   * changes to other tables.
   */
  private val _syncQueueDao: Lazy<SyncQueueDao> = lazy {
    SyncQueueDao_Impl(this)
  }

  private val _sessionDao: Lazy<SessionDao> = lazy {
    SessionDao_Impl(this)
  }

  private val _lotDao: Lazy<LotDao> = lazy {
    LotDao_Impl(this)
  }

  private val _employeeDao: Lazy<EmployeeDao> = lazy {
    EmployeeDao_Impl(this)
  }

  private val _paymentMethodDao: Lazy<PaymentMethodDao> = lazy {
    PaymentMethodDao_Impl(this)
  }

  private val _purchaseOrderDao: Lazy<PurchaseOrderDao> = lazy {
    PurchaseOrderDao_Impl(this)
  }

  /**
   * purchase_order_lines holds purchaseOrderId with no foreign key or index, so unlike order_lines
   * its rows are not removed by the database when a purchase_orders row is deleted.
   */
  private val _purchaseOrderLineDao: Lazy<PurchaseOrderLineDao> = lazy {
    PurchaseOrderLineDao_Impl(this)
  }

  private val _supplierDao: Lazy<SupplierDao> = lazy {
    SupplierDao_Impl(this)
  }

  /**
   * Builds the object Room consults whenever the file is opened. The first argument is the schema
   * version, 20; the two strings are identity hashes that Room compares with the hash stored in
   * room_master_table to detect a schema that changed without a version change. Editing any table
   * here without changing the version and both hashes together makes opening an existing file
   * fail.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(20,
        "b5e3310d85f18cf7c83df32ebb012590", "1a9b045c26fff16a46e6890f6567609b") {
      // Creates every table for a file that has no schema yet. IF NOT EXISTS keeps a file that
      // already holds some of the tables from throwing. Column names, types and NOT NULL flags
      // here must agree exactly with the TableInfo expectations in onValidateSchema, or the same
      // file is rejected on a later validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        // odooId is the only primary key and is supplied by the caller, not AUTOINCREMENT, so
        // inserting an existing odooId conflicts unless the DAO uses a replace or ignore strategy.
        // categoryId may be NULL and has no foreign key to categories, so a product can hold a
        // category id that is not stored locally.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `products` (`odooId` INTEGER NOT NULL, `name` TEXT NOT NULL, `internalReference` TEXT NOT NULL, `barcode` TEXT NOT NULL, `dosage` TEXT NOT NULL, `dosageUnit` TEXT NOT NULL, `dosageForm` TEXT NOT NULL, `presentation` TEXT NOT NULL, `princepsGenerique` TEXT NOT NULL, `priceHospital` REAL NOT NULL, `reimbursementBasePrice` REAL NOT NULL, `reimbursementRate` REAL NOT NULL, `listPrice` REAL NOT NULL, `standardPrice` REAL NOT NULL, `qtyAvailable` REAL NOT NULL, `categoryId` INTEGER, `taxIds` TEXT NOT NULL, `taxRatePercent` REAL NOT NULL, `purchaseTaxIds` TEXT NOT NULL, `imageUrl` TEXT, `active` INTEGER NOT NULL, `lastSyncAt` INTEGER NOT NULL, `tracking` TEXT NOT NULL, `hasImage` INTEGER NOT NULL, `serverWriteDate` TEXT, `pendingSync` INTEGER NOT NULL, PRIMARY KEY(`odooId`))")
        // parentId is nullable and not a foreign key, so a category may name a parent that has no
        // row here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`odooId` INTEGER NOT NULL, `name` TEXT NOT NULL, `parentId` INTEGER, PRIMARY KEY(`odooId`))")
        // The primary key localId is TEXT and chosen by the caller, while odooId may be NULL, so
        // an order row can exist without any odooId. No foreign key ties sessionLocalId to
        // sessions.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`localId` TEXT NOT NULL, `odooId` INTEGER, `sequenceNumber` INTEGER NOT NULL, `sessionLocalId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `total` REAL NOT NULL, `taxTotal` REAL NOT NULL, `state` TEXT NOT NULL, `syncState` TEXT NOT NULL, `syncError` TEXT, `employeeId` INTEGER, `employeeName` TEXT, `customerId` INTEGER, `customerName` TEXT, `posReference` TEXT, PRIMARY KEY(`localId`))")
        // localId is AUTOINCREMENT, so SQLite never reuses the id of a deleted line. The foreign
        // key makes deleting an orders row delete its lines, but only while foreign keys are
        // enabled, which onOpen does for each connection. With ON UPDATE NO ACTION, changing an
        // order's localId while lines still reference it is rejected at the end of the statement.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `order_lines` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderLocalId` TEXT NOT NULL, `productOdooId` INTEGER NOT NULL, `productName` TEXT NOT NULL, `qty` REAL NOT NULL, `unitPrice` REAL NOT NULL, `discount` REAL NOT NULL, `taxIds` TEXT NOT NULL, `taxAmount` REAL NOT NULL, `subtotal` REAL NOT NULL, `total` REAL NOT NULL, `lotName` TEXT, FOREIGN KEY(`orderLocalId`) REFERENCES `orders`(`localId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // SQLite does not index child key columns by itself; this index lets the cascade and
        // per-order lookups find lines without scanning the whole table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_lines_orderLocalId` ON `order_lines` (`orderLocalId`)")
        // Non-unique, so one product may appear on any number of lines.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_order_lines_productOdooId` ON `order_lines` (`productOdooId`)")
        // Same cascade rule as order_lines: removing an order removes its payments while foreign
        // keys are on. odooPaymentMethodId is a plain INTEGER with no key to payment_methods, so
        // the database does not check that the method row exists.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payments` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderLocalId` TEXT NOT NULL, `amount` REAL NOT NULL, `methodCode` TEXT NOT NULL, `odooPaymentMethodId` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, FOREIGN KEY(`orderLocalId`) REFERENCES `orders`(`localId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payments_orderLocalId` ON `payments` (`orderLocalId`)")
        // No column has a DEFAULT, so every insert must supply attemptCount, status, priority,
        // correlationId and serverKey. Only lastError and conflictData may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sync_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `operationType` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `attemptCount` INTEGER NOT NULL, `lastError` TEXT, `status` TEXT NOT NULL, `priority` INTEGER NOT NULL, `correlationId` TEXT NOT NULL, `serverKey` TEXT NOT NULL, `conflictData` TEXT)")
        // localId is a caller-chosen TEXT key; odooSessionId and closedAt may be NULL, while
        // configId, state, openedAt and serverKey are required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`localId` TEXT NOT NULL, `odooSessionId` INTEGER, `configId` INTEGER NOT NULL, `state` TEXT NOT NULL, `openedAt` INTEGER NOT NULL, `serverKey` TEXT NOT NULL, `closedAt` INTEGER, PRIMARY KEY(`localId`))")
        // Composite primary key: the same lotId may repeat under different products, but each pair
        // appears once. Example: rows (productId 7, lotId 3) and (8, 3) coexist, while a second
        // (7, 3) conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `lots` (`productId` INTEGER NOT NULL, `lotId` INTEGER NOT NULL, `name` TEXT NOT NULL, `availableQuantity` REAL NOT NULL, `expirationDate` TEXT, `lotState` TEXT, PRIMARY KEY(`productId`, `lotId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `employees` (`odooId` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`odooId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payment_methods` (`odooId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isCustomerCredit` INTEGER NOT NULL, `isCashCount` INTEGER NOT NULL, PRIMARY KEY(`odooId`))")
        // odooId is the NOT NULL primary key, so every row needs one; clientUuid is NOT NULL but
        // has no unique index, so the database does not stop two rows from sharing a value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `purchase_orders` (`odooId` INTEGER NOT NULL, `clientUuid` TEXT NOT NULL, `name` TEXT NOT NULL, `state` TEXT NOT NULL, `partnerId` INTEGER NOT NULL, `partnerName` TEXT NOT NULL, `dateOrder` TEXT NOT NULL, `amountTotal` REAL NOT NULL, `received` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `pendingSync` INTEGER NOT NULL, `receivePending` INTEGER NOT NULL, `updatePending` INTEGER NOT NULL, PRIMARY KEY(`odooId`))")
        // Apart from the key, only serverLineId and expirationDate may be NULL. lotName is NOT
        // NULL here, unlike order_lines.lotName, so inserts must pass a non-null string.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `purchase_order_lines` (`localId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `purchaseOrderId` INTEGER NOT NULL, `serverLineId` INTEGER, `productId` INTEGER NOT NULL, `productName` TEXT NOT NULL, `quantity` REAL NOT NULL, `qtyReceived` REAL NOT NULL, `priceUnit` REAL NOT NULL, `salePrice` REAL NOT NULL, `lotName` TEXT NOT NULL, `expirationDate` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `suppliers` (`odooId` INTEGER NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`odooId`))")
        // Room's own bookkeeping table; it is left out of dropAllTables and of the invalidation
        // tracker's table list.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row whose hash equals the first hash
        // given to RoomOpenDelegate; on later opens Room reads it back to confirm the file was
        // built for this schema.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b5e3310d85f18cf7c83df32ebb012590')")
      }

      // Removes the thirteen entity tables but not room_master_table. Room calls this when it
      // recreates the file, for example on a destructive fallback, after which createAllTables
      // rebuilds the tables empty. IF EXISTS lets it run on a file that lacks some of them.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `products`")
        connection.execSQL("DROP TABLE IF EXISTS `categories`")
        connection.execSQL("DROP TABLE IF EXISTS `orders`")
        connection.execSQL("DROP TABLE IF EXISTS `order_lines`")
        connection.execSQL("DROP TABLE IF EXISTS `payments`")
        connection.execSQL("DROP TABLE IF EXISTS `sync_queue`")
        connection.execSQL("DROP TABLE IF EXISTS `sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `lots`")
        connection.execSQL("DROP TABLE IF EXISTS `employees`")
        connection.execSQL("DROP TABLE IF EXISTS `payment_methods`")
        connection.execSQL("DROP TABLE IF EXISTS `purchase_orders`")
        connection.execSQL("DROP TABLE IF EXISTS `purchase_order_lines`")
        connection.execSQL("DROP TABLE IF EXISTS `suppliers`")
      }

      // Nothing is seeded, so a newly created file starts with every table empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      // Removes the triggers Room keeps for FTS tables before migrations run, so they do not
      // interfere with table changes. No FTS table is declared in createAllTables, and the tracker
      // receives an empty shadow map to match.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No work after migrations; the resulting shape is checked separately by onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn it builds the expected TableInfo from columns, foreign keys and
      // indices, reads the real one from the file with read, and compares the two with equals. The
      // first table that differs returns an invalid result whose message shows both descriptions,
      // and the remaining tables are not checked. Only when all thirteen match does it return a
      // valid result. Tables are checked in the order createAllTables creates them.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Column arguments are name, declared type, not-null flag, position in the primary key (0
        // for none) and default value, which is null throughout. Example: odooId with position 1
        // is the single key column, while the lots block uses 1 and 2 for its two-column key.
        val _columnsProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsProducts.put("odooId", TableInfo.Column("odooId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("internalReference", TableInfo.Column("internalReference", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("barcode", TableInfo.Column("barcode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("dosage", TableInfo.Column("dosage", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("dosageUnit", TableInfo.Column("dosageUnit", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("dosageForm", TableInfo.Column("dosageForm", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("presentation", TableInfo.Column("presentation", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("princepsGenerique", TableInfo.Column("princepsGenerique", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("priceHospital", TableInfo.Column("priceHospital", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("reimbursementBasePrice", TableInfo.Column("reimbursementBasePrice",
            "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("reimbursementRate", TableInfo.Column("reimbursementRate", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("listPrice", TableInfo.Column("listPrice", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("standardPrice", TableInfo.Column("standardPrice", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("qtyAvailable", TableInfo.Column("qtyAvailable", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Nullable columns pass false for the not-null flag, matching the absent NOT NULL in
        // createAllTables; changing only one of the two sides makes this comparison fail.
        _columnsProducts.put("categoryId", TableInfo.Column("categoryId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("taxIds", TableInfo.Column("taxIds", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("taxRatePercent", TableInfo.Column("taxRatePercent", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("purchaseTaxIds", TableInfo.Column("purchaseTaxIds", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("active", TableInfo.Column("active", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("lastSyncAt", TableInfo.Column("lastSyncAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("tracking", TableInfo.Column("tracking", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("hasImage", TableInfo.Column("hasImage", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("serverWriteDate", TableInfo.Column("serverWriteDate", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsProducts.put("pendingSync", TableInfo.Column("pendingSync", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets mean products must have no foreign keys and no indices; an index added to the
        // file by a migration would make the table differ from this expectation.
        val _foreignKeysProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProducts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProducts: TableInfo = TableInfo("products", _columnsProducts, _foreignKeysProducts,
            _indicesProducts)
        // read asks SQLite for the table's columns, keys and indices as they exist in the file.
        // For a table that is not there, no columns come back and the comparison fails.
        val _existingProducts: TableInfo = read(connection, "products")
        if (!_infoProducts.equals(_existingProducts)) {
          // trimMargin strips everything up to each leading '|', so the message reads as the table
          // name with its entity class, followed by the Expected and Found blocks on their own
          // lines.
          return RoomOpenDelegate.ValidationResult(false, """
              |products(com.syvera.pos.data.local.entity.ProductEntity).
              | Expected:
              |""".trimMargin() + _infoProducts + """
              |
              | Found:
              |""".trimMargin() + _existingProducts)
        }
        val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategories.put("odooId", TableInfo.Column("odooId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCategories.put("parentId", TableInfo.Column("parentId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories,
            _foreignKeysCategories, _indicesCategories)
        val _existingCategories: TableInfo = read(connection, "categories")
        if (!_infoCategories.equals(_existingCategories)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |categories(com.syvera.pos.data.local.entity.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCategories + """
              |
              | Found:
              |""".trimMargin() + _existingCategories)
        }
        // orders declares no foreign keys of its own. The keys pointing at it belong to
        // order_lines and payments and are checked in their blocks.
        val _columnsOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrders.put("localId", TableInfo.Column("localId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("odooId", TableInfo.Column("odooId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("sequenceNumber", TableInfo.Column("sequenceNumber", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("sessionLocalId", TableInfo.Column("sessionLocalId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("total", TableInfo.Column("total", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("taxTotal", TableInfo.Column("taxTotal", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("syncError", TableInfo.Column("syncError", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("employeeId", TableInfo.Column("employeeId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("employeeName", TableInfo.Column("employeeName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("customerId", TableInfo.Column("customerId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("customerName", TableInfo.Column("customerName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrders.put("posReference", TableInfo.Column("posReference", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoOrders: TableInfo = TableInfo("orders", _columnsOrders, _foreignKeysOrders,
            _indicesOrders)
        val _existingOrders: TableInfo = read(connection, "orders")
        if (!_infoOrders.equals(_existingOrders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |orders(com.syvera.pos.data.local.entity.OrderEntity).
              | Expected:
              |""".trimMargin() + _infoOrders + """
              |
              | Found:
              |""".trimMargin() + _existingOrders)
        }
        val _columnsOrderLines: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsOrderLines.put("localId", TableInfo.Column("localId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("orderLocalId", TableInfo.Column("orderLocalId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("productOdooId", TableInfo.Column("productOdooId", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("productName", TableInfo.Column("productName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("qty", TableInfo.Column("qty", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("unitPrice", TableInfo.Column("unitPrice", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("discount", TableInfo.Column("discount", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("taxIds", TableInfo.Column("taxIds", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("subtotal", TableInfo.Column("subtotal", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("total", TableInfo.Column("total", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOrderLines.put("lotName", TableInfo.Column("lotName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOrderLines: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are parent table, on-delete action, on-update action, child columns
        // and parent columns, in the same order as the REFERENCES clause in createAllTables. A
        // mismatch in any of them, including the action strings, fails validation.
        _foreignKeysOrderLines.add(TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION",
            listOf("orderLocalId"), listOf("localId")))
        val _indicesOrderLines: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort orders. Both indices are
        // non-unique and ascending, as the CREATE INDEX statements produce, and their names must
        // match exactly.
        _indicesOrderLines.add(TableInfo.Index("index_order_lines_orderLocalId", false,
            listOf("orderLocalId"), listOf("ASC")))
        _indicesOrderLines.add(TableInfo.Index("index_order_lines_productOdooId", false,
            listOf("productOdooId"), listOf("ASC")))
        val _infoOrderLines: TableInfo = TableInfo("order_lines", _columnsOrderLines,
            _foreignKeysOrderLines, _indicesOrderLines)
        val _existingOrderLines: TableInfo = read(connection, "order_lines")
        if (!_infoOrderLines.equals(_existingOrderLines)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |order_lines(com.syvera.pos.data.local.entity.OrderLineEntity).
              | Expected:
              |""".trimMargin() + _infoOrderLines + """
              |
              | Found:
              |""".trimMargin() + _existingOrderLines)
        }
        val _columnsPayments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPayments.put("localId", TableInfo.Column("localId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("orderLocalId", TableInfo.Column("orderLocalId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("amount", TableInfo.Column("amount", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("methodCode", TableInfo.Column("methodCode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("odooPaymentMethodId", TableInfo.Column("odooPaymentMethodId",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPayments.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPayments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPayments.add(TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION",
            listOf("orderLocalId"), listOf("localId")))
        val _indicesPayments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPayments.add(TableInfo.Index("index_payments_orderLocalId", false,
            listOf("orderLocalId"), listOf("ASC")))
        val _infoPayments: TableInfo = TableInfo("payments", _columnsPayments,
            _foreignKeysPayments, _indicesPayments)
        val _existingPayments: TableInfo = read(connection, "payments")
        if (!_infoPayments.equals(_existingPayments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payments(com.syvera.pos.data.local.entity.PaymentEntity).
              | Expected:
              |""".trimMargin() + _infoPayments + """
              |
              | Found:
              |""".trimMargin() + _existingPayments)
        }
        // No foreign keys or indices are expected for sync_queue, so any lookup by status or
        // priority reads the whole table.
        val _columnsSyncQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSyncQueue.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("operationType", TableInfo.Column("operationType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("attemptCount", TableInfo.Column("attemptCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("correlationId", TableInfo.Column("correlationId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("serverKey", TableInfo.Column("serverKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSyncQueue.put("conflictData", TableInfo.Column("conflictData", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSyncQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSyncQueue: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSyncQueue: TableInfo = TableInfo("sync_queue", _columnsSyncQueue,
            _foreignKeysSyncQueue, _indicesSyncQueue)
        val _existingSyncQueue: TableInfo = read(connection, "sync_queue")
        if (!_infoSyncQueue.equals(_existingSyncQueue)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sync_queue(com.syvera.pos.data.local.entity.SyncQueueEntity).
              | Expected:
              |""".trimMargin() + _infoSyncQueue + """
              |
              | Found:
              |""".trimMargin() + _existingSyncQueue)
        }
        val _columnsSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSessions.put("localId", TableInfo.Column("localId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("odooSessionId", TableInfo.Column("odooSessionId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("configId", TableInfo.Column("configId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("openedAt", TableInfo.Column("openedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("serverKey", TableInfo.Column("serverKey", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSessions.put("closedAt", TableInfo.Column("closedAt", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSessions: TableInfo = TableInfo("sessions", _columnsSessions, _foreignKeysSessions,
            _indicesSessions)
        val _existingSessions: TableInfo = read(connection, "sessions")
        if (!_infoSessions.equals(_existingSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |sessions(com.syvera.pos.data.local.entity.SessionEntity).
              | Expected:
              |""".trimMargin() + _infoSessions + """
              |
              | Found:
              |""".trimMargin() + _existingSessions)
        }
        // Positions 1 and 2 record key order: the key is (productId, lotId). Swapping them here,
        // or only in the PRIMARY KEY clause, fails validation.
        val _columnsLots: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLots.put("productId", TableInfo.Column("productId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLots.put("lotId", TableInfo.Column("lotId", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLots.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLots.put("availableQuantity", TableInfo.Column("availableQuantity", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLots.put("expirationDate", TableInfo.Column("expirationDate", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLots.put("lotState", TableInfo.Column("lotState", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLots: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLots: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLots: TableInfo = TableInfo("lots", _columnsLots, _foreignKeysLots, _indicesLots)
        val _existingLots: TableInfo = read(connection, "lots")
        if (!_infoLots.equals(_existingLots)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |lots(com.syvera.pos.data.local.entity.LotEntity).
              | Expected:
              |""".trimMargin() + _infoLots + """
              |
              | Found:
              |""".trimMargin() + _existingLots)
        }
        // employees, payment_methods and suppliers share one shape: a caller-assigned odooId key,
        // NOT NULL columns, and no keys or indices.
        val _columnsEmployees: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsEmployees.put("odooId", TableInfo.Column("odooId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsEmployees.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEmployees: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEmployees: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEmployees: TableInfo = TableInfo("employees", _columnsEmployees,
            _foreignKeysEmployees, _indicesEmployees)
        val _existingEmployees: TableInfo = read(connection, "employees")
        if (!_infoEmployees.equals(_existingEmployees)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |employees(com.syvera.pos.data.local.entity.EmployeeEntity).
              | Expected:
              |""".trimMargin() + _infoEmployees + """
              |
              | Found:
              |""".trimMargin() + _existingEmployees)
        }
        val _columnsPaymentMethods: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaymentMethods.put("odooId", TableInfo.Column("odooId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethods.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethods.put("isCustomerCredit", TableInfo.Column("isCustomerCredit",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethods.put("isCashCount", TableInfo.Column("isCashCount", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentMethods: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaymentMethods: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPaymentMethods: TableInfo = TableInfo("payment_methods", _columnsPaymentMethods,
            _foreignKeysPaymentMethods, _indicesPaymentMethods)
        val _existingPaymentMethods: TableInfo = read(connection, "payment_methods")
        if (!_infoPaymentMethods.equals(_existingPaymentMethods)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payment_methods(com.syvera.pos.data.local.entity.PaymentMethodEntity).
              | Expected:
              |""".trimMargin() + _infoPaymentMethods + """
              |
              | Found:
              |""".trimMargin() + _existingPaymentMethods)
        }
        val _columnsPurchaseOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPurchaseOrders.put("odooId", TableInfo.Column("odooId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("clientUuid", TableInfo.Column("clientUuid", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("state", TableInfo.Column("state", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("partnerId", TableInfo.Column("partnerId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("partnerName", TableInfo.Column("partnerName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("dateOrder", TableInfo.Column("dateOrder", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("amountTotal", TableInfo.Column("amountTotal", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("received", TableInfo.Column("received", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("pendingSync", TableInfo.Column("pendingSync", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("receivePending", TableInfo.Column("receivePending", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrders.put("updatePending", TableInfo.Column("updatePending", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPurchaseOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPurchaseOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPurchaseOrders: TableInfo = TableInfo("purchase_orders", _columnsPurchaseOrders,
            _foreignKeysPurchaseOrders, _indicesPurchaseOrders)
        val _existingPurchaseOrders: TableInfo = read(connection, "purchase_orders")
        if (!_infoPurchaseOrders.equals(_existingPurchaseOrders)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |purchase_orders(com.syvera.pos.data.local.entity.PurchaseOrderEntity).
              | Expected:
              |""".trimMargin() + _infoPurchaseOrders + """
              |
              | Found:
              |""".trimMargin() + _existingPurchaseOrders)
        }
        val _columnsPurchaseOrderLines: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPurchaseOrderLines.put("localId", TableInfo.Column("localId", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Checked only as a NOT NULL integer; the empty foreign key set below confirms that no
        // link to purchase_orders is expected.
        _columnsPurchaseOrderLines.put("purchaseOrderId",
            TableInfo.Column("purchaseOrderId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("serverLineId", TableInfo.Column("serverLineId", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("productId", TableInfo.Column("productId", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("productName", TableInfo.Column("productName", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("quantity", TableInfo.Column("quantity", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("qtyReceived", TableInfo.Column("qtyReceived", "REAL", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("priceUnit", TableInfo.Column("priceUnit", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("salePrice", TableInfo.Column("salePrice", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("lotName", TableInfo.Column("lotName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPurchaseOrderLines.put("expirationDate", TableInfo.Column("expirationDate", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPurchaseOrderLines: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPurchaseOrderLines: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPurchaseOrderLines: TableInfo = TableInfo("purchase_order_lines",
            _columnsPurchaseOrderLines, _foreignKeysPurchaseOrderLines,
            _indicesPurchaseOrderLines)
        val _existingPurchaseOrderLines: TableInfo = read(connection, "purchase_order_lines")
        if (!_infoPurchaseOrderLines.equals(_existingPurchaseOrderLines)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |purchase_order_lines(com.syvera.pos.data.local.entity.PurchaseOrderLineEntity).
              | Expected:
              |""".trimMargin() + _infoPurchaseOrderLines + """
              |
              | Found:
              |""".trimMargin() + _existingPurchaseOrderLines)
        }
        val _columnsSuppliers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSuppliers.put("odooId", TableInfo.Column("odooId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSuppliers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSuppliers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSuppliers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSuppliers: TableInfo = TableInfo("suppliers", _columnsSuppliers,
            _foreignKeysSuppliers, _indicesSuppliers)
        val _existingSuppliers: TableInfo = read(connection, "suppliers")
        if (!_infoSuppliers.equals(_existingSuppliers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |suppliers(com.syvera.pos.data.local.entity.SupplierEntity).
              | Expected:
              |""".trimMargin() + _infoSuppliers + """
              |
              | Found:
              |""".trimMargin() + _existingSuppliers)
        }
        // Reached only when every one of the thirteen tables matched.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists all thirteen entity tables by name so that writes to any of them notify observers of
   * queries reading them. These names must match the tables created in createAllTables. The shadow
   * map would pair FTS tables with content tables and the view map would pair views with their
   * base tables; both are empty because the schema has neither.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "products", "categories",
        "orders", "order_lines", "payments", "sync_queue", "sessions", "lots", "employees",
        "payment_methods", "purchase_orders", "purchase_order_lines", "suppliers")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, one entry for each
   * of the thirteen DAOs. When the database is initialised, Room uses this map to confirm that
   * every required converter has been supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ProductDao::class, ProductDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OrderDao::class, OrderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(OrderLineDao::class, OrderLineDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentDao::class, PaymentDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SyncQueueDao::class, SyncQueueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SessionDao::class, SessionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LotDao::class, LotDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EmployeeDao::class, EmployeeDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentMethodDao::class, PaymentMethodDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PurchaseOrderDao::class, PurchaseOrderDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PurchaseOrderLineDao::class,
        PurchaseOrderLineDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SupplierDao::class, SupplierDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, because no automatic migration here needs a spec class.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Contributes no migrations, so upgrading an existing file from an older version to 20 depends
   * on migrations or a fallback set on the database builder.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns its lazily built instance, so repeated calls give the same DAO for the
   * life of this database object.
   */
  public override fun productDao(): ProductDao = _productDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun orderDao(): OrderDao = _orderDao.value

  public override fun orderLineDao(): OrderLineDao = _orderLineDao.value

  public override fun paymentDao(): PaymentDao = _paymentDao.value

  public override fun syncQueueDao(): SyncQueueDao = _syncQueueDao.value

  public override fun sessionDao(): SessionDao = _sessionDao.value

  public override fun lotDao(): LotDao = _lotDao.value

  public override fun employeeDao(): EmployeeDao = _employeeDao.value

  public override fun paymentMethodDao(): PaymentMethodDao = _paymentMethodDao.value

  public override fun purchaseOrderDao(): PurchaseOrderDao = _purchaseOrderDao.value

  public override fun purchaseOrderLineDao(): PurchaseOrderLineDao = _purchaseOrderLineDao.value

  public override fun supplierDao(): SupplierDao = _supplierDao.value
}
