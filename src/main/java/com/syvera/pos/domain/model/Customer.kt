/*
 * A customer record whose credit balance defaults to zero when it is not supplied.
 */
package com.syvera.pos.domain.model

data class Customer(
    val odooId: Long,
    val name: String,
    val phone: String?,
    val mobile: String?,
    val email: String?,
    val creditBalance: Double = 0.0
)
