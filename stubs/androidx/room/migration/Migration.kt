// Stand-in for androidx.room.migration, written from the project's callers (PosDatabase_Impl names
// these types in its auto-migration overrides, which return empty collections).
package androidx.room.migration

interface AutoMigrationSpec

/**
 * Holds no versions or migrate step, unlike Room's Migration.
 */
abstract class Migration
