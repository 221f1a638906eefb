/*
 * Models an offline credential check's outcome as a sealed hierarchy of three cases, so `when` can
 * be exhaustive; only Valid carries user and employee data.
 */
package com.syvera.pos.auth

sealed class OfflineCredentialResult {
    data class Valid(
        val userId: Long,
        val userName: String,
        val lastOnlineAuthAt: Long,
        val employeeId: Long? = null,
        val employeeName: String? = null,
    ) : OfflineCredentialResult()

    data object NoMatch : OfflineCredentialResult()
    data object InvalidPassword : OfflineCredentialResult()
}
