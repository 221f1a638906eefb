/*
 * Writes the user id and name in one edit, so both change in the same preferences update.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetUserEdit(private val userId: Long, private val userName: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[AppPreferences.Keys.USER_ID] = userId
        prefs[AppPreferences.Keys.USER_NAME] = userName
    }
}
