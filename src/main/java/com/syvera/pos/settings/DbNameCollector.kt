/*
 * Forwards every preferences snapshot downstream as its DB_NAME value, emitting null when the key
 * is absent.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DbNameCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.DB_NAME])
    }
}
