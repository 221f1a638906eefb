/*
 * Exposes the product management password flag as a non-null Boolean flow, each collect wrapping
 * the caller's collector around upstream.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PasswordProtectedFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PasswordProtectedCollector(collector))
    }
}
