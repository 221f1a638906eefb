/*
 * Carries login credentials for kotlinx.serialization; callers may omit device_info.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val login: String,
    val password: String,
    val device_info: String = "",
)
