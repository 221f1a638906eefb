// A stand-in for the mobile POS backend behind OdooApiService, written from the project's callers
// (data/remote, data/repository, sync). It is not the real server: it keeps its state in memory,
// seeded from seed.json, and answers every call as HTTP 200 with an ApiEnvelope JSON body.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.syvera.pos.data.remote.dto.*
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.*
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID

@Serializable
private data class SeedUser(val id: Long, val name: String, val login: String, val password: String, val employee_id: Long? = null)

@Serializable
private data class SeedEmployee(val id: Long, val name: String, val pin: String)

@Serializable
private data class Lot(
    val id: Long, val product_id: Long, var name: String, var qty: Double,
    var expiration_date: String? = null, var supplier_id: Long? = null, var archived: Boolean = false,
)

@Serializable
private data class Seed(
    val user: SeedUser, val employees: List<SeedEmployee>, val pos_configs: List<PosConfigDto>,
    val sale_taxes: List<TaxDto>, val purchase_taxes: List<TaxDto>, val categories: List<CategoryDto>,
    val payment_methods: List<PaymentMethodDto>, val products: List<ProductDto>, val lots: List<Lot>,
    val customers: List<CustomerDto>, val suppliers: List<SupplierDto>,
)

private class Session(val id: Long, val configId: Long, val opening: Double, var state: String = "opened")

private class Order(val id: Long, val ref: String, val req: OrderSyncRequest, val total: Double, val tax: Double, var state: String = "paid")

private class Fail(val code: String, message: String, val data: JsonElement? = null) : Exception(message)

private fun fail(code: String, message: String, data: JsonElement? = null): Nothing = throw Fail(code, message, data)

private val DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
private val WRITE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC)

private fun now(): String = DATE_TIME.format(Instant.now().atOffset(ZoneOffset.UTC))
private fun round2(v: Double) = Math.round(v * 100) / 100.0

