/*
 * Pairs a supplier's odooId with its name.
 */
package com.syvera.pos.domain.model

data class Supplier(
    val odooId: Long,
    val name: String
)
