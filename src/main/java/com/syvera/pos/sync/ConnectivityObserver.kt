/*
 * Reports network connectivity as a Flow of Boolean values for callers to collect.
 */
package com.syvera.pos.sync

import kotlinx.coroutines.flow.Flow

interface ConnectivityObserver {
    fun isConnected(): Flow<Boolean>
}
