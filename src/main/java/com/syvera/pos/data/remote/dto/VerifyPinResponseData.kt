/*
 * Serializable payload wrapping the single employee record returned in a server response.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VerifyPinResponseData(
    val employee: EmployeeDto
)
