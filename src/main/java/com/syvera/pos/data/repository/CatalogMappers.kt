package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.CategoryEntity
import com.syvera.pos.data.local.entity.LotEntity
import com.syvera.pos.data.local.entity.PaymentMethodEntity
import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.remote.dto.BulkLotDto
import com.syvera.pos.data.remote.dto.CategoryDto
import com.syvera.pos.data.remote.dto.LotDto
import com.syvera.pos.data.remote.dto.PaymentMethodDto
import com.syvera.pos.data.remote.dto.ProductDto
import com.syvera.pos.domain.model.Category
import com.syvera.pos.domain.model.PaymentMethod
import com.syvera.pos.domain.model.Product

/**
 * 60_000 ms is one minute; nothing in this file reads it.
 */
internal const val CATALOG_REFRESH_TIMEOUT_MS = 60_000L

/**
 * Tax strings are parsed by splitting on commas: "3,7" becomes [3, 7], while an empty string
 * splits to [""], which the blank filter drops to give an empty list. A piece that is not a number
 * makes toLong throw NumberFormatException. lastSyncAt is not carried into Product.
 */
internal fun ProductEntity.toDomain() = Product(
    odooId                 = odooId,
    name                   = name,
    internalReference      = internalReference,
    barcode                = barcode,
    dosage                 = dosage,
    dosageUnit             = dosageUnit,
    dosageForm             = dosageForm,
    presentation           = presentation,
    princepsGenerique      = princepsGenerique,
    priceHospital          = priceHospital,
    reimbursementBasePrice = reimbursementBasePrice,
    reimbursementRate      = reimbursementRate,
    listPrice              = listPrice,
    standardPrice          = standardPrice,
    qtyAvailable           = qtyAvailable,
    categoryId             = categoryId,
    taxIds                 = taxIds.split(",").filter { it.isNotBlank() }.map { it.toLong() },
    taxRatePercent         = taxRatePercent,
    purchaseTaxIds         = purchaseTaxIds.split(",").filter { it.isNotBlank() }.map { it.toLong() },
    imageUrl               = imageUrl,
    tracking               = tracking,
    hasImage               = hasImage,
    serverWriteDate        = serverWriteDate,
    pendingSync            = pendingSync,
    active                 = active
)

/**
 * For example, tax_ids [4, 9] with taxRateById {4 to 20.0} gives 20.0. An empty tax_ids list sums
 * to 0.0.
 */
internal fun ProductDto.toEntity(taxRateById: Map<Long, Double>): ProductEntity {
    // Combined rate of all sale taxes; unknown tax ids count as 0
    val rate = tax_ids.sumOf { taxRateById[it] ?: 0.0 }
    // lastSyncAt is stamped with the wall-clock time of this call, so mapping the same DTO twice
    // gives different entities. pendingSync always starts false for rows built from server data.
    // The server's write_date is kept as serverWriteDate.
    return ProductEntity(
        odooId                 = id,
        name                   = name,
        internalReference      = internal_reference,
        barcode                = barcode,
        dosage                 = dosage,
        dosageUnit             = dosage_unit,
        dosageForm             = dosage_form,
        presentation           = presentation,
        princepsGenerique      = princeps_generique,
        priceHospital          = price_hospital,
        reimbursementBasePrice = reimbursement_base_price,
        reimbursementRate      = reimbursement_rate,
        listPrice              = list_price,
        standardPrice          = standard_price,
        qtyAvailable           = qty_available,
        categoryId             = category_id,
        taxIds                 = tax_ids.joinToString(","),
        taxRatePercent         = rate,
        purchaseTaxIds         = purchase_tax_ids.joinToString(","),
        imageUrl               = image_url,
        active                 = active,
        lastSyncAt             = System.currentTimeMillis(),
        tracking               = tracking,
        hasImage               = has_image,
        serverWriteDate        = write_date,
        pendingSync            = false
    )
}

internal fun CategoryEntity.toDomain() = Category(
    odooId   = odooId,
    name     = name,
    parentId = parentId
)

internal fun PaymentMethodEntity.toDomain() = PaymentMethod(
    odooId           = odooId,
    name             = name,
    isCustomerCredit = isCustomerCredit,
    isCashCount      = isCashCount
)

internal fun PaymentMethodDto.toEntity() = PaymentMethodEntity(
    odooId           = id,
    name             = name,
    isCustomerCredit = is_customer_credit,
    isCashCount      = is_cash_count
)

internal fun CategoryDto.toEntity() = CategoryEntity(
    odooId   = id,
    name     = name,
    parentId = parent_id
)

/**
 * BulkLotDto carries its own product_id, so no caller-supplied id is needed here, unlike LotDto.
 */
internal fun BulkLotDto.toEntity() = LotEntity(
    productId         = product_id,
    lotId             = id,
    name              = name,
    availableQuantity = available_quantity,
    expirationDate    = expiration_date,
    lotState          = lot_state
)

/**
 * The caller must supply the owning product id, since LotDto has no product field.
 */
internal fun LotDto.toEntity(productId: Long) = LotEntity(
    productId         = productId,
    lotId             = id,
    name              = name,
    availableQuantity = available_quantity,
    expirationDate    = expiration_date,
    lotState          = lot_state
)

/**
 * productId is dropped, so turning the result back into an entity needs the product id supplied
 * again.
 */
internal fun LotEntity.toDto() = LotDto(
    id                = lotId,
    name              = name,
    available_quantity = availableQuantity,
    expiration_date   = expirationDate,
    lot_state         = lotState
)
