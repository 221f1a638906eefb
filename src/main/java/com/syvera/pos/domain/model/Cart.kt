/*
 * An immutable cart whose totals are recomputed from its lines on every read, so an empty cart
 * totals zero.
 */
package com.syvera.pos.domain.model

data class Cart(
    val lines: List<CartLine> = emptyList()
) {
    val subtotal: Double get() = lines.sumOf { it.subtotal }
    val taxTotal: Double get() = lines.sumOf { it.taxAmount }
    val total: Double get() = lines.sumOf { it.total }
    val isEmpty: Boolean get() = lines.isEmpty()
}
