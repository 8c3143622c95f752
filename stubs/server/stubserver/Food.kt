// Stand-in for the app's server (not the real one): the food endpoints that com.example.api.FoodOrdersApi calls —
// restaurants and menus (the small data set below), quotes, orders priced from the menu, cancel, the customer's
// orders. An order moves on NEW → ACCEPTED → READY by the restaurant's clock (or advanceFoodOrder); READY posts
// its courier leg on the job board, and that job's courier steps move it on to DISPATCHED and DELIVERED.
package stubserver

import kotlin.math.ceil

internal class FoodOrder(val id: Long, val resto: Map<String, Any?>, val at: Long) {
    var customerName = ""
    var customerPhone = ""
    var address = ""
    var lat: Double? = null
    var lng: Double? = null
    var items: List<Map<String, Any?>> = emptyList()
    var subtotal = 0.0
    var deliveryFee = 0.0
    var status = "NEW"
    var stepAt = at
    var rejectReason: String? = null
    var key: String? = null
    var legId: Long? = null
}

/** Restaurants and menus: the stand-in's small data file. */
private const val FOOD_DATA = """
[
 {"resto_id": "casbah-pizza", "name": "Pizzeria La Casbah", "address": "12 rue Didouche Mourad, Alger", "banner_url": null,
  "lat": 36.7650, "lng": 3.0500,
  "menu": {
   "items": [
    {"id_produit": 101, "designation": "Pizza Margherita", "description": "Tomate, mozzarella, basilic", "famille": "Pizzas", "prix": 700},
    {"id_produit": 102, "designation": "Pizza 4 saisons", "description": "Jambon de dinde, champignons, poivrons, olives", "famille": "Pizzas", "prix": 900},
    {"id_produit": 104, "designation": "Pizza Thon", "description": "Thon, oignons, olives", "famille": "Pizzas", "prix": 850},
    {"id_produit": 103, "designation": "Pizza partagée", "description": "Une pizza, un parfum par part", "famille": "Pizzas", "prix": 700,
     "prix_des": 700, "en_parts": true, "parts": 4, "methode_prix": "moyenne",
     "parfums": [{"id_produit": 101, "designation": "Margherita", "prix": 700}, {"id_produit": 102, "designation": "4 saisons", "prix": 900},
                 {"id_produit": 104, "designation": "Thon", "prix": 850}]},
    {"id_produit": 110, "designation": "Coca 33 cl", "description": "", "famille": "Boissons", "prix": 100},
    {"id_produit": 111, "designation": "Eau 50 cl", "description": "", "famille": "Boissons", "prix": 50},
    {"id_produit": 112, "designation": "Tiramisu", "description": "Maison", "famille": "Desserts", "prix": 350, "disponible": false}
   ],
   "supplements": [{"label": "Suppléments", "items": [{"id_produit": 201, "designation": "Fromage en plus", "prix": 150},
                                                       {"id_produit": 202, "designation": "Olives", "prix": 80}]}]
  }},
 {"resto_id": "bahia-grill", "name": "Grill El Bahia", "address": "5 boulevard de la Soummam, Oran", "banner_url": null,
  "lat": 35.6971, "lng": -0.6337,
  "menu": {
   "items": [
    {"id_produit": 301, "designation": "Brochettes x6", "description": "Agneau, frites, salade", "famille": "Grillades", "prix": 1200},
    {"id_produit": 302, "designation": "Chawarma", "description": "Poulet, crudités", "famille": "Sandwichs", "prix": 450,
     "supplements": [{"id_produit": 401, "designation": "Sauce algérienne", "prix": 50}, {"id_produit": 402, "designation": "Fromage", "prix": 100}]},
    {"id_produit": 303, "designation": "Frites", "description": "", "famille": "Accompagnements", "prix": 200},
    {"id_produit": 310, "designation": "Limonade", "description": "", "famille": "Boissons", "prix": 120}
   ],
   "supplements": []
  }}
]
"""

@Suppress("UNCHECKED_CAST")
private val RESTOS: List<Map<String, Any?>> = Json.parse(FOOD_DATA) as List<Map<String, Any?>>

