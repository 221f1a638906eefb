/*
 * Turns a Preferences flow into a cold flow of remembered logins; the given AppPreferences decodes
 * each snapshot's stored known-logins value.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class KnownLoginsFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
    private val preferences: AppPreferences,
) : kotlinx.coroutines.flow.Flow<List<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<String>>) {
        upstream.collect(KnownLoginsCollector(collector, preferences))
    }
}
