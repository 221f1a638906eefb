/*
 * Serializable supplier creation payload where only the name is required and phone and email
 * default to null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateSupplierRequest(
    val name: String,
    val phone: String? = null,
    val email: String? = null,
)
