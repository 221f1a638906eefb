/*
 * Saves the base URL string, as given, into the preferences under edit.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setBaseUrl(
    url: String,
    prefs: MutablePreferences
) {
    prefs[AppPreferences.Keys.BASE_URL] = url
}
