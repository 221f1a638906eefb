package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A product as the server sends it; write_date is the server's version of the row, compared by the
 * optimistic lock of ProductUpsertRequest.
 */
@Serializable
data class ProductDto(
    val id: Long,
    val name: String,
    val internal_reference: String = "",
    val barcode: String = "",
    val dosage: String = "",
    val dosage_unit: String = "",
    val dosage_form: String = "",
    val presentation: String = "",
    val princeps_generique: String = "",
    val price_hospital: Double = 0.0,
    val reimbursement_base_price: Double = 0.0,
    val reimbursement_rate: Double = 0.0,
    val list_price: Double = 0.0,
    val standard_price: Double = 0.0,
    val qty_available: Double = 0.0,
    val category_id: Long? = null,
    val tax_ids: List<Long> = emptyList(),
    val purchase_tax_ids: List<Long> = emptyList(),
    val image_url: String? = null,
    val active: Boolean = true,
    val tracking: String = "none",
    val has_image: Boolean = false,
    val write_date: String? = null,
    val blocked: Boolean = false,
)
