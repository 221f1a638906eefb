/*
 * Maps a nullable-string flow to a Boolean flow by wrapping each collector in
 * AuthRepositoryMapCollector.
 */
package com.syvera.pos.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AuthRepositoryMapFlow(
    private val upstream: Flow<String?>
): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call subscribes to the upstream flow again, so nothing is cached between
        // collectors.
        upstream.collect(AuthRepositoryMapCollector(collector))
    }
}
