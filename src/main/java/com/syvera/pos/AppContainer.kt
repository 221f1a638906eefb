package com.syvera.pos

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.syvera.pos.auth.DesktopDeviceInfoProvider
import com.syvera.pos.auth.DesktopSecureKeyValueStore
import com.syvera.pos.auth.SecureTokenStore
import com.syvera.pos.settings.AppPreferences
import java.io.File

/**
 * The composition root: creates the program's real classes and joins them. Its files live in
 * ~/.syvera-pos under user.home, the folder DesktopSecureKeyValueStore uses.
 */
class AppContainer {
    val dir = File(System.getProperty("user.home"), ".syvera-pos").apply { mkdirs() }
    val appPreferences = AppPreferences(PreferenceDataStoreFactory.create { File(dir, "settings.preferences") })
    val secureTokenStore = SecureTokenStore(DesktopSecureKeyValueStore())
    val deviceInfoProvider = DesktopDeviceInfoProvider()
}
