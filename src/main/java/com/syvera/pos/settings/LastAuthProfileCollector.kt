/*
 * Forwards every preferences snapshot downstream as its LAST_AUTH_PROFILE_KEY value, or null when
 * that key is unset.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class LastAuthProfileCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.LAST_AUTH_PROFILE_KEY])
    }
}
