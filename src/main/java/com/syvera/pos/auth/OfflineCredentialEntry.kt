package com.syvera.pos.auth

import kotlinx.serialization.Serializable

/**
 * Локально сохранённая офлайн-учётка пользователя.
 *
 * Хранит [salt] и [hash] пароля вместо самого пароля, а также [lastOnlineAuthAt] —
 * момент последней онлайн-авторизации по этим данным.
 */
@Serializable
data class OfflineCredentialEntry(
    val login: String,
    val serverKey: String,
    val userId: Long,
    val userName: String,
    val salt: String,
    val hash: String,
    val lastOnlineAuthAt: Long,
    val employeeId: Long? = null,
    val employeeName: String? = null,
)
