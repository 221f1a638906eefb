/*
 * Exposes a flow of payment method entity lists as domain lists by passing every upstream emission
 * through PaymentMethodsCollector.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.PaymentMethodEntity
import com.syvera.pos.domain.model.PaymentMethod
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PaymentMethodsFlow(
    private val upstream: Flow<List<PaymentMethodEntity>>
) : Flow<List<PaymentMethod>> {
    override suspend fun collect(collector: FlowCollector<List<PaymentMethod>>) {
        // A fresh adapter per call keeps concurrent collections of this flow independent of each
        // other.
        upstream.collect(PaymentMethodsCollector(collector))
    }
}
