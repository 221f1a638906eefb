/*
 * Fetches customers from the Odoo API when the connectivity observer reports a connection, and
 * keeps a merged JSON copy of searched customers in app preferences so that search and detail
 * lookups still work offline. searchCustomers is the only path that writes this cache, through
 * mergeIntoCache, which calls loadCache first. getCustomer reads the cache as a fallback. Orders
 * and credit payments give empty lists when offline or on I/O failure. Customer creation and
 * credit payment registration call the API directly and let their errors propagate.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.CreateCustomerRequest
import com.syvera.pos.data.remote.dto.CustomerDto
import com.syvera.pos.data.remote.dto.RegisterCreditPaymentRequest
import com.syvera.pos.domain.model.CreditPaymentRecord
import com.syvera.pos.domain.model.Customer
import com.syvera.pos.domain.model.CustomerOrder
import com.syvera.pos.settings.AppPreferences
import com.syvera.pos.sync.ConnectivityObserver
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class CustomerRepository(
    private val api: OdooApiService,
    private val appPreferences: AppPreferences,
    private val connectivityObserver: ConnectivityObserver,
) {
    /**
     * Unknown keys are ignored, so cached JSON that carries extra fields still decodes.
     */
    private val cacheJson = Json { ignoreUnknownKeys = true }
    private val cacheSerializer = ListSerializer(CustomerDto.serializer())

    /**
     * Source de vérité locale pour le mode hors-ligne de la caisse : les
     * clients vus, fusionnés et bornés à 5000 entrées au total. On ne fait
     * que du MERGE (jamais de remplacement brut par une seule réponse).
     */
    private suspend fun loadCache(): List<CustomerDto> = runCatching {
        // A missing preference and an undecodable string both end as an empty list, so callers
        // cannot tell an empty cache from a corrupt one.
        appPreferences.getCustomersCacheJson()?.let {
            cacheJson.decodeFromString(cacheSerializer, it)
        }
    }.getOrNull() ?: emptyList()

    private suspend fun mergeIntoCache(customers: List<CustomerDto>) {
        // With map `+`, the remote entry replaces the cached one for the same id. Cached ids keep
        // their position and new ids go after them, so the oldest ids are the ones cut.
        val merged = (loadCache().associateBy { it.id } + customers.associateBy { it.id })
        // A failed write is swallowed, so a search that already got remote results still returns
        // them.
        runCatching {
            appPreferences.setCustomersCacheJson(
                cacheJson.encodeToString(cacheSerializer, merged.values.toList().takeLast(5_000)),
            )
        }
    }

    suspend fun searchCustomers(query: String?, onlyDebtors: Boolean = false): List<Customer> {
        // Blank text counts as no filter, both for the API call and for the offline filter.
        val q = query?.takeIf { it.isNotBlank() }
        val remote = if (connectivityObserver.isConnected().first()) {
            try {
                // onlyDebtors is sent as true or null, never false.
                api.searchCustomers(q, onlyDebtors = if (onlyDebtors) true else null).data?.customers
            } catch (_: IOException) {
                // Only IOException falls back to the cache; any other exception from the call
                // reaches the caller.
                null
            }
        } else {
            null
        }
        // A non-null remote list is returned as is, even when empty, and the cache is not read.
        if (remote != null) {
            mergeIntoCache(remote)
            return remote.map { it.toDomain() }
        }
        val cached = loadCache()
        if (cached.isEmpty()) {
            // Offline with nothing cached, the caller gets the same exception type as a network
            // failure.
            throw IOException("Hors ligne : aucun client en cache pour le moment")
        }
        return cached
            .asSequence()
            .filter { c ->
                if (onlyDebtors && c.credit_balance <= 0) return@filter false
                if (q == null) return@filter true
                val needle = q.lowercase(Locale.ROOT)
                // Each non-null field is matched case-insensitively as a substring, so "06 12"
                // matches the phone "06 12 34 56".
                listOfNotNull(c.name, c.phone, c.mobile, c.email)
                    .any { it.lowercase(Locale.ROOT).contains(needle) }
            }
            .sortedBy { it.name.lowercase(Locale.ROOT) }
            .take(20)
            .map { it.toDomain() }
            .toList()
    }

    suspend fun createCustomer(
        name: String,
        phone: String?,
        mobile: String?,
        email: String?,
    ): Customer {
        val env = api.createCustomer(CreateCustomerRequest(name, phone, mobile, email))
        // The new customer is not added to the offline cache here, so it appears offline only
        // after a later search returns it.
        val data = env.data ?: throw env.toException()
        return data.toDomain()
    }

    suspend fun getCustomer(customerId: Long): Customer {
        if (connectivityObserver.isConnected().first()) {
            try {
                val env = api.customerDetail(customerId)
                val data = env.data ?: throw env.toException()
                return data.toDomain()
            } catch (_: IOException) {
                // repli sur le cache local ci-dessous
            }
        }
        // Reached when offline or after an IOException; the cached entry may be older than the
        // server copy.
        loadCache().firstOrNull { it.id == customerId }?.let { return it.toDomain() }
        throw IOException("Hors ligne : ce client n'est pas dans le cache local")
    }

    suspend fun getCustomerOrders(customerId: Long): List<CustomerOrder> {
        // Offline gives an empty list, the same result as a customer with no orders.
        if (!connectivityObserver.isConnected().first()) return emptyList()
        return try {
            val env = api.customerOrders(customerId)
            val data = env.data ?: throw env.toException()
            data.orders.map { it.toDomain() }
        } catch (_: IOException) {
            emptyList()
        }
    }

    suspend fun getCreditPayments(customerId: Long): List<CreditPaymentRecord> {
        if (!connectivityObserver.isConnected().first()) return emptyList()
        return try {
            val env = api.customerCreditPayments(customerId)
            val data = env.data ?: throw env.toException()
            data.payments.map { it.toDomain() }
        } catch (_: IOException) {
            emptyList()
        }
    }

    suspend fun registerCreditPayment(
        customerId: Long,
        amount: Double,
        paymentMethodId: Long,
        note: String?,
        employeeId: Long?,
    ): Double {
        val env = api.registerCreditPayment(
            customerId,
            RegisterCreditPaymentRequest(
                amount = amount,
                payment_method_id = paymentMethodId,
                note = note,
                employee_id = employeeId,
            ),
        )
        val data = env.data ?: throw env.toException()
        // Returns the balance computed by the server; the cached credit_balance for this customer
        // is not changed here.
        return data.new_balance
    }
}
