/*
 * Mirrors the server's employee list into a local table and checks employee PINs. refreshEmployees
 * replaces the cached rows that employees streams as DTOs. verifyPin asks the server first, and on
 * success stores the PIN and marks the employee active. If that call throws, it checks the PIN
 * against what an earlier success stored and looks the employee up in the cache.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.auth.SecureTokenStore
import com.syvera.pos.data.local.dao.EmployeeDao
import com.syvera.pos.data.local.entity.EmployeeEntity
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.ApiException
import com.syvera.pos.data.remote.dto.EmployeeDto
import com.syvera.pos.data.remote.dto.VerifyPinRequest
import com.syvera.pos.settings.AppPreferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class EmployeeRepository(
    private val api: OdooApiService,
    private val employeeDao: EmployeeDao,
    private val secureTokenStore: SecureTokenStore,
    private val appPreferences: AppPreferences,
) {
    /**
     * Emits again whenever the table changes, and the cached odooId becomes the DTO id.
     */
    val employees: Flow<List<EmployeeDto>> = employeeDao.observeAll().map { rows ->
        rows.map { row -> EmployeeDto(id = row.odooId, name = row.name) }
    }

    suspend fun refreshEmployees() {
        try {
            val response = api.employees()
            // An unsuccessful or empty response leaves the cache untouched, as does any exception
            // below.
            if (!response.success || response.data == null) return
            // Clearing first drops employees the server no longer returns.
            employeeDao.clear()
            employeeDao.upsertAll(response.data.employees.map {
                EmployeeEntity(odooId = it.id, name = it.name)
            })
        } catch (_: Exception) {
            // Keep local cache.
        }
    }

    suspend fun verifyPin(employeeId: Long, pin: String): Result<EmployeeDto> {
        return try {
            val response = api.verifyEmployeePin(VerifyPinRequest(employeeId, pin))
            val employee = response.data?.employee
            if (!response.success || employee == null) {
                val error = response.error
                // A server rejection is returned as a failure without the offline check, and a
                // missing code or message defaults to INVALID_PIN.
                Result.failure(ApiException(error?.code ?: "INVALID_PIN", error?.message ?: "PIN invalide"))
            } else {
                secureTokenStore.saveEmployeePinHash(employeeId, pin)
                appPreferences.setActiveEmployee(employee.id, employee.name)
                appPreferences.setPinSwitchActive(true)
                Result.success(employee)
            }
        } catch (_: Exception) {
            // Any exception, including one from the saving steps above, leads to the offline
            // check.
            offlinePinFallback(employeeId, pin)
        }
    }

    private suspend fun offlinePinFallback(employeeId: Long, pin: String): Result<EmployeeDto> {
        if (!secureTokenStore.verifyEmployeePinHash(employeeId, pin)) {
            return Result.failure(ApiException("INVALID_PIN", "PIN invalide"))
        }
        // Takes one snapshot of the cached rows, so an empty cache gives EMPLOYEE_NOT_FOUND.
        val employee = employeeDao.observeAll().first().firstOrNull { it.odooId == employeeId }
            ?: return Result.failure(ApiException("EMPLOYEE_NOT_FOUND", "Employé introuvable hors ligne"))
        appPreferences.setActiveEmployee(employee.odooId, employee.name)
        appPreferences.setPinSwitchActive(true)
        return Result.success(EmployeeDto(employee.odooId, employee.name))
    }
}
