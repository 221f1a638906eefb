/*
 * Exposes the remember-password setting as a Boolean stream, with one emission per upstream
 * Preferences snapshot.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RememberPasswordFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // An unset key reads as false, so the option stays off until it is stored.
        upstream.collect { prefs ->
            collector.emit(prefs[AppPreferences.Keys.REMEMBER_PASSWORD] ?: false)
        }
    }
}
