package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table "products" keyed by odooId, so inserting a row with an existing odooId conflicts with
 * the cached row instead of adding a second one. Defaulted pharma, price, stock and sync fields
 * let callers omit them; numeric ones read 0.0, strings read empty, tracking reads "none", and
 * pendingSync starts false so new rows count as synced.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val odooId: Long,
    val name: String,
    val internalReference: String,
    val barcode: String,
    // Pharma-specific metadata.
    val dosage: String = "",
    val dosageUnit: String = "",
    val dosageForm: String = "",
    val presentation: String = "",
    val princepsGenerique: String = "",
    // Hospital price and reimbursement values, 0 when absent.
    val priceHospital: Double = 0.0,
    val reimbursementBasePrice: Double = 0.0,
    val reimbursementRate: Double = 0.0,
    val listPrice: Double,
    // Odoo standard price, 0.0 when absent.
    val standardPrice: Double = 0.0,
    // On-hand stock quantity, 0.0 when absent.
    val qtyAvailable: Double = 0.0,
    val categoryId: Long?,
    val taxIds: String,
    // Tax rate percentage (e.g. 19.0), 0.0 when absent.
    val taxRatePercent: Double = 0.0,
    // Purchase tax IDs.
    val purchaseTaxIds: String = "",
    val imageUrl: String?,
    val active: Boolean,
    val lastSyncAt: Long,
    // Odoo tracking mode: none | lot | serial.
    val tracking: String = "none",
    // Whether the product has an image on the server.
    val hasImage: Boolean = false,
    // Server write date of this cached version, null when unknown.
    val serverWriteDate: String? = null,
    // True while a local edit of this product is still waiting to be synced.
    val pendingSync: Boolean = false
)
