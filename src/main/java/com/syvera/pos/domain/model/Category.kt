package com.syvera.pos.domain.model

/** Une catégorie Odoo. */
data class Category(
    val odooId: Long,
    val name: String,
    val parentId: Long?
)
