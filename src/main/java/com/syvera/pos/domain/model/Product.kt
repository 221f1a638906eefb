package com.syvera.pos.domain.model

/**
 * Only name, reference, barcode, listPrice, categoryId, taxIds and imageUrl lack defaults and must
 * be supplied; the rest default to empty strings, zero, false or empty lists. Derived prices are
 * recomputed on each read, so a copy with new rates stays consistent.
 */
data class Product(
    val odooId: Long,
    val name: String,
    val internalReference: String,
    val barcode: String,
    val dosage: String = "",
    val dosageUnit: String = "",
    val dosageForm: String = "",
    val presentation: String = "",
    val princepsGenerique: String = "",
    val priceHospital: Double = 0.0,
    val reimbursementBasePrice: Double = 0.0,
    val reimbursementRate: Double = 0.0,
    val listPrice: Double,
    val standardPrice: Double = 0.0,
    val qtyAvailable: Double = 0.0,
    val categoryId: Long?,
    val taxIds: List<Long>,
    /** Sale tax rate (percent). 0 = TTC == HT. */
    val taxRatePercent: Double = 0.0,
    /** Purchase-tax ids; empty when unset. */
    val purchaseTaxIds: List<Long> = emptyList(),
    val imageUrl: String?,
    val tracking: String = "none",
    val hasImage: Boolean = false,
    /** Server write-date. */
    val serverWriteDate: String? = null,
    /** True while a local change is pending sync. */
    val pendingSync: Boolean = false,
    /** False when the product is archived. */
    val active: Boolean = true
) {
    /**
     * Any tracking value other than "none" counts as lot-tracked, so a new or unexpected mode is
     * treated as lot-tracked too.
     */
    val isLotTracked: Boolean get() = tracking != "none"

    /** "500 mg" — dosage with unit combined for display. */
    val dosageLabel: String get() = "$dosage $dosageUnit".trim()

    /**
     * List price tax-included (HT × (1 + taxRatePercent/100)) for VAT-inclusive display.
     */
    val listPriceTtc: Double get() = listPrice * (1 + taxRatePercent / 100.0)
}
