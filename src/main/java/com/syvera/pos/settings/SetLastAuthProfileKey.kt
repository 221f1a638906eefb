/*
 * Saves the last auth profile key; clearLastAuthProfileKey removes the same entry.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setLastAuthProfileKey(
    key: String,
    prefs: MutablePreferences
) {
    prefs[AppPreferences.Keys.LAST_AUTH_PROFILE_KEY] = key
}
