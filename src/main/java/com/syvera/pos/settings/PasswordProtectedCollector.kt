/*
 * Forwards every preferences snapshot as the password-protection flag; an unset key is emitted as
 * false rather than null.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PasswordProtectedCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.PRODUCT_MANAGEMENT_PASSWORD_PROTECTED] ?: false)
    }
}
