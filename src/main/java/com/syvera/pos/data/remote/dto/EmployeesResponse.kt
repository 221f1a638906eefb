/*
 * Holds the employee list that kotlinx.serialization decodes from a response body.
 */
package com.syvera.pos.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmployeesResponse(
    val employees: List<EmployeeDto>,
)