private fun resto(id: String?): Map<String, Any?>? = RESTOS.firstOrNull { it["resto_id"] == id }

@Suppress("UNCHECKED_CAST")
private fun menu(resto: Map<String, Any?>): Map<String, Any?> = resto["menu"] as Map<String, Any?>

@Suppress("UNCHECKED_CAST")
private fun dishes(resto: Map<String, Any?>): List<Map<String, Any?>> = menu(resto)["items"] as List<Map<String, Any?>>

/** A dish with every key the app reads (defaults filled). */
private fun dishJson(d: Map<String, Any?>): Map<String, Any?> = linkedMapOf(
    "id_produit" to d["id_produit"], "designation" to d["designation"], "description" to d["description"], "famille" to d["famille"],
    "prix" to d["prix"], "prix_des" to (d["prix_des"] ?: d["prix"]), "disponible" to (d["disponible"] ?: true), "image_url" to null,
    "en_parts" to (d["en_parts"] ?: false), "parts" to (d["parts"] ?: 0), "methode_prix" to (d["methode_prix"] ?: "max"),
    "parfums" to (d["parfums"] ?: emptyList<Any>()), "supplements" to (d["supplements"] ?: emptyList<Any>()),
)

private fun StubServer.fee(resto: Map<String, Any?>, lat: Double, lng: Double): Triple<Double, Double, Boolean> {
    val road = km(resto.num("lat")!!, resto.num("lng")!!, lat, lng) * 1.3
    val fee = ceil((tariff("base_price") + tariff("price_per_km") * maxOf(0.0, road - tariff("included_km"))) / 10.0) * 10
    val max = tariffs.num("city_max_km") ?: tariff("area_radius_km")
    return Triple(fee, round1(road), road > max)
}

/** The restaurant's clock: NEW → ACCEPTED → READY, one step per [StubServer.foodStepSeconds]. */
internal fun StubServer.tickFood() {
    if (foodStepSeconds <= 0) return
    for (o in foodOrders.values) while ((o.status == "NEW" || o.status == "ACCEPTED") && now() >= o.stepAt + foodStepSeconds * 1000) stepFood(o)
}

private fun StubServer.stepFood(o: FoodOrder) {
    when (o.status) {
        "NEW" -> o.status = "ACCEPTED"
        "ACCEPTED" -> {
            o.status = "READY"
            // The courier leg: on the job board like any city job, paid by the delivery fee, cash collected at the door.
            val pizza = o.items.any { (it["designation"] as String).contains("Pizza", ignoreCase = true) }
            val d = Delivery(nextId(), now()).apply {
                senderName = o.resto["name"].toString(); recipientName = o.customerName; recipientPhone = o.customerPhone
                pickupAddress = o.resto["address"].toString(); dropoffAddress = o.address
                parcelType = if (pizza) "PIZZA" else "FOOD_BOX"; mealKind = if (pizza) "PIZZA" else "BOX"
                price = o.deliveryFee; referencePrice = price
                pickupLat = o.resto.num("lat"); pickupLng = o.resto.num("lng"); dropoffLat = o.lat; dropoffLng = o.lng
                codAmount = o.subtotal + o.deliveryFee; foodOrderId = o.id
            }
            deliveries[d.id] = d
            o.legId = d.id
        }
    }
    o.stepAt = now()
}

/** The courier leg moved (picked up, delivered, cancelled): the order follows. */
internal fun StubServer.foodLegMoved(d: Delivery) {
    val o = foodOrders[d.foodOrderId ?: return] ?: return
    when (d.status) {
        "IN_TRANSIT" -> o.status = "DISPATCHED"
        "DELIVERED" -> o.status = "DELIVERED"
        "CANCELLED" -> { o.status = "CANCELLED"; o.rejectReason = "Livraison annulée" }
    }
    o.stepAt = now()
}

