/*
 * Maps each Preferences snapshot to the lock timeout in seconds and emits it, substituting
 * AppPreferences.DEFAULT_LOCK_TIMEOUT_SECONDS when no value is stored.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LockTimeoutSecondsCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.LOCK_TIMEOUT_SECONDS] ?: AppPreferences.DEFAULT_LOCK_TIMEOUT_SECONDS)
    }
}
