/*
 * Declares the Room queries for the sessions table: finding the newest opened session, listing or
 * observing all sessions newest first, fetching or replacing one, and closing it.
 */
package com.syvera.pos.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.syvera.pos.data.local.entity.SessionEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {

    /**
     * Returns the opened session with the latest openedAt among those whose serverKey is in
     * candidates, or null.
     */
    @Query("SELECT * FROM sessions WHERE state = 'opened' AND serverKey IN (:candidates) ORDER BY openedAt DESC LIMIT 1")
    suspend fun getCurrentOpenSession(candidates: List<String>): SessionEntity?

    @Query("SELECT * FROM sessions ORDER BY openedAt DESC")
    fun observeAllSessions(): Flow<List<SessionEntity>>

    @Query("SELECT * FROM sessions ORDER BY openedAt DESC")
    suspend fun getAll(): List<SessionEntity>

    @Query("SELECT * FROM sessions WHERE localId = :localId LIMIT 1")
    suspend fun getById(localId: String): SessionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(session: SessionEntity)

    /**
     * Only state and closedAt change; an unknown localId updates nothing.
     */
    @Query("UPDATE sessions SET state = 'closed', closedAt = :closedAt WHERE localId = :localId")
    suspend fun markClosed(localId: String, closedAt: Long)
}
