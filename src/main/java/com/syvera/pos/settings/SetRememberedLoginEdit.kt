package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetRememberedLoginEdit(private val login: String?) : suspend (MutablePreferences) -> Unit {
    // A null login clears the stored login and turns the remember flag off
    override suspend fun invoke(prefs: MutablePreferences) {
        // Removing the key instead of storing an empty value means readers of REMEMBERED_LOGIN see
        // it as absent after a clear.
        if (login != null) prefs[AppPreferences.Keys.REMEMBERED_LOGIN] = login else prefs.remove(AppPreferences.Keys.REMEMBERED_LOGIN)
        prefs[AppPreferences.Keys.REMEMBER_LOGIN] = login != null
    }
}
