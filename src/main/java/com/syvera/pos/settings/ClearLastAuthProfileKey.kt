/*
 * Drops only the stored last auth profile key from the preferences being edited.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearLastAuthProfileKey(
    prefs: MutablePreferences
) {
    prefs.remove(AppPreferences.Keys.LAST_AUTH_PROFILE_KEY)
}
