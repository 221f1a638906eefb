/*
 * Turns each Preferences snapshot into the lock-enabled flag and emits it, using true when the key
 * has never been stored.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LockEnabledCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.LOCK_ENABLED] ?: true)
    }
}
