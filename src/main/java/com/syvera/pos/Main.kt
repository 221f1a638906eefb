package com.syvera.pos

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** Starts the program: `<server URL> <database name>`, both stored in the settings. */
fun main(args: Array<String>) = runBlocking {
    val app = AppContainer()
    args.getOrNull(0)?.let { app.appPreferences.setBaseUrl(it) }
    args.getOrNull(1)?.let { app.appPreferences.setDbName(it) }
    println("Syvera POS: server ${app.appPreferences.baseUrl.first()}, database ${app.appPreferences.dbName.first()}")
}
