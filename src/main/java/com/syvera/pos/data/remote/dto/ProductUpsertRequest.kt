package com.syvera.pos.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Create or update of a product. A null field means "unchanged", so ProductUpsertRequest(blocked =
 * true) only blocks. expectedServerWriteDate is the optimistic lock; force skips it.
 */
@Serializable
data class ProductUpsertRequest(
    val name: String? = null,
    @SerialName("categ_id") val categId: Long? = null,
    val dosage: String? = null,
    @SerialName("dosage_unit") val dosageUnit: String? = null,
    @SerialName("dosage_form") val dosageForm: String? = null,
    val presentation: String? = null,
    @SerialName("princeps_generique") val princepsGenerique: String? = null,
    @SerialName("price_hospital") val priceHospital: Double? = null,
    @SerialName("reimbursement_base_price") val reimbursementBasePrice: Double? = null,
    @SerialName("reimbursement_rate") val reimbursementRate: Double? = null,
    @SerialName("retail_price") val retailPrice: Double? = null,
    @SerialName("standard_price") val standardPrice: Double? = null,
    val barcode: String? = null,
    @SerialName("internal_reference") val internalReference: String? = null,
    val tracking: String? = null,
    @SerialName("net_tax_ids") val netTaxIds: Long? = null,
    @SerialName("supplier_tax_ids") val supplierTaxIds: Long? = null,
    @SerialName("expected_server_write_date") val expectedServerWriteDate: String? = null,
    @SerialName("expected_server_values") val expectedServerValues: Map<String, String>? = null,
    val force: Boolean = false,
    val blocked: Boolean? = null,
)
