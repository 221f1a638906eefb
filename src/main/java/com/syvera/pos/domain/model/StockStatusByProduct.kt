/*
 * Groups lots by product and keeps only products with no sellable lot, each mapped to a status
 * string keyed by product id.
 */
@file:JvmName("ExpiredLotWarningKt")

package com.syvera.pos.domain.model

import com.syvera.pos.data.local.entity.LotEntity

/**
 * Any lot in these states makes its product "blocked" rather than "expired".
 */
private val UNSELLABLE_LOT_STATES = setOf("blocked", "to_destroy", "supplier_recall")

// Maps each product with no sellable lot left to "blocked" or "expired".
fun stockStatusByProduct(lots: List<LotEntity>, today: String): Map<Long, String> =
    lots.groupBy { it.productId }
        .mapNotNull { (productId, productLots) ->
            val hasSellableLot = productLots.any { l ->
                l.lotState !in UNSELLABLE_LOT_STATES &&
                    l.lotState != "expired" &&
                    !(l.expirationDate?.take(10)?.let { it < today } ?: false)
            }
            // A null expirationDate counts as unexpired; dates compare as text on their first ten
            // characters against today.
            if (hasSellableLot) null
            else {
                // Example: one "expired" lot plus one "blocked" lot gives "blocked"; only
                // date-passed lots give "expired".
                val status = if (productLots.any { it.lotState in UNSELLABLE_LOT_STATES }) "blocked" else "expired"
                productId to status
            }
        }
        .toMap()
