// Stand-in for androidx.room's annotations, written from the project's callers (entities, DAO
// interfaces, PosDatabase, Converters). They only mark the code; the generated *_Impl classes do
// the work.
package androidx.room

import kotlin.reflect.KClass

annotation class Database(val entities: Array<KClass<*>>, val version: Int)

annotation class TypeConverters(vararg val value: KClass<*>)

annotation class TypeConverter

annotation class Entity(
    val tableName: String = "",
    val indices: Array<Index> = [],
    val primaryKeys: Array<String> = [],
    val foreignKeys: Array<ForeignKey> = [],
)

@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey(val autoGenerate: Boolean = false)

annotation class Index(vararg val value: String)

annotation class ForeignKey(
    val entity: KClass<*>,
    val parentColumns: Array<String>,
    val childColumns: Array<String>,
    val onDelete: Int = 1,
) {
    companion object {
        const val CASCADE = 5
    }
}

annotation class Dao

annotation class Query(val value: String)

annotation class Insert(val onConflict: Int = OnConflictStrategy.ABORT)

annotation class Update

annotation class Delete

object OnConflictStrategy {
    const val REPLACE = 1
    const val ABORT = 3
}
