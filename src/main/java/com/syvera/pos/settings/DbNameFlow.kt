/*
 * Exposes the DB_NAME setting as a flow; each collect call wraps the caller's collector and
 * subscribes upstream anew.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DbNameFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(DbNameCollector(collector))
    }
}
