/*
 * Forwards the stored OFFLINE_AUTH_MAX_HOURS for each Preferences snapshot and substitutes
 * AppPreferences.DEFAULT_OFFLINE_AUTH_MAX_HOURS when the key is unset, so downstream never
 * receives null.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class OfflineAuthMaxHoursCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Long>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.OFFLINE_AUTH_MAX_HOURS] ?: AppPreferences.DEFAULT_OFFLINE_AUTH_MAX_HOURS)
    }
}