private fun StubServer.orderJson(o: FoodOrder): Map<String, Any?> {
    val leg = o.legId?.let { deliveries[it] }
    return linkedMapOf("id" to o.id, "resto_id" to o.resto["resto_id"], "resto_name" to o.resto["name"], "status" to o.status,
        "subtotal" to o.subtotal, "delivery_fee" to o.deliveryFee, "total" to o.subtotal + o.deliveryFee, "reject_reason" to o.rejectReason,
        "delivery_status" to leg?.status, "courier_name" to leg?.courierName, "created_at" to iso(o.at), "items" to o.items)
}

private fun StubServer.order(r: Req): FoodOrder {
    val o = foodOrders[r.id()] ?: refuse(404, "Commande introuvable")
    if (norm(r.need(if (r.method == "GET") "phone" else "customer_phone")) != o.customerPhone) refuse(403, "Cette commande n'est pas la vôtre")
    return o
}

/** One ordered line priced from the menu: (unit + supplements) × quantity; a shared dish costs its flavours' average or dearest. */
@Suppress("UNCHECKED_CAST")
private fun line(resto: Map<String, Any?>, l: Map<String, Any?>): Map<String, Any?> {
    val dish = dishes(resto).firstOrNull { it.int("id_produit") == l.int("id_produit") } ?: refuse(422, "Produit inconnu : ${l["id_produit"]}")
    if (dish["disponible"] == false) refuse(409, "Produit indisponible : ${dish["designation"]}")
    val qty = l.int("quantite") ?: 1
    if (qty !in 1..99) refuse(422, "Quantité entre 1 et 99")
    val own = dish["supplements"] as? List<Map<String, Any?>> ?: emptyList()
    val sups = own.ifEmpty { (menu(resto)["supplements"] as List<Map<String, Any?>>).flatMap { it["items"] as List<Map<String, Any?>> } }
    val chosen = (l.list("supplements") ?: emptyList()).map { s ->
        val id = (s as? Map<String, Any?>)?.let { it.int("id_produit") ?: it.int("id") }
        sups.firstOrNull { it.int("id_produit") == id } ?: refuse(422, "Supplément inconnu : $id")
    }
    val parts = l.int("parts") ?: 0
    var unit = dish.num("prix")!!
    var name = dish["designation"].toString()
    var parfums = emptyList<Map<String, Any?>>()
    if (parts > 0) {
        if (dish["en_parts"] != true || parts < 2 || parts > (dish.int("parts") ?: 0)) refuse(422, "Ce plat ne se partage pas en $parts")
        val flavours = dish["parfums"] as List<Map<String, Any?>>
        parfums = (l.list("parfums") ?: emptyList()).map { p ->
            val m = p as Map<String, Any?>
            val f = flavours.firstOrNull { it.int("id_produit") == m.int("id_produit") } ?: refuse(422, "Parfum inconnu : ${m["id_produit"]}")
            val part = m.text("part") ?: refuse(422, "Part manquante")
            if (part.substringAfter('/').toIntOrNull() != parts) refuse(422, "Part invalide : $part")
            linkedMapOf("id_produit" to f["id_produit"], "designation" to f["designation"], "part" to part, "prix" to f["prix"])
        }
        // "x/y": the flavour on x of the y parts; the average runs over the parts.
        val prices = parfums.flatMap { p -> List(p.text("part")!!.substringBefore('/').toIntOrNull() ?: 0) { p.num("prix")!! } }
        if (prices.size != parts) refuse(422, "Choisissez un parfum pour chacune des $parts parts")
        unit = if (dish["methode_prix"] == "moyenne") Math.floor(prices.average() + 0.5) else prices.max()
        name += " " + mapOf(2 to "(2 MOITIES)", 3 to "(3 TIERS)", 4 to "(4 QUARTS)").getValue(parts)
    }
    val supTotal = chosen.sumOf { it.num("prix")!! }
    return linkedMapOf("id_produit" to dish["id_produit"], "designation" to name, "quantite" to qty, "prix" to unit,
        "note" to (l.text("note") ?: ""), "parts" to parts, "parfums" to parfums.map { it - "prix" },
        "supplements" to chosen.map { mapOf("id" to it["id_produit"], "designation" to it["designation"], "prix" to it["prix"]) },
        "total" to (unit + supTotal) * qty)
}

