/*
 * The states an order can be in: draft, paid or cancelled.
 */
package com.syvera.pos.data.local.entity

enum class OrderState {
    DRAFT,
    PAID,
    CANCELLED
}
