/*
 * Serializable holder pairing a salt string with a hash string.
 */
package com.syvera.pos.auth

import kotlinx.serialization.Serializable

@Serializable
internal data class EmployeePinHash(val salt: String, val hash: String)
