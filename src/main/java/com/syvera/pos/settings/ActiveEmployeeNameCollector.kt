/*
 * Maps each emitted Preferences snapshot to the stored active employee name, passing null
 * downstream when the key is absent.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ActiveEmployeeNameCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.ACTIVE_EMPLOYEE_NAME])
    }
}
