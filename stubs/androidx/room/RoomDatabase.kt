// Stand-in for androidx.room's runtime (RoomDatabase, RoomOpenDelegate, InvalidationTracker, Room's
// builder, the entity adapters, Transactor, TransactionScope, useWriterConnection,
// immediateTransaction), written from the project's callers: the generated PosDatabase_Impl and
// *_Impl classes, the repositories and the composition root. One sqlite-jdbc connection serves the
// database; a coroutine holding it may re-enter, so DAO calls inside a transaction run in it.
package androidx.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.JdbcSQLiteConnection
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import java.io.File
import java.sql.DriverManager
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

abstract class RoomDatabase {
    private lateinit var connection: SQLiteConnection
    private val lock = Mutex()
    private var inTransaction = false
    internal lateinit var invalidationTracker: InvalidationTracker
        private set

    protected abstract fun createOpenDelegate(): RoomOpenDelegate
    protected abstract fun createInvalidationTracker(): InvalidationTracker
    protected abstract fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>>
    abstract fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>>
    abstract fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration>

    /** Nothing to set up per connection: observers are told of every committed write transaction. */
    fun internalInitInvalidationTracker(connection: SQLiteConnection) {}

    /**
     * Creates the schema on a new file (user_version 0); on a file of an earlier run checks the
     * version, the identity hash in room_master_table and the schema, refusing a mismatch.
     */
    internal fun open(file: File) {
        connection = JdbcSQLiteConnection(DriverManager.getConnection("jdbc:sqlite:${file.path}"))
        invalidationTracker = createInvalidationTracker()
        val delegate = createOpenDelegate()
        val version = connection.prepare("PRAGMA user_version").use { it.step(); it.getLong(0).toInt() }
        if (version == 0) {
            runTransaction(connection) {
                delegate.createAllTables(connection)
                connection.execSQL("PRAGMA user_version = ${delegate.version}")
                delegate.onCreate(connection)
            }
        } else {
            check(version == delegate.version) { "No migration from version $version to ${delegate.version}" }
            val hash = connection.prepare("SELECT identity_hash FROM room_master_table WHERE id = 42")
                .use { if (it.step() && !it.isNull(0)) it.getText(0) else null }
            check(hash == delegate.identityHash || hash == delegate.legacyIdentityHash) {
                "Room cannot verify the data integrity: identity hash $hash, expected ${delegate.identityHash}"
            }
            val result = delegate.onValidateSchema(connection)
            check(result.isValid) { "Invalid schema: ${result.expectedFoundMsg}" }
        }
        delegate.onOpen(connection)
    }

    /** Runs [block] with the connection, waiting for it unless this coroutine already holds it. */
    internal suspend fun <R> withConnection(block: suspend (SQLiteConnection) -> R): R {
        if (coroutineContext[Holder]?.db === this) return block(connection)
        return lock.withLock { withContext(Holder(this)) { block(connection) } }
    }

    /** A BEGIN IMMEDIATE transaction; inside an open one, [block] joins it. Observers hear of the commit. */
    internal suspend fun <R> transaction(block: suspend (SQLiteConnection) -> R): R = withConnection { c ->
        if (inTransaction) block(c) else runTransaction(c) { block(c) }.also { invalidationTracker.observers.forEach { it() } }
    }

    /**
     * A nested call joins this transaction with no savepoint, so an inner block that throws is
     * undone only with the whole; Room nests with savepoints.
     */
    private inline fun <R> runTransaction(c: SQLiteConnection, block: () -> R): R {
        c.execSQL("BEGIN IMMEDIATE")
        inTransaction = true
        try {
            return block().also { c.execSQL("COMMIT") }
        } catch (t: Throwable) {
            c.execSQL("ROLLBACK")
            throw t
        } finally {
            inTransaction = false
        }
    }

    private class Holder(val db: RoomDatabase) : AbstractCoroutineContextElement(Holder) {
        companion object Key : CoroutineContext.Key<Holder>
    }
}

abstract class RoomOpenDelegate(val version: Int, val identityHash: String, val legacyIdentityHash: String) {
    abstract fun createAllTables(connection: SQLiteConnection)
    abstract fun dropAllTables(connection: SQLiteConnection)
    abstract fun onCreate(connection: SQLiteConnection)
    abstract fun onOpen(connection: SQLiteConnection)
    abstract fun onPreMigrate(connection: SQLiteConnection)
    abstract fun onPostMigrate(connection: SQLiteConnection)
    abstract fun onValidateSchema(connection: SQLiteConnection): ValidationResult

    class ValidationResult(val isValid: Boolean, val expectedFoundMsg: String?)
}

/** Tells observers (the createFlow queries) to re-run after a write commits. */
class InvalidationTracker(
    database: RoomDatabase,
    shadowTablesMap: Map<String, String>,
    viewTables: Map<String, Set<String>>,
    vararg tableNames: String,
) {
    /**
     * Every observer runs after each committed transaction() of any tables; Room notifies only
     * those watching the changed tables.
     */
    internal val observers = CopyOnWriteArraySet<() -> Unit>()
}

object Room {
    fun <T : RoomDatabase> databaseBuilder(file: File, factory: () -> T) = Builder(file, factory)

    class Builder<T : RoomDatabase>(private val file: File, private val factory: () -> T) {
        // Opens and checks the schema now; Room opens lazily, on first use.
        fun build(): T = factory().apply { open(file) }
    }
}

/** Hands the caller the writer connection; it is held until [block] returns. */
suspend fun <R> RoomDatabase.useWriterConnection(block: suspend (Transactor) -> R): R =
    withConnection { block(Transactor(this)) }

class Transactor internal constructor(internal val db: RoomDatabase)

interface TransactionScope<T>

/** A BEGIN IMMEDIATE transaction: committed when [block] returns, rolled back when it throws. */
suspend fun <R> Transactor.immediateTransaction(block: suspend TransactionScope<R>.() -> R): R =
    db.transaction { object : TransactionScope<R> {}.block() }

abstract class EntityInsertAdapter<T> {
    protected abstract fun createQuery(): String
    protected abstract fun bind(statement: SQLiteStatement, entity: T)

    fun insert(connection: SQLiteConnection, entity: T) {
        connection.prepare(createQuery()).use { bind(it, entity); it.step() }
    }

    fun insert(connection: SQLiteConnection, entities: Iterable<T>) = entities.forEach { insert(connection, it) }

    /**
     * Returns last_insert_rowid() even when nothing was inserted; Room returns -1 then.
     */
    fun insertAndReturnId(connection: SQLiteConnection, entity: T): Long {
        insert(connection, entity)
        return connection.prepare("SELECT last_insert_rowid()").use { it.step(); it.getLong(0) }
    }
}

abstract class EntityDeleteOrUpdateAdapter<T> {
    protected abstract fun createQuery(): String
    protected abstract fun bind(statement: SQLiteStatement, entity: T)

    fun handle(connection: SQLiteConnection, entity: T) {
        connection.prepare(createQuery()).use { bind(it, entity); it.step() }
    }
}
