/*
 * Carries a login reply's token, expiry, user and optional employee.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The null default lets replies without an employee still decode.
 */
@Serializable
data class LoginResponseData(
    val token: String,
    val expires_at: Long,
    val user: UserDto,
    val employee: EmployeeDto? = null,
)
