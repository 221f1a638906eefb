/*
 * Turns each preferences snapshot from the source flow into the stored user id.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class UserIdLongFlow(
    private val source: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Null when unset; every upstream snapshot produces one emission.
        source.collect { prefs -> collector.emit(prefs[AppPreferences.Keys.USER_ID]) }
    }
}
