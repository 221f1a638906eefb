/*
 * Converts each list of payment method entities from upstream into domain payment methods and
 * emits it to the wrapped collector.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.PaymentMethodEntity
import com.syvera.pos.domain.model.PaymentMethod
import kotlinx.coroutines.flow.FlowCollector

class PaymentMethodsCollector(
    private val downstream: FlowCollector<List<PaymentMethod>>
) : FlowCollector<List<PaymentMethodEntity>> {
    override suspend fun emit(value: List<PaymentMethodEntity>) {
        // Emit suspends until downstream has taken the converted list, so the consumer sets the
        // upstream's pace.
        downstream.emit(value.map { entity -> entity.toDomain() })
    }
}
