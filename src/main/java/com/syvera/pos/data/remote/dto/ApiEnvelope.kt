package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every backend answer: success, its payload, or an error with a code. A conflict carries the
 * server's current copy in data next to the error.
 */
@Serializable
data class ApiEnvelope<T>(
    val success: Boolean,
    val data: T? = null,
    val error: ApiError? = null,
)

/**
 * Both fields may be absent; toException then puts a fixed code and message in their place.
 */
@Serializable
data class ApiError(
    val code: String? = null,
    val message: String? = null,
)

/** A failed call, keyed by the server's error code. */
class ApiException(val code: String, message: String) : Exception(message)
