// Stand-in for androidx DataStore (no registry here serves it), written from the project's callers:
// a store whose data flow emits the current value and again after each committed update.
package androidx.datastore.core

import kotlinx.coroutines.flow.Flow

interface DataStore<T> {
    val data: Flow<T>

    suspend fun updateData(transform: suspend (t: T) -> T): T
}
