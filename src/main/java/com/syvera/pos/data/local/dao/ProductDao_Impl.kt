/*
 * Stores, reads and watches rows of the products table for the ProductDao interface, turning each
 * row into a ProductEntity and back through one fixed order of 26 columns. Writes go through
 * performSuspending on a writable connection inside a transaction; these are upsert, delete,
 * clear, clearSynced, remapId and clearPendingSync. One-shot reads use a read-only connection
 * without a transaction. The observe and search methods return Flows built with createFlow on the
 * products table, so a collector gets the query result again whenever that table changes, whether
 * through this class or any other writer on the same RoomDatabase. The only state is the database
 * handle and two statement adapters built once in the constructor. The pendingSync,
 * serverWriteDate and lastSyncAt columns hold sync bookkeeping that getPendingSyncIds, remapId,
 * clearPendingSync, clearSynced and the two lastSyncAt queries read or reset.
 */
package com.syvera.pos.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.syvera.pos.data.local.entity.ProductEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("unchecked_cast", "RedundantVisibilityModifier", "RedundantUnitReturnType",
        "REDUNDANT_PROJECTION", "DEPRECATION", "REMOVAL")
/**
 * Takes the RoomDatabase whose connections every method uses. The constructor parameter has the
 * same name as the field, which is why init assigns it through this.
 */
