package com.syvera.pos.data.repository

/** Refresh threshold of 2 h, in milliseconds. */
private const val REFRESH_THRESHOLD_MS = 7_200_000L
