/*
 * Emits the stored remember-login flag for each preference snapshot.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class RememberLoginFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key reads as false, so a flag that was never set means off.
        collector.emit(value[AppPreferences.Keys.REMEMBER_LOGIN] ?: false)
    }
}
