/*
 * Edit function that stores the given session local id, replacing any previous value.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetSessionLocalIdEdit(private val id: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) { prefs[AppPreferences.Keys.SESSION_LOCAL_ID] = id }
}
