/*
 * Reads the PIN switch flag from each Preferences snapshot and emits it downstream, emitting false
 * when the key is missing.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PinSwitchActiveCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.PIN_SWITCH_ACTIVE] ?: false)
    }
}
