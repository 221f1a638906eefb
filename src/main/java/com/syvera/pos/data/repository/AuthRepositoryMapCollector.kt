/*
 * Forwards each nullable string it receives to a Boolean collector, reduced to whether it is
 * non-null.
 */
package com.syvera.pos.data.repository

import kotlinx.coroutines.flow.FlowCollector

internal class AuthRepositoryMapCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null becomes false, and any string, even an empty one, becomes true.
        downstream.emit(value != null)
    }
}