public class ProductDao_Impl(
  __db: RoomDatabase,
) : ProductDao {
  /**
   * Handed to performSuspending or createFlow in every method. It supplies the connection and, for
   * the Flow-returning methods, the change tracking on the products table that makes them re-emit.
   */
  private val __db: RoomDatabase

  /**
   * Built once and shared by upsert and upsertAll. It holds the INSERT OR REPLACE text and the
   * binding of all 26 columns, and binds each entity into a statement prepared on the caller's
   * connection.
   */
  private val __insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity>

  /**
   * Used only by delete. It binds odooId alone, so the other fields of the entity passed in play
   * no part in which row is removed.
   */
  private val __deleteAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity>
  /**
   * The fields have no initializers, so they are assigned here. The two adapters are anonymous
   * objects whose createQuery and bind are what insert and handle call later.
   */
  init {
    this.__db = __db
    // When upsertAll passes a list, the adapter binds and runs this statement once per element on
    // the same connection, inside the transaction performSuspending opened.
    this.__insertAdapterOfProductEntity = object : EntityInsertAdapter<ProductEntity>() {
      // OR REPLACE makes this an upsert: if the new row collides with an existing row on a primary
      // key or unique constraint, SQLite deletes that row and inserts this one, so every column
      // comes from the entity and nothing is merged. The 26 placeholders match bind positions 1 to
      // 26 in the order of the column list. Adding a column means changing the list, the
      // placeholder count and the bind indexes together.
      override fun createQuery(): String = """
        INSERT OR REPLACE INTO `products` (`odooId`,`name`,`internalReference`,`barcode`,`dosage`,`dosageUnit`,`dosageForm`,`presentation`,`princepsGenerique`,`priceHospital`,`reimbursementBasePrice`,`reimbursementRate`,`listPrice`,`standardPrice`,`qtyAvailable`,`categoryId`,`taxIds`,`taxRatePercent`,`purchaseTaxIds`,`imageUrl`,`active`,`lastSyncAt`,`tracking`,`hasImage`,`serverWriteDate`,`pendingSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)
        """.trimIndent()

      // Positions are 1-based and must follow the column list above. Non-null properties are bound
      // directly, while categoryId, imageUrl and serverWriteDate get an explicit NULL when absent.
      override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        statement.bindLong(1, entity.odooId)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.internalReference)
        statement.bindText(4, entity.barcode)
        statement.bindText(5, entity.dosage)
        statement.bindText(6, entity.dosageUnit)
        statement.bindText(7, entity.dosageForm)
        statement.bindText(8, entity.presentation)
        statement.bindText(9, entity.princepsGenerique)
        // The prices, rate, quantity and tax percent are bound as SQLite REAL values, so they
        // round-trip as Double with binary floating-point precision. For example, 0.1 + 0.2 stored
        // here reads back as 0.30000000000000004, not 0.3.
        statement.bindDouble(10, entity.priceHospital)
        statement.bindDouble(11, entity.reimbursementBasePrice)
        statement.bindDouble(12, entity.reimbursementRate)
        statement.bindDouble(13, entity.listPrice)
        statement.bindDouble(14, entity.standardPrice)
        statement.bindDouble(15, entity.qtyAvailable)
        // categoryId is nullable, and a null is bound as SQL NULL rather than a number. That
        // matters for observeByCategory, because categoryId = ? is never true for NULL, so
        // uncategorised products appear in no category list.
        val _tmpCategoryId: Long? = entity.categoryId
        if (_tmpCategoryId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpCategoryId)
        }
        statement.bindText(17, entity.taxIds)
        statement.bindDouble(18, entity.taxRatePercent)
        statement.bindText(19, entity.purchaseTaxIds)
        // A null imageUrl is stored as SQL NULL, and every reader turns it back into null through
        // its isNull check.
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpImageUrl)
        }
        // SQLite has no boolean type, so active is written as 1 or 0. The readers treat any
        // nonzero value as true, and the queries filter with active = 1.
        val _tmp: Int = if (entity.active) 1 else 0
        statement.bindLong(21, _tmp.toLong())
        // lastSyncAt is a non-null Long on every row. getLastSyncAt and observeLastSyncAt report
        // the MAX of it across the whole table.
        statement.bindLong(22, entity.lastSyncAt)
        statement.bindText(23, entity.tracking)
        val _tmp_1: Int = if (entity.hasImage) 1 else 0
        statement.bindLong(24, _tmp_1.toLong())
        // serverWriteDate is kept as the exact text given, or NULL. remapId and clearPendingSync
        // later overwrite it with whatever they are passed, including null.
        val _tmpServerWriteDate: String? = entity.serverWriteDate
        if (_tmpServerWriteDate == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpServerWriteDate)
        }
        // pendingSync is written as 1 or 0. getPendingSyncIds selects only rows equal to 1, and
        // clearSynced deletes only rows equal to 0, so upserting an entity with pendingSync true
        // keeps it out of clearSynced.
        val _tmp_2: Int = if (entity.pendingSync) 1 else 0
        statement.bindLong(26, _tmp_2.toLong())
      }
    }
    // Deletes by odooId alone. If no row has that id, the statement changes nothing and raises no
    // error.
    this.__deleteAdapterOfProductEntity = object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
      override fun createQuery(): String = "DELETE FROM `products` WHERE `odooId` = ?"

      override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
        // Only the id is bound, so an out-of-date copy of the entity still removes the current row
        // with that id.
        statement.bindLong(1, entity.odooId)
      }
    }
  }

  /**
   * The (false, true) flags ask for a writable connection and wrap the block in a transaction, so
   * the whole list is written together. If one insert throws, the rows already written in this
   * call are rolled back. An empty list runs no statement.
   */
  public override suspend fun upsertAll(products: List<ProductEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, products)
  }

  /**
   * Single-entity form of upsertAll, with the same replace behaviour, running in its own
   * transaction.
   */
  public override suspend fun upsert(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfProductEntity.insert(_connection, product)
  }

  /**
   * handle returns the number of rows deleted, but it is dropped here, so the caller cannot tell
   * whether a row existed.
   */
  public override suspend fun delete(product: ProductEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfProductEntity.handle(_connection, product)
  }

  /**
   * Each collector first gets the query result, then a fresh list each time the products table
   * changes, for example after upsert, delete, clear or remapId. The false flag runs the query
   * outside a transaction.
   */
  public override fun observeActiveProducts(): Flow<List<ProductEntity>> {
    // Only rows with active exactly 1 are listed. A product saved with active false drops out of
    // the next emission.
    val _sql: String = "SELECT * FROM products WHERE active = 1 ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, before any row is read, so the
        // column order of SELECT * does not matter. A missing column throws here instead of
        // producing a half-filled entity.
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // The list starts empty and stays empty when no row matches, so collectors receive an
        // empty list rather than null.
        val _result: MutableList<ProductEntity> = mutableListOf()
        // step() moves to the next row and returns false after the last one, which ends the loop.
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpOdooId: Long
          // Each getter reads the current row at an index found above. Non-null fields are read
          // without any null check.
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          // Nullable columns are tested with isNull first, because in SQLite reading a NULL as an
          // integer gives 0, which would turn "no category" into category 0.
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          // The stored integer is narrowed to Int and compared with 0, so any nonzero value maps
          // to true. For example, a stored 2 gives active = true here, although the active = 1
          // filter in the queries would not match that row.
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          // Arguments are passed by position in the order of the column list, so this call must
          // change along with any reordering of ProductEntity's constructor parameters.
          _item = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
          _result.add(_item)
        }
        // The finished list is the value of the block and becomes the Flow's next emission.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every product, active or not, in name order. The (true, false) flags request
   * a read-only connection with no transaction, and the call returns once the whole list is built.
   */
  public override suspend fun getAll(): List<ProductEntity> {
    val _sql: String = "SELECT * FROM products ORDER BY name ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The lookups and the row mapping below repeat those of the Flow readers column for
        // column. A schema change must therefore be made in every reader in this class, not just
        // one.
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // An empty table gives an empty list, not null.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _item = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
          _result.add(_item)
        }
        // The list is returned from performSuspending as the result of getAll.
        _result
      } finally {
        // The statement is closed before the connection goes back to performSuspending, even when
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Flow of active products whose name or internal reference contains the query, or whose barcode
   * equals it exactly. The results update as the table changes.
   */
  public override fun search(query: String): Flow<List<ProductEntity>> {
    // The parentheses make active = 1 apply to all three alternatives. Without them, AND would
    // bind to the name test only, and the reference and barcode tests would also match inactive
    // rows. SQLite's LIKE ignores case for ASCII letters by default, so "asp" finds "Aspirin",
    // while the barcode test is a plain equality.
    val _sql: String = """
        SELECT * FROM products
        WHERE active = 1 AND (
            name LIKE '%' || ? || '%'
            OR internalReference LIKE '%' || ? || '%'
            OR barcode = ?
        )
        ORDER BY name ASC
        """
    // The search term is fixed for the life of this Flow. A new term needs a new call to search,
    // which builds a new Flow.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same text is bound to all three placeholders. It is not escaped, so any % or _ in it
        // act as LIKE wildcards, and a query with no characters turns both patterns into '%%',
        // matching every active product with a non-null name or reference.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // Rows arrive in name order from ORDER BY. Products with identical names come back in no
        // defined order relative to each other.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _item = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow of the active products in one category. An id that no product uses gives an empty list,
   * not an error.
   */
  public override fun observeByCategory(categoryId: Long): Flow<List<ProductEntity>> {
    // Both conditions must hold, so moving a product to another category or deactivating it
    // removes it from this list on the next emission.
    val _sql: String = "SELECT * FROM products WHERE categoryId = ? AND active = 1 ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound as an integer, the same storage type bind uses for
        // categoryId.
        _stmt.bindLong(_argIndex, categoryId)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // The list is rebuilt from scratch on each run; nothing is carried over from the previous
        // emission.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _item = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one product by odooId, whatever its active flag, and returns null when no row has
   * that id.
   */
  public override suspend fun getById(odooId: Long): ProductEntity? {
    // LIMIT 1 stops the query after the first row, and the code below reads at most one row in any
    // case.
    val _sql: String = "SELECT * FROM products WHERE odooId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, odooId)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // _result is assigned on exactly one of the two branches below, which lets it be a val. No
        // row means null.
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _result = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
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
   * Exact barcode match, active or not. If several products share a barcode, LIMIT 1 without ORDER
   * BY leaves the choice of row to SQLite.
   */
  public override suspend fun getByBarcode(barcode: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE barcode = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Unlike search, the argument is not wrapped in wildcards, so a partial barcode finds
        // nothing.
        _stmt.bindText(_argIndex, barcode)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // A barcode with no matching row gives null rather than an exception, so callers must
        // check for it.
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _result = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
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
   * Finds a product other than excludeOdooId whose internal reference equals the given one,
   * ignoring letter case. This lets a product's reference be checked against every other row
   * without matching itself.
   */
  public override suspend fun findByInternalReference(internalReference: String, excludeOdooId: Long): ProductEntity? {
    // COLLATE NOCASE applies to the comparison with the argument and folds only ASCII letters, so
    // "ab-1" matches "AB-1" but accented letters must match exactly. Rows whose stored reference
    // is blank are skipped by the first condition. Example: for "ab-1" excluding 7, a row (9,
    // "AB-1") is returned and a row (7, "ab-1") is not.
    val _sql: String = "SELECT * FROM products WHERE internalReference != '' AND internalReference = ? COLLATE NOCASE AND odooId != ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder 1 takes the reference and placeholder 2 the excluded id, in the order they
        // appear in the SQL.
        _stmt.bindText(_argIndex, internalReference)
        _argIndex = 2
        // An id that no row has excludes nothing, so the whole table is checked.
        _stmt.bindLong(_argIndex, excludeOdooId)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // With several matches only one comes back, chosen by SQLite since there is no ORDER BY. A
        // non-null result shows that a match exists; it does not count how many.
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _result = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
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
   * Like observeActiveProducts but without the active filter, so inactive products are listed too,
   * still in name order.
   */
  public override fun observeAllForManagement(): Flow<List<ProductEntity>> {
    val _sql: String = "SELECT * FROM products ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // Inactive rows are mapped like any other; their active field comes back false.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _item = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same matching on name, reference and barcode as search, but without active = 1, so inactive
   * products match too.
   */
  public override fun searchForManagement(query: String): Flow<List<ProductEntity>> {
    // No parentheses are needed here because there is no AND. If an active filter is ever added,
    // the three OR terms must be wrapped as they are in search.
    val _sql: String = """
        SELECT * FROM products
        WHERE name LIKE '%' || ? || '%'
            OR internalReference LIKE '%' || ? || '%'
            OR barcode = ?
        ORDER BY name ASC
        """
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same text is bound three times, in placeholder order: name pattern, reference
        // pattern, then barcode.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfOdooId: Int = getColumnIndexOrThrow(_stmt, "odooId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfInternalReference: Int = getColumnIndexOrThrow(_stmt, "internalReference")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfDosage: Int = getColumnIndexOrThrow(_stmt, "dosage")
        val _columnIndexOfDosageUnit: Int = getColumnIndexOrThrow(_stmt, "dosageUnit")
        val _columnIndexOfDosageForm: Int = getColumnIndexOrThrow(_stmt, "dosageForm")
        val _columnIndexOfPresentation: Int = getColumnIndexOrThrow(_stmt, "presentation")
        val _columnIndexOfPrincepsGenerique: Int = getColumnIndexOrThrow(_stmt, "princepsGenerique")
        val _columnIndexOfPriceHospital: Int = getColumnIndexOrThrow(_stmt, "priceHospital")
        val _columnIndexOfReimbursementBasePrice: Int = getColumnIndexOrThrow(_stmt, "reimbursementBasePrice")
        val _columnIndexOfReimbursementRate: Int = getColumnIndexOrThrow(_stmt, "reimbursementRate")
        val _columnIndexOfListPrice: Int = getColumnIndexOrThrow(_stmt, "listPrice")
        val _columnIndexOfStandardPrice: Int = getColumnIndexOrThrow(_stmt, "standardPrice")
        val _columnIndexOfQtyAvailable: Int = getColumnIndexOrThrow(_stmt, "qtyAvailable")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfTaxIds: Int = getColumnIndexOrThrow(_stmt, "taxIds")
        val _columnIndexOfTaxRatePercent: Int = getColumnIndexOrThrow(_stmt, "taxRatePercent")
        val _columnIndexOfPurchaseTaxIds: Int = getColumnIndexOrThrow(_stmt, "purchaseTaxIds")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfActive: Int = getColumnIndexOrThrow(_stmt, "active")
        val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
        val _columnIndexOfTracking: Int = getColumnIndexOrThrow(_stmt, "tracking")
        val _columnIndexOfHasImage: Int = getColumnIndexOrThrow(_stmt, "hasImage")
        val _columnIndexOfServerWriteDate: Int = getColumnIndexOrThrow(_stmt, "serverWriteDate")
        val _columnIndexOfPendingSync: Int = getColumnIndexOrThrow(_stmt, "pendingSync")
        // The result can mix active and inactive products; callers tell them apart by the active
        // field.
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
          val _tmpOdooId: Long
          _tmpOdooId = _stmt.getLong(_columnIndexOfOdooId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpInternalReference: String
          _tmpInternalReference = _stmt.getText(_columnIndexOfInternalReference)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpDosage: String
          _tmpDosage = _stmt.getText(_columnIndexOfDosage)
          val _tmpDosageUnit: String
          _tmpDosageUnit = _stmt.getText(_columnIndexOfDosageUnit)
          val _tmpDosageForm: String
          _tmpDosageForm = _stmt.getText(_columnIndexOfDosageForm)
          val _tmpPresentation: String
          _tmpPresentation = _stmt.getText(_columnIndexOfPresentation)
          val _tmpPrincepsGenerique: String
          _tmpPrincepsGenerique = _stmt.getText(_columnIndexOfPrincepsGenerique)
          val _tmpPriceHospital: Double
          _tmpPriceHospital = _stmt.getDouble(_columnIndexOfPriceHospital)
          val _tmpReimbursementBasePrice: Double
          _tmpReimbursementBasePrice = _stmt.getDouble(_columnIndexOfReimbursementBasePrice)
          val _tmpReimbursementRate: Double
          _tmpReimbursementRate = _stmt.getDouble(_columnIndexOfReimbursementRate)
          val _tmpListPrice: Double
          _tmpListPrice = _stmt.getDouble(_columnIndexOfListPrice)
          val _tmpStandardPrice: Double
          _tmpStandardPrice = _stmt.getDouble(_columnIndexOfStandardPrice)
          val _tmpQtyAvailable: Double
          _tmpQtyAvailable = _stmt.getDouble(_columnIndexOfQtyAvailable)
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpTaxIds: String
          _tmpTaxIds = _stmt.getText(_columnIndexOfTaxIds)
          val _tmpTaxRatePercent: Double
          _tmpTaxRatePercent = _stmt.getDouble(_columnIndexOfTaxRatePercent)
          val _tmpPurchaseTaxIds: String
          _tmpPurchaseTaxIds = _stmt.getText(_columnIndexOfPurchaseTaxIds)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActive).toInt()
          _tmpActive = _tmp != 0
          val _tmpLastSyncAt: Long
          _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
          val _tmpTracking: String
          _tmpTracking = _stmt.getText(_columnIndexOfTracking)
          val _tmpHasImage: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfHasImage).toInt()
          _tmpHasImage = _tmp_1 != 0
          val _tmpServerWriteDate: String?
          if (_stmt.isNull(_columnIndexOfServerWriteDate)) {
            _tmpServerWriteDate = null
          } else {
            _tmpServerWriteDate = _stmt.getText(_columnIndexOfServerWriteDate)
          }
          val _tmpPendingSync: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfPendingSync).toInt()
          _tmpPendingSync = _tmp_2 != 0
          _item = ProductEntity(_tmpOdooId,_tmpName,_tmpInternalReference,_tmpBarcode,_tmpDosage,_tmpDosageUnit,_tmpDosageForm,_tmpPresentation,_tmpPrincepsGenerique,_tmpPriceHospital,_tmpReimbursementBasePrice,_tmpReimbursementRate,_tmpListPrice,_tmpStandardPrice,_tmpQtyAvailable,_tmpCategoryId,_tmpTaxIds,_tmpTaxRatePercent,_tmpPurchaseTaxIds,_tmpImageUrl,_tmpActive,_tmpLastSyncAt,_tmpTracking,_tmpHasImage,_tmpServerWriteDate,_tmpPendingSync)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the odooId of every row with pendingSync set, in no defined order since there is no
   * ORDER BY. An empty list means no row is flagged.
   */
  public override suspend fun getPendingSyncIds(): List<Long> {
    // Only odooId is selected, so each row's single value sits at column index 0 and no lookup by
    // name is needed.
    val _sql: String = "SELECT odooId FROM products WHERE pendingSync = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        // Only ids are returned; callers must use getById to load the full entities.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest lastSyncAt in the table, or null when the table is empty.
   */
  public override suspend fun getLastSyncAt(): Long? {
    // An aggregate without GROUP BY always yields exactly one row, holding NULL on an empty table.
    // Example: rows with lastSyncAt 100, 250 and 180 give 250.
    val _sql: String = "SELECT MAX(lastSyncAt) FROM products"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          // The aggregate is read from column 0, and isNull is checked first so that an empty
          // table gives null rather than 0.
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // Reached only if the statement returns no row at all, which the single-row aggregate
          // above does not do.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Flow form of getLastSyncAt. It emits the current maximum and emits again after each change to
   * products, including null once clear has emptied the table.
   */
  public override fun observeLastSyncAt(): Flow<Long?> {
    val _sql: String = "SELECT MAX(lastSyncAt) FROM products"
    // The same products table drives re-emission here as for the list Flows, so any product write
    // triggers a new maximum to be computed.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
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
   * Deletes every row, pending and inactive ones included, inside a transaction. Collectors of the
   * Flows here then see empty lists and a null last-sync value.
   */
  public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM products"
    // step() runs the DELETE once, and use closes the statement even if the step throws.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Deletes only rows that are both not pending and active; a row with pendingSync 1 or active 0
   * survives. Example: of rows (pending 0, active 1), (1, 1) and (0, 0), only the first is
   * removed.
   */
  public override suspend fun clearSynced(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM products WHERE pendingSync = 0 AND active = 1"
    // The statement has no placeholders, so it needs no binding before the single step.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Moves the row with oldId to newId, clears its pending flag and stores serverWriteDate in one
   * UPDATE. If no row has oldId, nothing changes and no error is raised.
   */
  public override suspend fun remapId(
    oldId: Long,
    newId: Long,
    serverWriteDate: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET odooId = ?, pendingSync = 0, serverWriteDate = ? WHERE odooId = ?"
    // Placeholders are bound in SQL order: the new id, the write date, then the old id in the
    // WHERE clause.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, newId)
      _argIndex = 2
      // A null serverWriteDate is bound as NULL, so the stored value is cleared rather than left
      // as it was.
      if (serverWriteDate == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, serverWriteDate)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, oldId)
      // Columns not named in the SET clause, such as active and lastSyncAt, keep their values.
      _stmt.step()
    }
  }

  /**
   * Marks one row as synced and records serverWriteDate without changing its id. An unknown odooId
   * updates nothing.
   */
  public override suspend fun clearPendingSync(odooId: Long, serverWriteDate: String?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE products SET pendingSync = 0, serverWriteDate = ? WHERE odooId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // As in remapId, a null here clears the stored write date.
      if (serverWriteDate == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, serverWriteDate)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, odooId)
      // After this step, the row's pendingSync is 0, so clearSynced will remove it if it is also
      // active.
      _stmt.step()
    }
  }

  /**
   * The empty list reports that no type converter classes are needed. That fits the mapping above:
   * every field uses a built-in SQLite type, with booleans stored as 0 and 1.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
