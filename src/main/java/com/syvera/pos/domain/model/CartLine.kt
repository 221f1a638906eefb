package com.syvera.pos.domain.model

data class CartLine(
    val product: Product,
    val qty: Double,
    val discount: Double = 0.0,
    val lotName: String? = null
) {
    /**
     * Price always comes from the product, so every line of one product shares it.
     */
    val unitPrice: Double get() = product.listPrice
    /**
     * Discount is a percentage: qty 2 at 10.0 with discount 15 gives 2 × 10 × 0.85 = 17.0.
     */
    val subtotal: Double get() = qty * unitPrice * (1 - discount / 100)
    /**
     * Tax applies after the discount; at 20 percent, a 17.0 subtotal adds 3.4, total 20.4.
     */
    val taxAmount: Double get() = subtotal * (product.taxRatePercent / 100)
    val total: Double get() = subtotal + taxAmount
    /**
     * Prix unitaire toutes taxes comprises, recalculé à partir de [unitPrice] et du
     * taux de taxe du produit.
     */
    val unitPriceTtc: Double get() = unitPrice * (1 + product.taxRatePercent / 100)

    /** Quantité demandée dépassant le stock disponible du produit. */
    val exceedsStock: Boolean get() = qty > product.qtyAvailable

    /** Produit suivi par lots sans stock disponible. */
    val missingLot: Boolean get() = product.isLotTracked && product.qtyAvailable <= 0
}
