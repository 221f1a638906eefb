/*
 * Stores the general sync interval in minutes under its own key, separate from the stock sync
 * interval.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSyncIntervalMinutesEdit(private val minutes: Long) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) { prefs[AppPreferences.Keys.SYNC_INTERVAL_MINUTES] = minutes }
}
