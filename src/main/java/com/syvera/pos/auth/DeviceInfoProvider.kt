package com.syvera.pos.auth

/**
 * Best-effort device descriptor.
 * Desktop: "<os> <hostname>".
 */
interface DeviceInfoProvider {
    /**
     * Returns a human-readable label for this device; it is not guaranteed to be unique.
     */
    fun describe(): String
}
