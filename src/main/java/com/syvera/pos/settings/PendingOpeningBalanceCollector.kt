/*
 * Forwards every preferences snapshot as the pending offline opening balance, emitting null when
 * no balance is stored.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PendingOpeningBalanceCollector(private val downstream: FlowCollector<Double?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.PENDING_OFFLINE_SESSION_OPENING_BALANCE])
    }
}
