/*
 * Saves the database name string, as given, into the preferences under edit.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDbName(
    dbName: String,
    prefs: MutablePreferences
) {
    prefs[AppPreferences.Keys.DB_NAME] = dbName
}