/** Listens on 127.0.0.1 only; port 0 picks a free port, read back from [port] after [start]. */
class StandInBackend(port: Int = 0) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val seed = json.decodeFromString(Seed.serializer(), javaClass.getResource("/backend/seed.json")!!.readText())
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port

    /** How long a token it issues lives; a refresh renews a token it issued and has not revoked, expired or not. */
    var tokenTtlMs = 8 * 3600_000L

    private val tokens = mutableMapOf<String, Long>()
    private val products = seed.products.associateBy { it.id }.toMutableMap()
    private val lots = seed.lots.toMutableList()
    private val customers = seed.customers.associateBy { it.id }.toMutableMap()
    private val suppliers = seed.suppliers.toMutableList()
    private val sessions = mutableMapOf<Long, Session>()
    private val orders = mutableListOf<Order>()
    private val purchases = mutableMapOf<Long, PurchaseOrderDto>()
    private val creditPayments = mutableListOf<Pair<Long, CreditPaymentHistoryDto>>()
    private var nextId = 1000L
    private var lastWrite = 0L

    private inner class Call(val ids: List<String>, val query: Map<String, String>, val token: String?, val text: String) {
        fun id(i: Int) = ids[i].toLong()
        fun requiredQuery(name: String) = query[name] ?: fail("VALIDATION_ERROR", "Paramètre $name manquant")
    }

    private val routes = mutableListOf<Pair<List<String>, Call.() -> JsonElement?>>()
    private fun on(route: String, handler: Call.() -> JsonElement?) { routes += route.split(" ", "/") to handler }
    private inline fun <reified T> Call.body(): T = json.decodeFromString(text)
    private inline fun <reified T> enc(value: T): JsonElement = json.encodeToJsonElement(value)

    fun start(): StandInBackend = apply {
        server.createContext("/") { ex -> handle(ex) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val reply = synchronized(this) {
            try {
                envelope(dispatch(ex), null)
            } catch (f: Fail) {
                envelope(f.data, f)
            } catch (e: IllegalArgumentException) {
                envelope(null, Fail("VALIDATION_ERROR", e.message ?: "Requête invalide"))
            }
        }
        val bytes = reply.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun envelope(data: JsonElement?, error: Fail?) = buildJsonObject {
        put("success", error == null)
        put("data", data ?: JsonNull)
        if (error != null) putJsonObject("error") { put("code", error.code); put("message", error.message) }
    }

    private fun dispatch(ex: HttpExchange): JsonElement? {
        val segs = listOf(ex.requestMethod) + ex.requestURI.path.removePrefix("/api/mobile/").split("/")
        val (route, handler) = routes.find { (r, _) -> r.size == segs.size && r.indices.all { r[it] == segs[it] || r[it] == "{}" } }
            ?: fail("NOT_FOUND", "Aucune route ${ex.requestMethod} ${ex.requestURI.path}")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val expiresAt = token?.let { tokens[it] }
        if (route != listOf("POST", "auth", "login") &&
            (expiresAt == null || route != listOf("POST", "auth", "refresh") && expiresAt <= System.currentTimeMillis())
        ) fail("UNAUTHORIZED", "Jeton absent, expiré ou révoqué")
        val query = ex.requestURI.rawQuery?.split("&")?.associate {
            URLDecoder.decode(it.substringBefore("="), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter("=", ""), Charsets.UTF_8)
        } ?: emptyMap()
        val ids = segs.filterIndexed { i, _ -> route[i] == "{}" }
        return Call(ids, query, token, ex.requestBody.readBytes().decodeToString()).handler()
    }

    // ── Lookups and state changes ────────────────────────────────────────────

    private fun product(id: Long) = products[id] ?: fail("PRODUCT_NOT_FOUND", "Produit $id introuvable")
    private fun session(id: Long) = sessions[id] ?: fail("SESSION_NOT_FOUND", "Session $id introuvable")
    private fun purchase(id: Long) = purchases[id] ?: fail("PURCHASE_NOT_FOUND", "Commande fournisseur $id introuvable")
    private fun supplier(id: Long) = suppliers.find { it.id == id } ?: fail("PARTNER_NOT_FOUND", "Fournisseur $id introuvable")
    private fun customer(id: Long) = customers[id] ?: fail("PARTNER_NOT_FOUND", "Client $id introuvable")
    private fun method(id: Long?) = seed.payment_methods.find { it.id == id } ?: fail("PAYMENT_METHOD_NOT_FOUND", "Mode de paiement $id inconnu")
    private fun employee(id: Long?) = seed.employees.find { it.id == id }?.let { EmployeeDto(it.id, it.name) }
    private fun user() = UserDto(seed.user.id, seed.user.name, seed.user.login)
    private fun lotOf(productId: Long, name: String?) = lots.find { it.product_id == productId && it.name == name }
    private fun tracked(productId: Long) = product(productId).tracking != "none"

    private fun issueToken(): Pair<String, Long> =
        UUID.randomUUID().toString().let { it to (System.currentTimeMillis() + tokenTtlMs).also { exp -> tokens[it] = exp } }

    /** Every write gets a distinct, increasing write_date (millisecond resolution). */
    private fun writeDate(): String {
        lastWrite = maxOf(System.currentTimeMillis(), lastWrite + 1)
        return WRITE_DATE.format(Instant.ofEpochMilli(lastWrite))
    }

    private fun save(p: ProductDto): JsonElement = enc(p.copy(write_date = writeDate()).also { products[it.id] = it })

    /** Stock move of [delta] units; a lot-tracked product moves its named lot too, created on receipt. */
    private fun move(productId: Long, delta: Double, lotName: String?, expiration: String? = null, supplierId: Long? = null) {
        val p = product(productId)
        if (p.tracking != "none" && !lotName.isNullOrBlank()) {
            val lot = lotOf(p.id, lotName) ?: Lot(nextId++, p.id, lotName, 0.0, expiration, supplierId).also { lots += it }
            lot.qty += delta
            if (lot.expiration_date == null) lot.expiration_date = expiration
        }
        products[p.id] = p.copy(qty_available = p.qty_available + delta, write_date = writeDate())
    }

    private fun Lot.dto() = LotDto(
        id, name, qty, expiration_date,
        when { archived -> "archived"; (expiration_date ?: "9999") < LocalDate.now().toString() -> "expired"; else -> "available" },
        supplier_id, suppliers.find { it.id == supplier_id }?.name,
    )

    /** A stale write date is a conflict unless forced, or unless every field the edit was based on is unchanged. */
    private fun stale(p: ProductDto, r: ProductUpsertRequest): Boolean {
        if (r.force || r.expectedServerWriteDate == null || r.expectedServerWriteDate == p.write_date) return false
        val current = enc(p).jsonObject
        return r.expectedServerValues?.any { (key, expected) ->
            val c = current[key]?.jsonPrimitive?.content
            c != expected && c?.toDoubleOrNull().let { it == null || it != expected.toDoubleOrNull() }
        } ?: true
    }

    /** Applies the non-null fields of [r] to [p]. */
    private fun applyUpsert(p: ProductDto, r: ProductUpsertRequest): ProductDto {
        if (r.name?.isBlank() == true) fail("MISSING_NAME", "Le nom du produit est obligatoire")
        r.categId?.let { c -> if (seed.categories.none { it.id == c }) fail("CATEGORY_NOT_FOUND", "Catégorie $c inconnue") }
        r.internalReference?.takeIf { it.isNotBlank() }?.let { ref ->
            products.values.find { it.internal_reference == ref && it.id != p.id }
                ?.let { fail("DUPLICATE_REFERENCE", "Référence $ref déjà utilisée par ${it.name}") }
        }
        if (r.netTaxIds != null && seed.sale_taxes.none { it.id == r.netTaxIds }) fail("VALIDATION_ERROR", "Taxe ${r.netTaxIds} inconnue")
        if (r.supplierTaxIds != null && seed.purchase_taxes.none { it.id == r.supplierTaxIds }) fail("VALIDATION_ERROR", "Taxe ${r.supplierTaxIds} inconnue")
        return p.copy(
            name = r.name ?: p.name, category_id = r.categId ?: p.category_id, dosage = r.dosage ?: p.dosage,
            dosage_unit = r.dosageUnit ?: p.dosage_unit, dosage_form = r.dosageForm ?: p.dosage_form,
            presentation = r.presentation ?: p.presentation, princeps_generique = r.princepsGenerique ?: p.princeps_generique,
            price_hospital = r.priceHospital ?: p.price_hospital,
            reimbursement_base_price = r.reimbursementBasePrice ?: p.reimbursement_base_price,
            reimbursement_rate = r.reimbursementRate ?: p.reimbursement_rate, list_price = r.retailPrice ?: p.list_price,
            standard_price = r.standardPrice ?: p.standard_price, barcode = r.barcode ?: p.barcode,
            internal_reference = r.internalReference ?: p.internal_reference, tracking = r.tracking ?: p.tracking,
            tax_ids = r.netTaxIds?.let { listOf(it) } ?: p.tax_ids,
            purchase_tax_ids = r.supplierTaxIds?.let { listOf(it) } ?: p.purchase_tax_ids, blocked = r.blocked ?: p.blocked,
        )
    }

    private fun Session.paidOrders() = orders.filter { it.req.session_id == id && it.state != "cancel" }

    private fun expectedCash(s: Session) =
        round2(s.opening + s.paidOrders().flatMap { it.req.payments }.filter { method(it.payment_method_id).is_cash_count }.sumOf { it.amount })

    /** Line total with taxes, and the tax part; percent taxes only, included ones taken out of the price. */
    private fun lineAmounts(l: OrderLineDto): Pair<Double, Double> {
        val taxes = seed.sale_taxes.filter { it.id in l.tax_ids && it.amount_type == "percent" }
        val net = l.qty * l.price_unit * (1 - l.discount / 100) / (1 + taxes.filter { it.price_include }.sumOf { it.amount } / 100)
        val tax = net * taxes.sumOf { it.amount } / 100
        return (net + tax) to tax
    }

    /** Customer-credit payments raise (sign 1) or lower (sign -1) the customer's balance. */
    private fun credit(partnerId: Long?, payments: List<PaymentDto>, sign: Double) {
        val c = customers[partnerId ?: return] ?: return
        val amount = payments.filter { method(it.payment_method_id).is_customer_credit }.sumOf { it.amount }
        customers[c.id] = c.copy(credit_balance = round2(c.credit_balance + sign * amount))
    }

    private fun Order.result() = OrderSyncResponseData(id, ref, req.client_uuid, state)

    private fun Order.remote() = RemoteOrderDto(
        req.client_uuid, id, total, tax, state, req.date_order, req.session_id, "POS/%05d".format(req.session_id),
        employee_name = employee(req.employee_id)?.name, partner_id = req.partner_id,
        partner_name = req.partner_id?.let { customers[it]?.name }, pos_reference = ref,
        lines = req.lines.map { RemoteOrderLineDto(products[it.product_id]?.name ?: "", it.qty, it.price_unit, round2(lineAmounts(it).first)) },
        payments = req.payments.map { RemotePaymentDto(method(it.payment_method_id).name, it.amount) },
    )

    private fun detail(c: CustomerDto) = CustomerDetailDto(
        c.id, c.name, c.phone, c.mobile, c.email, c.credit_balance,
        orders.count { o -> o.req.partner_id == c.id && o.state != "cancel" && o.req.payments.any { method(it.payment_method_id).is_customer_credit } },
    )

    private fun poLines(lines: List<CreatePurchaseOrderLineRequest>, old: List<PurchaseOrderLineDto> = emptyList()) = lines.map { l ->
        val p = product(l.product_id)
        if (l.quantity <= 0) fail("INVALID_QUANTITY", "Quantité invalide pour ${p.name}")
        PurchaseOrderLineDto(
            old.find { it.product_id == p.id }?.id ?: nextId++, p.id, p.name, l.quantity,
            price_unit = l.price_unit ?: p.standard_price, sale_price = l.sale_price ?: p.list_price,
        )
    }

    private fun savePurchase(po: PurchaseOrderDto) = enc(
        po.copy(amount_total = round2(po.lines.sumOf { it.quantity * it.price_unit }), received = po.lines.all { it.qty_received >= it.quantity })
            .also { purchases[it.id] = it },
    )

    // ── Routes (paths relative to /api/mobile/; {} is a path parameter) ─────

    init {
        on("POST auth/login") {
            val r = body<LoginRequest>()
            if (r.login != seed.user.login || r.password != seed.user.password) fail("INVALID_CREDENTIALS", "Identifiant ou mot de passe incorrect")
            val (token, expiresAt) = issueToken()
            enc(LoginResponseData(token, expiresAt, user(), employee(seed.user.employee_id)))
        }
        on("POST auth/logout") { token?.let { tokens.remove(it) }; null }
        on("POST auth/refresh") {
            token?.let { tokens.remove(it) }
            val (fresh, expiresAt) = issueToken()
            enc(RefreshResponseData(fresh, expiresAt, user(), employee(seed.user.employee_id)))
        }

        on("GET pos/config") { enc(PosConfigsResponse(seed.pos_configs)) }
        on("POST pos/session/open") {
            val r = body<OpenSessionRequest>()
            if (seed.pos_configs.none { it.id == r.config_id }) fail("CONFIG_NOT_FOUND", "Caisse ${r.config_id} inconnue")
            val s = sessions.values.find { it.configId == r.config_id && it.state == "opened" }
                ?: Session(nextId++, r.config_id, r.opening_balance).also { sessions[it.id] = it }
            enc(OpenSessionResponseData(s.id, s.state, s.configId, s.opening))
        }
        on("GET pos/session/{}/summary") {
            val s = session(id(0))
            val paid = s.paidOrders()
            val totals = paid.flatMap { it.req.payments }.groupBy { it.payment_method_id }
                .map { (m, ps) -> PaymentMethodTotalDto(method(m).id, method(m).name, round2(ps.sumOf { it.amount })) }
            enc(SessionSummaryResponseData(s.id, s.state, s.opening, expectedCash(s), paid.size, round2(paid.sumOf { it.total }), true, totals))
        }
        on("POST pos/session/{}/close") {
            val s = session(id(0))
            val r = body<CloseSessionRequest>()
            if (s.state == "closed") fail("SESSION_ALREADY_CLOSED", "La session ${s.id} est déjà fermée")
            s.state = "closed"
            val expected = expectedCash(s)
            enc(CloseSessionResponseData(s.id, s.state, s.opening, expected, r.counted_cash, round2(r.counted_cash - expected), seed.user.name, employee(r.employee_id)?.name))
        }

        on("GET products") {
            val ids = query["product_ids"]?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toLong() }
            val since = query["updated_since"]
            enc(ProductsResponse(products.values.filter { p -> (ids == null || p.id in ids) && (since == null || (p.write_date ?: "") > since) }))
        }
        on("GET products/{}/lots") { val p = product(id(0)); enc(LotsResponse(lots.filter { it.product_id == p.id }.map { it.dto() })) }
        on("GET products/lots") {
            val ids = query["product_ids"]?.split(",")?.filter { it.isNotBlank() }?.map { it.trim().toLong() }
            enc(BulkLotsResponse(lots.filter { ids == null || it.product_id in ids }.map { l -> l.dto().let { BulkLotDto(l.id, l.product_id, l.name, l.qty, l.expiration_date, it.lot_state) } }))
        }
        on("POST pos/products") {
            val r = body<ProductUpsertRequest>()
            if (r.name == null) fail("MISSING_NAME", "Le nom du produit est obligatoire")
            save(applyUpsert(ProductDto(nextId++, r.name), r))
        }
        on("PUT pos/products/{}") {
            val p = product(id(0))
            val r = body<ProductUpsertRequest>()
            if (stale(p, r)) fail("CONFLICT", "Le produit a été modifié sur le serveur", enc(p))
            save(applyUpsert(p, r))
        }
        on("DELETE pos/products/{}") { save(product(id(0)).copy(active = false)) }
        on("POST pos/products/{}/restore") { save(product(id(0)).copy(active = true)) }
        on("POST pos/products/{}/receive_stock") {
            val p = product(id(0))
            val r = body<ReceiveStockRequest>()
            if (r.quantity <= 0) fail("INVALID_QUANTITY", "Quantité invalide")
            if (p.tracking != "none" && r.lot_name.isNullOrBlank()) fail("LOT_REQUIRED", "Numéro de lot obligatoire pour ${p.name}")
            r.supplier_id?.let { supplier(it) }
            move(p.id, r.quantity, r.lot_name, r.expiration_date, r.supplier_id)
            enc(products[p.id])
        }
        on("POST pos/products/{}/lots/{}") {
            val p = product(id(0))
            val lot = lots.find { it.id == id(1) && it.product_id == p.id } ?: fail("LOT_NOT_FOUND", "Lot ${id(1)} introuvable")
            val r = body<UpdateLotRequest>()
            if (!r.force && r.expected_quantity != null && r.expected_quantity != lot.qty)
                fail("CONFLICT", "Le lot a été modifié sur le serveur", enc(LotResponse(lot.dto())))
            r.name?.let { n ->
                if (n.isBlank()) fail("INVALID_LOT_NAME", "Nom de lot invalide")
                if (lots.any { it !== lot && it.product_id == p.id && it.name == n }) fail("DUPLICATE_LOT_NAME", "Le lot $n existe déjà")
            }
            if ((r.quantity ?: 0.0) < 0) fail("INVALID_QUANTITY", "Quantité invalide")
            r.supplier_id?.let { supplier(it) }
            r.quantity?.let { q -> products[p.id] = p.copy(qty_available = p.qty_available + q - lot.qty, write_date = writeDate()); lot.qty = q }
            r.name?.let { lot.name = it }
            r.expiration_date?.let { lot.expiration_date = it }
            r.supplier_id?.let { lot.supplier_id = it }
            r.archived?.let { lot.archived = it }
            enc(LotResponse(lot.dto()))
        }

        on("GET suppliers") { enc(SuppliersResponse(suppliers)) }
        on("POST suppliers") {
            val r = body<CreateSupplierRequest>()
            if (r.name.isBlank()) fail("MISSING_NAME", "Le nom du fournisseur est obligatoire")
            enc(SupplierDto(nextId++, r.name.trim()).also { suppliers += it })
        }
        on("GET pos/purchases") { enc(PurchasesResponse(purchases.values.toList())) }
        on("GET pos/purchases/{}") { enc(purchase(id(0))) }
        on("POST pos/purchases") {
            val r = body<CreatePurchaseOrderRequest>()
            purchases.values.find { it.client_uuid == r.client_uuid }?.let { return@on enc(it) }
            val partner = supplier(r.partner_id)
            savePurchase(PurchaseOrderDto(nextId++, r.client_uuid, "PO%05d".format(purchases.size + 1), "purchase", partner.id, partner.name, now(), lines = poLines(r.lines)))
        }
        on("PUT pos/purchases/{}") {
            val po = purchase(id(0))
            val r = body<UpdatePurchaseOrderRequest>()
            if (po.lines.any { it.qty_received > 0 }) fail("PURCHASE_NOT_EDITABLE", "La commande ${po.name} est déjà réceptionnée")
            val partner = supplier(r.partner_id ?: po.partner_id)
            savePurchase(po.copy(partner_id = partner.id, partner_name = partner.name, lines = poLines(r.lines, po.lines)))
        }
        on("POST pos/purchases/{}/receive") {
            val po = purchase(id(0))
            val r = body<ReceivePurchaseOrderRequest>()
            if (po.received) fail("NO_PENDING_RECEIPT", "La commande ${po.name} est déjà réceptionnée")
            val todo = r.lines.associate { l ->
                val line = po.lines.find { it.id == l.purchase_line_id } ?: fail("VALIDATION_ERROR", "Ligne ${l.purchase_line_id} inconnue")
                val qty = l.quantity ?: (line.quantity - line.qty_received)
                if (qty <= 0) fail("INVALID_QUANTITY", "Quantité invalide pour ${line.product_name}")
                if (tracked(line.product_id) && l.lot_name.isNullOrBlank()) fail("LOT_REQUIRED", "Numéro de lot obligatoire pour ${line.product_name}")
                line.id to (l to qty)
            }
            savePurchase(po.copy(lines = po.lines.map { line ->
                val (l, qty) = todo[line.id] ?: return@map line
                move(line.product_id, qty, l.lot_name, l.expiration_date, po.partner_id)
                line.copy(
                    qty_received = line.qty_received + qty, lot_name = l.lot_name ?: line.lot_name, expiration_date = l.expiration_date ?: line.expiration_date,
                    price_unit = l.price_unit ?: line.price_unit, sale_price = l.sale_price ?: line.sale_price,
                ).also { products[it.product_id] = product(it.product_id).copy(standard_price = it.price_unit, list_price = it.sale_price) }
            }))
        }
        on("POST pos/purchases/{}/update_receipt") {
            val po = purchase(id(0))
            val r = body<UpdateReceiptRequest>()
            val todo = r.lines.associateBy { l ->
                val line = po.lines.find { it.id == l.purchase_line_id } ?: fail("VALIDATION_ERROR", "Ligne ${l.purchase_line_id} inconnue")
                if (line.qty_received <= 0) fail("VALIDATION_ERROR", "La ligne ${line.product_name} n'est pas réceptionnée")
                if (l.lot_name?.isBlank() == true) fail("INVALID_LOT_NAME", "Nom de lot invalide")
                line.id
            }
            savePurchase(po.copy(lines = po.lines.map { line ->
                val l = todo[line.id] ?: return@map line
                val name = l.lot_name ?: line.lot_name
                if (tracked(line.product_id) && name != line.lot_name) {
                    move(line.product_id, -line.qty_received, line.lot_name)
                    move(line.product_id, line.qty_received, name, l.expiration_date ?: line.expiration_date, po.partner_id)
                }
                l.expiration_date?.let { d -> lotOf(line.product_id, name)?.expiration_date = d }
                line.copy(lot_name = name, expiration_date = l.expiration_date ?: line.expiration_date)
            }))
        }

        on("GET categories") { enc(CategoriesResponse(seed.categories)) }
        on("GET taxes") { enc(TaxesResponse(if (query["use"] == "purchase") seed.purchase_taxes else seed.sale_taxes)) }
        on("GET payment_methods") { enc(PaymentMethodsResponse(seed.payment_methods)) }
        on("GET pos/employees") { enc(EmployeesResponse(seed.employees.map { EmployeeDto(it.id, it.name) })) }
        on("POST pos/employees/verify_pin") {
            val r = body<VerifyPinRequest>()
            val e = seed.employees.find { it.id == r.employee_id } ?: fail("EMPLOYEE_NOT_FOUND", "Employé ${r.employee_id} introuvable")
            if (e.pin != r.pin) fail("INVALID_PIN", "PIN invalide")
            enc(VerifyPinResponseData(EmployeeDto(e.id, e.name)))
        }

        on("POST pos/orders/sync") {
            val r = body<OrderSyncRequest>()
            if (r.client_uuid.isBlank()) fail("MISSING_CLIENT_UUID", "client_uuid manquant")
            orders.find { it.req.client_uuid == r.client_uuid }?.let { return@on enc(it.result()) }
            val s = session(r.session_id)
            if (s.state != "opened") fail("SESSION_CLOSED", "La session ${s.id} est fermée")
            if (r.lines.isEmpty()) fail("EMPTY_ORDER", "Commande vide")
            r.lines.forEach { l ->
                val p = product(l.product_id)
                if (!p.active || p.blocked) fail("PRODUCT_UNAVAILABLE", "${p.name} n'est pas disponible à la vente")
                if (p.tracking != "none" && l.lot_name.isNullOrBlank()) fail("LOT_REQUIRED", "Numéro de lot obligatoire pour ${p.name}")
                if (p.tracking != "none" && lotOf(p.id, l.lot_name) == null) fail("LOT_NOT_FOUND", "Lot ${l.lot_name} introuvable pour ${p.name}")
            }
            r.payments.forEach { method(it.payment_method_id) }
            r.partner_id?.let { customer(it) }
            if (r.partner_id == null && r.payments.any { method(it.payment_method_id).is_customer_credit })
                fail("VALIDATION_ERROR", "Un paiement sur compte client demande un client")
            r.lines.forEach { move(it.product_id, -it.qty, it.lot_name) }
            credit(r.partner_id, r.payments, 1.0)
            val amounts = r.lines.map { lineAmounts(it) }
            val ref = "Commande %05d-%04d".format(s.id, orders.count { it.req.session_id == s.id } + 1)
            enc(Order(nextId++, ref, r, round2(amounts.sumOf { it.first }), round2(amounts.sumOf { it.second })).also { orders += it }.result())
        }
        on("GET pos/orders/{}/status") {
            val o = orders.find { it.req.client_uuid == ids[0] } ?: fail("ORDER_NOT_FOUND", "Commande ${ids[0]} inconnue")
            enc(mapOf("client_uuid" to o.req.client_uuid, "odoo_id" to o.id.toString(), "pos_reference" to o.ref, "state" to o.state))
        }
        on("GET sync/status") { enc(SyncStatusResponseData(now(), true)) }
        on("GET pos/orders") {
            val start = requiredQuery("start").replace(' ', 'T')
            val end = requiredQuery("end").replace(' ', 'T')
            enc(RemoteOrdersResponse(orders.filter { val d = it.req.date_order.replace(' ', 'T'); d >= start && d.take(end.length) <= end }.map { it.remote() }))
        }
        on("POST pos/orders/{}/cancel") {
            val o = orders.find { it.id == id(0) } ?: fail("ORDER_NOT_FOUND", "Commande ${id(0)} introuvable")
            if (o.state == "cancel") fail("ORDER_ALREADY_CANCELLED", "La commande ${o.ref} est déjà annulée")
            o.req.lines.forEach { move(it.product_id, it.qty, it.lot_name) }
            credit(o.req.partner_id, o.req.payments, -1.0)
            o.state = "cancel"
            enc(mapOf("odoo_id" to o.id.toString(), "state" to o.state))
        }

        on("GET customers") {
            val text = query["query"]?.trim()?.lowercase().orEmpty()
            val found = customers.values.filter { c ->
                listOfNotNull(c.name, c.phone, c.mobile, c.email).any { it.lowercase().contains(text) } &&
                    (query["only_debtors"] != "true" || c.credit_balance > 0)
            }
            enc(CustomersResponse(if (query["all"] == "true") found else found.take(50)))
        }
        on("POST customers") {
            val r = body<CreateCustomerRequest>()
            if (r.name.isBlank()) fail("MISSING_NAME", "Le nom du client est obligatoire")
            enc(detail(CustomerDto(nextId++, r.name.trim(), r.phone, r.mobile, r.email).also { customers[it.id] = it }))
        }
        on("GET customers/{}") { enc(detail(customer(id(0)))) }
        on("GET customers/{}/orders") {
            val c = customer(id(0))
            enc(CustomerOrdersResponse(orders.filter { it.req.partner_id == c.id }.map { o ->
                CustomerOrderDto(o.id, o.total, o.state, o.req.date_order, o.req.payments.map {
                    method(it.payment_method_id).let { m -> CustomerOrderPaymentDto(m.name, it.amount, m.is_customer_credit) }
                })
            }))
        }
        on("GET customers/{}/credit_payments") {
            val c = customer(id(0))
            enc(CreditPaymentsResponse(creditPayments.filter { it.first == c.id }.map { it.second }))
        }
        on("POST customers/{}/credit_payment") {
            val c = customer(id(0))
            val r = body<RegisterCreditPaymentRequest>()
            val m = method(r.payment_method_id)
            if (m.is_customer_credit) fail("VALIDATION_ERROR", "Le compte client ne peut pas se payer lui-même")
            if (r.amount <= 0) fail("VALIDATION_ERROR", "Montant invalide")
            val balance = round2(c.credit_balance - r.amount)
            customers[c.id] = c.copy(credit_balance = balance)
            creditPayments += c.id to CreditPaymentHistoryDto(nextId++, r.amount, now(), m.name, r.note, r.amount)
            enc(RegisterCreditPaymentResponseData(balance))
        }
    }
}

/** Runs the stand-in on 127.0.0.1, on the port given as the first argument (default 8069), until killed. */
fun main(args: Array<String>) {
    val backend = StandInBackend(args.firstOrNull()?.toInt() ?: 8069).start()
    println("Stand-in backend (not the real server) listening on http://127.0.0.1:${backend.port}/ — login admin / admin123")
    Thread.currentThread().join()
}