internal fun StubServer.foodRoutes() {
    on("GET", "/api/food/restos") {
        RESTOS.map { linkedMapOf("resto_id" to it["resto_id"], "name" to it["name"], "address" to it["address"],
            "banner_url" to it["banner_url"], "lat" to it["lat"], "lng" to it["lng"]) }
    }
    on("GET", "/api/food/restos/{id}/menu") { r ->
        val res = resto(r.params[0]) ?: refuse(404, "Restaurant introuvable")
        mapOf("items" to dishes(res).map(::dishJson), "supplements" to menu(res)["supplements"])
    }
    on("GET", "/api/food/quote") { r ->
        val res = resto(r.query["resto_id"]) ?: refuse(404, "Restaurant introuvable")
        val lat = r.query["lat"]?.toDoubleOrNull() ?: refuse(422, "Champ manquant : lat")
        val lng = r.query["lng"]?.toDoubleOrNull() ?: refuse(422, "Champ manquant : lng")
        val (fee, dist, far) = fee(res, lat, lng)
        mapOf("delivery_fee" to fee, "distance_km" to dist, "city_max_km" to tariffs["city_max_km"], "too_far" to far)
    }
    on("POST", "/api/food/orders") { r ->
        val b = r.body
        val phone = norm(r.need("customer_phone"))
        b.text("idempotency_key")?.let { k -> foodOrders.values.firstOrNull { it.key == k && it.customerPhone == phone } }
            ?.let { return@on orderJson(it) }
        val res = resto(r.need("resto_id")) ?: refuse(404, "Restaurant introuvable")
        val lat = b.num("lat") ?: refuse(422, "Champ manquant : lat")
        val lng = b.num("lng") ?: refuse(422, "Champ manquant : lng")
        val (fee, _, far) = fee(res, lat, lng)
        if (far) refuse(422, "Adresse trop loin de ce restaurant")
        @Suppress("UNCHECKED_CAST")
        val lines = (b.list("items") ?: emptyList()).map { line(res, it as? Map<String, Any?> ?: refuse(422, "Ligne illisible")) }
        if (lines.isEmpty()) refuse(422, "Panier vide")
        val o = FoodOrder(nextId(), res, now())
        o.customerName = b.text("customer_name") ?: ""; o.customerPhone = phone; o.address = r.need("address")
        o.lat = lat; o.lng = lng; o.items = lines; o.subtotal = lines.sumOf { it.num("total")!! }; o.deliveryFee = fee
        o.key = b.text("idempotency_key")
        foodOrders[o.id] = o
        Answer(201, orderJson(o))
    }
    on("GET", "/api/food/orders") { r ->
        val p = norm(r.need("phone"))
        foodOrders.values.filter { it.customerPhone == p }.sortedByDescending { it.id }.map { orderJson(it) }
    }
    on("GET", "/api/food/orders/{id}") { r -> orderJson(order(r)) }
    on("POST", "/api/food/orders/{id}/cancel") { r ->
        val o = order(r)
        if (o.status != "NEW" && o.status != "CANCELLED") refuse(409, "La commande est déjà en préparation")
        o.status = "CANCELLED"
        orderJson(o)
    }
}

/** The restaurant's side, for tests: move a food order on one step (NEW → ACCEPTED → READY); its new status. */
fun StubServer.advanceFoodOrder(id: Long): String? = synchronized(lock) {
    foodOrders[id]?.also { if (it.status == "NEW" || it.status == "ACCEPTED") stepFood(it) }?.status
}

/** The restaurant declines a new order. */
fun StubServer.rejectFoodOrder(id: Long, reason: String): String? = synchronized(lock) {
    foodOrders[id]?.also { if (it.status == "NEW") { it.status = "REJECTED"; it.rejectReason = reason } }?.status
}

/** The restaurant edits its menu, for tests: sets [key] ("prix", "disponible") of a dish; the value it had. */
@Suppress("UNCHECKED_CAST")
fun StubServer.editDish(restoId: String, idProduit: Int, key: String, value: Any?): Any? = synchronized(lock) {
    (dishes(resto(restoId)!!).first { it.int("id_produit") == idProduit } as MutableMap<String, Any?>).put(key, value)
}
