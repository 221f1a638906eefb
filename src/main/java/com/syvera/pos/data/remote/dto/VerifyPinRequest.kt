/*
 * Serializable request body pairing an employee id with a PIN string.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPinRequest(val employee_id: Long, val pin: String)
