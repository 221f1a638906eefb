/*
 * Holds the decoded result of closing a cash session, including its balance and cash totals.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Property names serve as the JSON keys; both closer names become null when missing.
 */
@Serializable
data class CloseSessionResponseData(
    val session_id: Long,
    val state: String,
    val opening_balance: Double,
    val expected_cash: Double,
    val counted_cash: Double,
    val difference: Double,
    val closed_by_user_name: String? = null,
    val closed_by_employee_name: String? = null,
)
