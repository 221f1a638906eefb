/*
 * Phases of SyncEngine runs: SYNCING while draining, DONE at the end, FAILED on a network error,
 * IDLE before any run.
 */
package com.syvera.pos.sync

enum class SyncPhase { IDLE, SYNCING, DONE, FAILED }
