/*
 * Forwards each Preferences snapshot downstream as its active employee id, or null when that key
 * is unset.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class ActiveEmployeeIdCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Long?>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.ACTIVE_EMPLOYEE_ID])
    }
}
