package com.syvera.pos

import java.io.File
import java.nio.file.Files

/** Points user.home at a fresh temporary folder, so a new AppContainer starts on an empty folder. */
fun tempHome(): File =
    Files.createTempDirectory("syvera-pos-test").toFile().also { System.setProperty("user.home", it.path) }
