/*
 * Exposes the last auth profile setting as a flow of nullable strings, each collect wrapping the
 * caller's collector around upstream.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LastAuthProfileFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(LastAuthProfileCollector(collector))
    }
}
