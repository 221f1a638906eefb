/*
 * Serializable payload whose token, expires_at value and user are required; employee may be absent
 * from the data and then is null.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponseData(
    val token: String,
    val expires_at: Long,
    val user: UserDto,
    val employee: EmployeeDto? = null
)
