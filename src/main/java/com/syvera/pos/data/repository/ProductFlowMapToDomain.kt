package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// ── Mappers ──────────────────────────────────────────────────────────────────

internal fun Flow<List<ProductEntity>>.mapToDomain(): Flow<List<Product>> =
    map { entities -> entities.map { it.toDomain() } }
