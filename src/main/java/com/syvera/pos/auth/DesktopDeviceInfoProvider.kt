/*
 * Builds a device label from the OS name and the local hostname, with a fallback value for each
 * when it is unavailable.
 */
package com.syvera.pos.auth

import java.net.InetAddress

class DesktopDeviceInfoProvider : DeviceInfoProvider {
    override fun describe(): String {
        val os = System.getProperty("os.name") ?: "Windows"
        val host = runCatching {
            InetAddress.getLocalHost().hostName
        }.getOrDefault("desktop")
        return "$os $host"
    }
}
