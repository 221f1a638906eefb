// Stand-in for androidx.room.coroutines.createFlow, written from the project's callers (the
// generated *_Impl classes): a flow that runs the query now and again after each committed write.
package androidx.room.coroutines

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun <R> createFlow(
    db: RoomDatabase,
    inTransaction: Boolean,
    tableNames: Array<String>,
    block: (SQLiteConnection) -> R,
): Flow<R> = flow {
    val invalidated = Channel<Unit>(Channel.CONFLATED)
    val observer = { invalidated.trySend(Unit); Unit }
    db.invalidationTracker.observers.add(observer)
    try {
        invalidated.send(Unit)
        // Re-runs after any commit, ignoring tableNames, unlike Room.
        for (signal in invalidated) emit(performSuspending(db, true, inTransaction, block))
    } finally {
        db.invalidationTracker.observers.remove(observer)
    }
}
