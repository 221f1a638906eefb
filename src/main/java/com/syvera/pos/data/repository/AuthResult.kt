package com.syvera.pos.data.repository

/**
 * Outcome of an authentication attempt, either success or a failure carrying a code and message.
 */
sealed class AuthResult {
    data object Success : AuthResult()
    data class Failure(val code: String, val message: String) : AuthResult()
}
