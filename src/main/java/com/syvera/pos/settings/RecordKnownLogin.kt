/*
 * Adds a login to the known-logins list kept in the preferences, reading and rewriting it as one
 * separator-joined string.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences
import java.util.Locale

internal suspend fun AppPreferences.recordKnownLogin(trimmed: String, prefs: MutablePreferences) {
    // Newest login first, duplicates dropped case-insensitively, at most 8 kept
    val logins = listOf(trimmed) + decodeLogins(prefs[AppPreferences.Keys.KNOWN_LOGINS])
    // distinctBy keeps the first match, so adding "ana" over a stored "Ana" keeps only "ana".
    val updated = logins
        .distinctBy { it.lowercase(Locale.ROOT) }
        .take(AppPreferences.MAX_KNOWN_LOGINS)
    prefs[AppPreferences.Keys.KNOWN_LOGINS] = updated.joinToString("\u001f")
}
