/*
 * Serializable user record holding a numeric id, a name and a login.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: Long,
    val name: String,
    val login: String
)
