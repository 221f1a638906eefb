package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

/**
 * The logins remembered on this device, decoded from the stored
 * known-logins preference.
 */
class KnownLoginsCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<List<String>>,
    private val preferences: AppPreferences,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    /**
     * The raw value may be null when nothing is stored; decodeLogins receives it unchanged and
     * decides the result.
     */
    override suspend fun emit(value: Preferences) {
        downstream.emit(
            preferences.decodeLogins(value[AppPreferences.Keys.KNOWN_LOGINS]),
        )
    }
}
