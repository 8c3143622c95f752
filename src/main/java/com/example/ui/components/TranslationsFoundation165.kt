/*
 * Holds a fixed table of user-facing texts as one read-only map, built once when the object is
 * first accessed and then only read. Each key selects an inner map of text by language. Many texts
 * are format patterns meant for Java-style String.format, so callers must pass arguments of the
 * right kind and in the right order. No lookup helpers are defined here: callers read the map
 * directly and must handle a missing key or a missing language themselves.
 */
package com.example.ui.components

// Translation table: each key maps to its English, French and Arabic text.
object TranslationsFoundation165 {
    /**
     * A lookup with Map.get returns null for an unknown key, and so does a lookup in the inner map
     * for an unknown language, so callers must supply their own fallback. If the same key were
     * listed twice, mapOf would silently keep only the last entry. Placeholders such as %1$s or
     * %2$d are numbered, so a translation can put them in a different order and still get the
     * right argument: for "fx_n_delivered_b", argument 1 is an integer shipment number and
     * argument 2 a string. Passing a String where %d expects a number makes String.format throw
     * IllegalFormatConversionException. The backslash in %1\$s stops Kotlin from reading $s as a
     * string template.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        "parcel_small" to t3(
            "Small parcel",
            "Petit colis",
            "\u0637\u0631\u062f \u0635\u063a\u064a\u0631"
        ),
        "handling_small" to t3(
            "Parcel up to 5 kg: carry it flat in a bag or box.",
            "Colis jusqu'\u00e0 5 kg : \u00e0 tenir \u00e0 plat dans un sac ou une caisse.",
            "\u0637\u0631\u062f \u062d\u062a\u0649 5 \u0643\u063a: \u064a\u064f\u062d\u0645\u0644 \u0628\u0634\u0643\u0644 \u0645\u0633\u0637\u062d \u0641\u064a \u062d\u0642\u064a\u0628\u0629 \u0623\u0648 \u0635\u0646\u062f\u0648\u0642."
        ),
        "fx_role_livreur" to t3(
            "A courier account cannot send parcels or order food. Use another number to send, or call ACME on 0555 01 23 45.",
            "Un compte livreur ne peut pas envoyer de colis ni commander \u00e0 manger. Utilisez un autre num\u00e9ro pour envoyer, ou appelez ACME au 0555 01 23 45.",
            "\u0644\u0627 \u064a\u0645\u0643\u0646 \u0644\u062d\u0633\u0627\u0628 \u0645\u0648\u0635\u0651\u0644 \u0625\u0631\u0633\u0627\u0644 \u0637\u0631\u062f \u0623\u0648 \u0637\u0644\u0628 \u0627\u0644\u0637\u0639\u0627\u0645. \u0627\u0633\u062a\u0639\u0645\u0644 \u0631\u0642\u0645\u0627\u064b \u0622\u062e\u0631 \u0644\u0644\u0625\u0631\u0633\u0627\u0644\u060c \u0623\u0648 \u0627\u062a\u0635\u0644 \u0628\u0640 ACME \u0639\u0644\u0649 0555 01 23 45."
        ),
        "fx_role_expediteur" to t3(
            "This number is registered as a sender, not a courier: to deliver, use another number or call ACME on 0555 01 23 45.",
            "Ce num\u00e9ro est inscrit comme exp\u00e9diteur, pas comme livreur : pour livrer, utilisez un autre num\u00e9ro ou appelez ACME au 0555 01 23 45.",
            "\u0647\u0630\u0627 \u0627\u0644\u0631\u0642\u0645 \u0645\u0633\u062c\u064e\u0651\u0644 \u0643\u0645\u0631\u0633\u0644 \u0648\u0644\u064a\u0633 \u0643\u0645\u0648\u0635\u0651\u0644: \u0644\u0644\u062a\u0648\u0635\u064a\u0644 \u0627\u0633\u062a\u0639\u0645\u0644 \u0631\u0642\u0645\u0627\u064b \u0622\u062e\u0631 \u0623\u0648 \u0627\u062a\u0635\u0644 \u0628\u0640 ACME \u0639\u0644\u0649 0555 01 23 45."
        ),
        "ld_err_role_livreur" to t3(
            "A courier account cannot send parcels. Use another number or call ACME on 0555 01 23 45.",
            "Un compte livreur ne peut pas envoyer de colis. Utilisez un autre num\u00e9ro ou appelez ACME au 0555 01 23 45.",
            "\u0644\u0627 \u064a\u0645\u0643\u0646 \u0644\u062d\u0633\u0627\u0628 \u0645\u0648\u0635\u0651\u0644 \u0625\u0631\u0633\u0627\u0644 \u0637\u0631\u062f. \u0627\u0633\u062a\u0639\u0645\u0644 \u0631\u0642\u0645\u0627\u064b \u0622\u062e\u0631 \u0623\u0648 \u0627\u062a\u0635\u0644 \u0628\u0640 ACME \u0639\u0644\u0649 0555 01 23 45."
        ),
        "ld_err_role_expediteur" to t3(
            "This number is a sender account: to deliver, use another number or call ACME on 0555 01 23 45.",
            "Ce num\u00e9ro est un compte exp\u00e9diteur : pour livrer, utilisez un autre num\u00e9ro ou appelez ACME au 0555 01 23 45.",
            "\u0647\u0630\u0627 \u0627\u0644\u0631\u0642\u0645 \u062d\u0633\u0627\u0628 \u0645\u0631\u0633\u0644: \u0644\u0644\u062a\u0648\u0635\u064a\u0644 \u0627\u0633\u062a\u0639\u0645\u0644 \u0631\u0642\u0645\u0627\u064b \u0622\u062e\u0631 \u0623\u0648 \u0627\u062a\u0635\u0644 \u0628\u0640 ACME \u0639\u0644\u0649 0555 01 23 45."
        ),
        "ld_err_terms_required" to t3(
            "Tick \u201cI have read and accept\u201d to continue.",
            "Cochez \u00ab J'ai lu et j'accepte \u00bb pour continuer.",
            "\u0636\u0639 \u0639\u0644\u0627\u0645\u0629 \u00ab\u0642\u0631\u0623\u062a\u064f \u0648\u0623\u0648\u0627\u0641\u0642\u00bb \u0644\u0644\u0645\u062a\u0627\u0628\u0639\u0629."
        ),
        "ld_err_terms_outdated" to t3(
            "The contract has changed: read the reminder again and accept again.",
            "Le contrat a chang\u00e9 : relisez le rappel puis acceptez de nouveau.",
            "\u062a\u063a\u064a\u0651\u0631 \u0627\u0644\u0639\u0642\u062f: \u0623\u0639\u062f \u0642\u0631\u0627\u0621\u0629 \u0627\u0644\u062a\u0630\u0643\u064a\u0631 \u062b\u0645 \u0648\u0627\u0641\u0642 \u0645\u0646 \u062c\u062f\u064a\u062f."
        ),
        "fx_gps_fail" to t3(
            "Location not found: type the address.",
            "Position introuvable : tapez l'adresse.",
            "\u062a\u0639\u0630\u0651\u0631 \u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639: \u0627\u0643\u062a\u0628 \u0627\u0644\u0639\u0646\u0648\u0627\u0646."
        ),
        "fx_sending" to t3(
            "Sending\u2026",
            "Envoi en cours\u2026",
            "\u062c\u0627\u0631\u064d \u0627\u0644\u0625\u0631\u0633\u0627\u0644\u2026"
        ),
        "fx_offline_retry" to t3(
            "No connection: try again.",
            "Pas de connexion : r\u00e9essayez.",
            "\u0644\u0627 \u064a\u0648\u062c\u062f \u0627\u062a\u0635\u0627\u0644: \u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629."
        ),
        "fx_booking_not_sent" to t3(
            "This shipment did not go out",
            "Cet envoi n'est pas parti",
            "\u0644\u0645 \u064a\u064f\u0631\u0633\u0644 \u0647\u0630\u0627 \u0627\u0644\u0637\u0644\u0628"
        ),
        "fx_booking_kept" to t3(
            "Your information is kept.",
            "Vos informations sont gard\u00e9es.",
            "\u062a\u0645 \u0627\u0644\u0627\u062d\u062a\u0641\u0627\u0638 \u0628\u0645\u0639\u0644\u0648\u0645\u0627\u062a\u0643."
        ),
        "fx_srv_unreachable" to t3(
            "Server unreachable: check your connection.",
            "Serveur injoignable : v\u00e9rifiez votre connexion.",
            "\u062a\u0639\u0630\u0631 \u0627\u0644\u0648\u0635\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u062e\u0627\u062f\u0645: \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u062a\u0635\u0627\u0644\u0643."
        ),
        "fx_accept_taken" to t3(
            "Job already taken by another courier.",
            "Course d\u00e9j\u00e0 prise par un autre livreur.",
            "\u062a\u0645 \u0623\u062e\u0630 \u0627\u0644\u0637\u0644\u0628 \u0645\u0646 \u0637\u0631\u0641 \u0645\u0648\u0635\u0651\u0644 \u0622\u062e\u0631."
        ),
        "fx_refused_generic" to t3(
            "The server refused. Try again or call ACME on 0555 01 23 45.",
            "Le serveur a refus\u00e9. R\u00e9essayez ou appelez ACME au 0555 01 23 45.",
            "\u0631\u0641\u0636 \u0627\u0644\u062e\u0627\u062f\u0645 \u0627\u0644\u0637\u0644\u0628. \u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0623\u0648 \u0627\u062a\u0635\u0644 \u0628\u0640 ACME \u0639\u0644\u0649 0555 01 23 45."
        ),
        "fx_rf_not_allowed" to t3(
            "This job is not paid by the recipient.",
            "Cette course n'est pas \u00e0 payer par le destinataire.",
            "\u0647\u0630\u0627 \u0627\u0644\u062a\u0648\u0635\u064a\u0644 \u0644\u064a\u0633 \u0639\u0644\u0649 \u062d\u0633\u0627\u0628 \u0627\u0644\u0645\u0633\u062a\u0644\u0645."
        ),
        "fx_plan_err_soon" to t3(
            "Pick a time at least 60 minutes from now.",
            "Choisissez une heure au moins 60 minutes apr\u00e8s maintenant.",
            "\u0627\u062e\u062a\u0631 \u0648\u0642\u062a\u0627\u064b \u0628\u0639\u062f \u0633\u0627\u0639\u0629 \u0639\u0644\u0649 \u0627\u0644\u0623\u0642\u0644 \u0645\u0646 \u0627\u0644\u0622\u0646."
        ),
        "fx_plan_err_far" to t3(
            "Pick a time at most 7 days ahead.",
            "Choisissez une heure au plus 7 jours \u00e0 l'avance.",
            "\u0627\u062e\u062a\u0631 \u0648\u0642\u062a\u0627\u064b \u062e\u0644\u0627\u0644 7 \u0623\u064a\u0627\u0645 \u0639\u0644\u0649 \u0627\u0644\u0623\u0643\u062b\u0631."
        ),
        "fx_ref_ld_suggested" to t3(
            "This shipment goes to another wilaya: use long-distance shipping.",
            "Cet envoi va dans une autre wilaya : utilisez l'envoi longue distance.",
            "\u0647\u0630\u0627 \u0627\u0644\u0625\u0631\u0633\u0627\u0644 \u0645\u062a\u062c\u0647 \u0625\u0644\u0649 \u0648\u0644\u0627\u064a\u0629 \u0623\u062e\u0631\u0649: \u0627\u0633\u062a\u0639\u0645\u0644 \u0627\u0644\u0625\u0631\u0633\u0627\u0644 \u0644\u0645\u0633\u0627\u0641\u0629 \u0637\u0648\u064a\u0644\u0629."
        ),
        "fx_ref_wilaya_closed" to t3(
            "Delivro does not deliver between wilayas yet (%1\$s \u2192 %2\$s). Soon.",
            "Delivro ne livre pas encore d'une wilaya \u00e0 l'autre (%1\$s \u2192 %2\$s). Bient\u00f4t.",
            "Delivro \u0644\u0627 \u062a\u0648\u0635\u0651\u0644 \u0628\u0639\u062f \u0645\u0646 \u0648\u0644\u0627\u064a\u0629 \u0625\u0644\u0649 \u0623\u062e\u0631\u0649 (%1\$s \u2190 %2\$s). \u0642\u0631\u064a\u0628\u0627\u064b."
        ),
        "fx_ref_too_far" to t3(
            "Delivro does not deliver this far yet (%1\$s km, at most %2\$s km for a city delivery). Soon.",
            "Delivro ne livre pas encore \u00e0 cette distance (%1\$s km, au plus %2\$s km pour une course en ville). Bient\u00f4t.",
            "Delivro \u0644\u0627 \u062a\u0648\u0635\u0651\u0644 \u0628\u0639\u062f \u0625\u0644\u0649 \u0647\u0630\u0647 \u0627\u0644\u0645\u0633\u0627\u0641\u0629 (%1\$s \u0643\u0645\u060c \u0627\u0644\u062d\u062f \u0627\u0644\u0623\u0642\u0635\u0649 %2\$s \u0643\u0645 \u0644\u062a\u0648\u0635\u064a\u0644 \u062f\u0627\u062e\u0644 \u0627\u0644\u0645\u062f\u064a\u0646\u0629). \u0642\u0631\u064a\u0628\u0627\u064b."
        ),
        "fx_ref_resto_far" to t3(
            "This restaurant does not deliver that far (%1\$s km).",
            "Ce restaurant ne livre pas aussi loin (%1\$s km).",
            "\u0647\u0630\u0627 \u0627\u0644\u0645\u0637\u0639\u0645 \u0644\u0627 \u064a\u0648\u0635\u0651\u0644 \u0625\u0644\u0649 \u0647\u0630\u0647 \u0627\u0644\u0645\u0633\u0627\u0641\u0629 (%1\$s \u0643\u0645)."
        ),
        "fx_food_too_far" to t3(
            "This restaurant does not deliver that far (%s km).",
            "Ce restaurant ne livre pas aussi loin (%s km).",
            "\u0647\u0630\u0627 \u0627\u0644\u0645\u0637\u0639\u0645 \u0644\u0627 \u064a\u0648\u0635\u0651\u0644 \u0625\u0644\u0649 \u0647\u0630\u0647 \u0627\u0644\u0645\u0633\u0627\u0641\u0629 (%s \u0643\u0645)."
        ),
        "fx_pub_new_job" to t3(
            "New job available",
            "Nouvelle course disponible",
            "\u0637\u0644\u0628 \u062c\u062f\u064a\u062f \u0645\u062a\u0627\u062d"
        ),
        "fx_pub_courier" to t3(
            "Update on your job",
            "Mise \u00e0 jour de votre course",
            "\u062a\u062d\u062f\u064a\u062b \u0628\u062e\u0635\u0648\u0635 \u0637\u0644\u0628\u0643"
        ),
        "fx_pub_sender" to t3(
            "Update on your shipment",
            "Mise \u00e0 jour de votre envoi",
            "\u062a\u062d\u062f\u064a\u062b \u0628\u062e\u0635\u0648\u0635 \u0625\u0631\u0633\u0627\u0644\u0643"
        ),
        "fx_pub_message" to t3(
            "New message",
            "Nouveau message",
            "\u0631\u0633\u0627\u0644\u0629 \u062c\u062f\u064a\u062f\u0629"
        ),
        "fx_ch_courier" to t3(
            "New jobs (courier)",
            "Nouvelles courses (livreur)",
            "\u0637\u0644\u0628\u0627\u062a \u062c\u062f\u064a\u062f\u0629 (\u0645\u0648\u0635\u0651\u0644)"
        ),
        "fx_chd_courier" to t3(
            "Loud ring for new jobs, even on silent.",
            "Sonnerie forte pour les nouvelles courses, m\u00eame en silencieux.",
            "\u0631\u0646\u0651\u0629 \u0642\u0648\u064a\u0629 \u0644\u0644\u0637\u0644\u0628\u0627\u062a \u0627\u0644\u062c\u062f\u064a\u062f\u0629\u060c \u062d\u062a\u0649 \u0641\u064a \u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u0635\u0627\u0645\u062a."
        ),
        "fx_ch_reminder" to t3(
            "Reminders (courier)",
            "Rappels (livreur)",
            "\u062a\u0630\u0643\u064a\u0631\u0627\u062a (\u0645\u0648\u0635\u0651\u0644)"
        ),
        "fx_chd_reminder" to t3(
            "A quiet reminder when jobs are waiting.",
            "Un rappel discret quand des courses attendent.",
            "\u062a\u0630\u0643\u064a\u0631 \u0647\u0627\u062f\u0626 \u0639\u0646\u062f \u0648\u062c\u0648\u062f \u0637\u0644\u0628\u0627\u062a \u0641\u064a \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631."
        ),
        "fx_ch_sender" to t3(
            "Your shipments",
            "Suivi de vos envois",
            "\u062a\u062a\u0628\u0651\u0639 \u0625\u0631\u0633\u0627\u0644\u0627\u062a\u0643"
        ),
        "fx_chd_sender" to t3(
            "Courier found, on the way, delivered, cancelled.",
            "Livreur trouv\u00e9, en route, livr\u00e9, annul\u00e9.",
            "\u062a\u0645 \u0625\u064a\u062c\u0627\u062f \u0645\u0648\u0635\u0651\u0644\u060c \u0641\u064a \u0627\u0644\u0637\u0631\u064a\u0642\u060c \u062a\u0645 \u0627\u0644\u062a\u0633\u0644\u064a\u0645\u060c \u0623\u064f\u0644\u063a\u064a."
        ),
        "fx_ch_message" to t3(
            "Messages",
            "Messages",
            "\u0627\u0644\u0631\u0633\u0627\u0626\u0644"
        ),
        "fx_chd_message" to t3(
            "Messages between sender and courier.",
            "Messages entre exp\u00e9diteur et livreur.",
            "\u0631\u0633\u0627\u0626\u0644 \u0628\u064a\u0646 \u0627\u0644\u0645\u0631\u0633\u0644 \u0648\u0627\u0644\u0645\u0648\u0635\u0651\u0644."
        ),
        "fx_ch_confirmed" to t3(
            "Shipment registered",
            "Envoi enregistr\u00e9",
            "\u062a\u0645 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u0625\u0631\u0633\u0627\u0644"
        ),
        "fx_chd_confirmed" to t3(
            "Sound when a shipment is registered.",
            "Son d'un envoi enregistr\u00e9.",
            "\u0635\u0648\u062a \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u0625\u0631\u0633\u0627\u0644."
        ),
        "fx_ch_accepted" to t3(
            "Courier found",
            "Livreur trouv\u00e9",
            "\u062a\u0645 \u0625\u064a\u062c\u0627\u062f \u0645\u0648\u0635\u0651\u0644"
        ),
        "fx_chd_accepted" to t3(
            "Sound when a courier accepts.",
            "Son quand un livreur accepte.",
            "\u0635\u0648\u062a \u0639\u0646\u062f \u0642\u0628\u0648\u0644 \u0645\u0648\u0635\u0651\u0644."
        ),
        "fx_ch_delivered" to t3(
            "Delivery done",
            "Livraison termin\u00e9e",
            "\u0627\u0643\u062a\u0645\u0644 \u0627\u0644\u062a\u0648\u0635\u064a\u0644"
        ),
        "fx_chd_delivered" to t3(
            "Sound when a delivery is done.",
            "Son d'une livraison termin\u00e9e.",
            "\u0635\u0648\u062a \u0627\u0643\u062a\u0645\u0627\u0644 \u0627\u0644\u062a\u0648\u0635\u064a\u0644."
        ),
        "fx_a_courier" to t3(
            "a courier",
            "un livreur",
            "\u0645\u0648\u0635\u0651\u0644"
        ),
        "fx_a_recipient" to t3(
            "the recipient",
            "le destinataire",
            "\u0627\u0644\u0645\u0633\u062a\u0644\u0645"
        ),
        "fx_a_courier_cap" to t3(
            "Courier",
            "Livreur",
            "\u0627\u0644\u0645\u0648\u0635\u0651\u0644"
        ),
        "fx_a_sender_cap" to t3(
            "Sender",
            "Exp\u00e9diteur",
            "\u0627\u0644\u0645\u0631\u0633\u0644"
        ),
        "fx_n_booked_t" to t3(
            "Shipment registered",
            "Envoi enregistr\u00e9",
            "\u062a\u0645 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u0625\u0631\u0633\u0627\u0644"
        ),
        "fx_n_booked_b" to t3(
            "We are finding a courier for shipment #%1\$d.",
            "On cherche un livreur pour votre envoi n\u00b0 %1\$d.",
            "\u0646\u0628\u062d\u062b \u0639\u0646 \u0645\u0648\u0635\u0651\u0644 \u0644\u0625\u0631\u0633\u0627\u0644\u0643 \u0631\u0642\u0645 %1\$d."
        ),
        "fx_n_booked_sched_t" to t3(
            "Scheduled for %1\$s",
            "Planifi\u00e9e pour %1\$s",
            "\u0645\u064f\u062c\u062f\u0648\u0644\u0629: %1\$s"
        ),
        "fx_n_booked_sched_b" to t3(
            "We will look for a courier 45 min before, around %1\$s.",
            "Nous chercherons un livreur 45 min avant, vers %1\$s.",
            "\u0633\u0646\u0628\u062d\u062b \u0639\u0646 \u0645\u0648\u0635\u0651\u0644 \u0642\u0628\u0644 45 \u062f\u0642\u064a\u0642\u0629\u060c \u062d\u0648\u0627\u0644\u064a %1\$s."
        ),
        "fx_n_assigned_t" to t3(
            "%1\$s is on the way",
            "%1\$s arrive chez vous",
            "%1\$s \u0641\u064a \u0637\u0631\u064a\u0642\u0647 \u0625\u0644\u064a\u0643"
        ),
        "fx_n_assigned_b" to t3(
            "%1\$s accepted your shipment #%2\$d.",
            "%1\$s a accept\u00e9 votre envoi n\u00b0 %2\$d.",
            "\u0642\u0628\u0644 %1\$s \u0625\u0631\u0633\u0627\u0644\u0643 \u0631\u0642\u0645 %2\$d."
        ),
        "fx_n_transit_t" to t3(
            "On the way to %1\$s",
            "En route vers %1\$s",
            "\u0641\u064a \u0627\u0644\u0637\u0631\u064a\u0642 \u0625\u0644\u0649 %1\$s"
        ),
        "fx_n_transit_b" to t3(
            "Your parcel has left.",
            "Votre colis est parti.",
            "\u0627\u0646\u0637\u0644\u0642 \u0637\u0631\u062f\u0643."
        ),
        "fx_n_delivered_t" to t3(
            "Delivered",
            "Livr\u00e9",
            "\u062a\u0645 \u0627\u0644\u062a\u0633\u0644\u064a\u0645"
        ),
        "fx_n_delivered_b" to t3(
            "Shipment #%1\$d was delivered to %2\$s.",
            "Votre envoi n\u00b0 %1\$d a \u00e9t\u00e9 livr\u00e9 \u00e0 %2\$s.",
            "\u062a\u0645 \u062a\u0633\u0644\u064a\u0645 \u0625\u0631\u0633\u0627\u0644\u0643 \u0631\u0642\u0645 %1\$d \u0625\u0644\u0649 %2\$s."
        ),
        "fx_n_cancelled_t" to t3(
            "Shipment cancelled",
            "Envoi annul\u00e9",
            "\u0623\u064f\u0644\u063a\u064a \u0627\u0644\u0625\u0631\u0633\u0627\u0644"
        ),
        "fx_n_cancelled_b" to t3(
            "Your shipment #%1\$d was cancelled.",
            "Votre envoi n\u00b0 %1\$d a \u00e9t\u00e9 annul\u00e9.",
            "\u0623\u064f\u0644\u063a\u064a \u0625\u0631\u0633\u0627\u0644\u0643 \u0631\u0642\u0645 %1\$d."
        ),
        "fx_n_withdrawn_t" to t3(
            "Courier changed",
            "Changement de livreur",
            "\u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0645\u0648\u0635\u0651\u0644"
        ),
        "fx_n_withdrawn_b" to t3(
            "The courier gave the job back, we are finding another.",
            "Le livreur s'est d\u00e9sist\u00e9, nous en cherchons un autre.",
            "\u062a\u062e\u0644\u0651\u0649 \u0627\u0644\u0645\u0648\u0635\u0651\u0644 \u0639\u0646 \u0627\u0644\u0637\u0644\u0628 \u0648\u0646\u0628\u062d\u062b \u0639\u0646 \u0622\u062e\u0631."
        ),
        "fx_n_returning_t" to t3(
            "Parcel coming back",
            "Colis en retour",
            "\u0627\u0644\u0637\u0631\u062f \u0641\u064a \u0637\u0631\u064a\u0642 \u0627\u0644\u0639\u0648\u062f\u0629"
        ),
        "fx_n_returning_b" to t3(
            "%1\$s refuses to pay the fare. The courier is bringing your parcel back. You will owe the courier %2\$s.",
            "%1\$s refuse de payer la course. Le livreur ram\u00e8ne votre colis. Vous devrez %2\$s au livreur.",
            "%1\$s \u064a\u0631\u0641\u0636 \u062f\u0641\u0639 \u062b\u0645\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644. \u064a\u0639\u064a\u062f \u0627\u0644\u0645\u0648\u0635\u0651\u0644 \u0637\u0631\u062f\u0643. \u0639\u0644\u064a\u0643 %2\$s \u0644\u0644\u0645\u0648\u0635\u0651\u0644."
        ),
        "fx_n_returned_t" to t3(
            "Parcel returned",
            "Colis rendu",
            "\u062a\u0645 \u0625\u0631\u062c\u0627\u0639 \u0627\u0644\u0637\u0631\u062f"
        ),
        "fx_n_returned_paid_b" to t3(
            "Fare of %1\$s settled.",
            "Course de %1\$s r\u00e9gl\u00e9e.",
            "\u062f\u064f\u0641\u0639\u062a \u0643\u0644\u0641\u0629 \u0627\u0644\u062a\u0648\u0635\u064a\u0644 %1\$s."
        ),
        "fx_n_returned_due_b" to t3(
            "You owe %1\$s for shipment #%2\$d (ACME: 0555 01 23 45).",
            "Vous devez %1\$s pour l'envoi n\u00b0 %2\$d (ACME : 0555 01 23 45).",
            "\u0639\u0644\u064a\u0643 %1\$s \u0644\u0644\u0625\u0631\u0633\u0627\u0644 \u0631\u0642\u0645 %2\$d (ACME: 0555 01 23 45)."
        ),
        "fx_n_still_t" to t3(
            "Still looking for a courier",
            "On cherche toujours un livreur",
            "\u0645\u0627 \u0632\u0644\u0646\u0627 \u0646\u0628\u062d\u062b \u0639\u0646 \u0645\u0648\u0635\u0651\u0644"
        ),
        "fx_n_still_b" to t3(
            "Your shipment #%1\$d (%2\$s \u2192 %3\$s) is still waiting for a courier.",
            "Votre envoi n\u00b0 %1\$d (%2\$s \u2192 %3\$s) attend toujours un livreur.",
            "\u0625\u0631\u0633\u0627\u0644\u0643 \u0631\u0642\u0645 %1\$d (%2\$s \u2190 %3\$s) \u0645\u0627 \u0632\u0627\u0644 \u064a\u0646\u062a\u0638\u0631 \u0645\u0648\u0635\u0651\u0644\u0627\u064b."
        ),
        "fx_n_offer_chosen_t" to t3(
            "%1\$s is on the way",
            "%1\$s arrive chez vous",
            "%1\$s \u0641\u064a \u0637\u0631\u064a\u0642\u0647 \u0625\u0644\u064a\u0643"
        ),
        "fx_n_offer_chosen_b" to t3(
            "Offer chosen for shipment #%1\$d: %2\$s.",
            "Offre choisie pour l'envoi n\u00b0 %1\$d : %2\$s.",
            "\u062a\u0645 \u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0639\u0631\u0636 \u0644\u0644\u0625\u0631\u0633\u0627\u0644 \u0631\u0642\u0645 %1\$d: %2\$s."
        ),
        "fx_n_pending1_t" to t3(
            "\uD83D\uDEF5 A job is waiting",
            "\uD83D\uDEF5 Une course attend",
            "\uD83D\uDEF5 \u0637\u0644\u0628 \u064a\u0646\u062a\u0638\u0631\u0643"
        ),
        "fx_n_pending_t" to t3(
            "\uD83D\uDEF5 %1\$d jobs are waiting",
            "\uD83D\uDEF5 %1\$d courses attendent",
            "\uD83D\uDEF5 %1\$d \u0637\u0644\u0628\u0627\u062a \u062a\u0646\u062a\u0638\u0631"
        ),
        "fx_n_pending_b" to t3(
            "Jobs are waiting near you. Open Delivro to take one.",
            "Des courses attendent pr\u00e8s de vous. Ouvrez Delivro pour en prendre une.",
            "\u0647\u0646\u0627\u0643 \u0637\u0644\u0628\u0627\u062a \u062a\u0646\u062a\u0638\u0631 \u0642\u0631\u0628\u0643. \u0627\u0641\u062a\u062d Delivro \u0644\u0623\u062e\u0630 \u0648\u0627\u062d\u062f."
        ),
        "fx_n_gaveback_t" to t3(
            "Job given back",
            "Course rendue",
            "\u062a\u0645 \u0627\u0644\u062a\u062e\u0644\u064a \u0639\u0646 \u0627\u0644\u0637\u0644\u0628"
        ),
        "fx_n_gaveback_b" to t3(
            "The job %1\$s \u2192 %2\$s is offered to other couriers again.",
            "La course %1\$s \u2192 %2\$s est de nouveau propos\u00e9e aux autres livreurs.",
            "\u0627\u0644\u0637\u0644\u0628 %1\$s \u2190 %2\$s \u0645\u0639\u0631\u0648\u0636 \u0645\u0646 \u062c\u062f\u064a\u062f \u0639\u0644\u0649 \u0627\u0644\u0645\u0648\u0635\u0651\u0644\u064a\u0646 \u0627\u0644\u0622\u062e\u0631\u064a\u0646."
        ),
        "fx_n_job_cancelled_t" to t3(
            "Job cancelled",
            "Course annul\u00e9e",
            "\u0623\u064f\u0644\u063a\u064a \u0627\u0644\u0637\u0644\u0628"
        ),
        "fx_n_job_cancelled_b" to t3(
            "Job #%1\$d (%2\$s \u2192 %3\$s) was cancelled. Do not go.",
            "La course n\u00b0 %1\$d (%2\$s \u2192 %3\$s) a \u00e9t\u00e9 annul\u00e9e. Ne vous d\u00e9placez pas.",
            "\u0623\u064f\u0644\u063a\u064a \u0627\u0644\u0637\u0644\u0628 \u0631\u0642\u0645 %1\$d (%2\$s \u2190 %3\$s). \u0644\u0627 \u062a\u062a\u0646\u0642\u0644."
        ),
        "fx_n_job_taken_t" to t3(
            "Job accepted",
            "Course accept\u00e9e",
            "\u062a\u0645 \u0642\u0628\u0648\u0644 \u0627\u0644\u0637\u0644\u0628"
        ),
        "fx_n_job_taken_b" to t3(
            "You took the job %1\$s \u2192 %2\$s. It is now in your active jobs.",
            "Vous avez pris la course %1\$s \u2192 %2\$s. Elle est dans vos courses en cours.",
            "\u0623\u062e\u0630\u062a \u0627\u0644\u0637\u0644\u0628 %1\$s \u2190 %2\$s. \u0648\u0647\u0648 \u0627\u0644\u0622\u0646 \u0641\u064a \u0637\u0644\u0628\u0627\u062a\u0643 \u0627\u0644\u062c\u0627\u0631\u064a\u0629."
        ),
        "fx_n_transit_c_t" to t3(
            "On the way",
            "En route",
            "\u0641\u064a \u0627\u0644\u0637\u0631\u064a\u0642"
        ),
        "fx_n_transit_c_b" to t3(
            "Parcel picked up. Heading to %1\$s.",
            "Colis r\u00e9cup\u00e9r\u00e9. Direction %1\$s.",
            "\u062a\u0645 \u0627\u0633\u062a\u0644\u0627\u0645 \u0627\u0644\u0637\u0631\u062f. \u0627\u0644\u0648\u062c\u0647\u0629 %1\$s."
        ),
        "fx_n_transit_resto_b" to t3(
            "Order from %1\$s picked up \u2014 heading to %2\$s.",
            "Commande %1\$s r\u00e9cup\u00e9r\u00e9e \u2014 direction %2\$s.",
            "\u062a\u0645 \u0627\u0633\u062a\u0644\u0627\u0645 \u0637\u0644\u0628 %1\$s \u2014 \u0627\u0644\u0648\u062c\u0647\u0629 %2\$s."
        ),
        "fx_n_done_t" to t3(
            "Delivery done",
            "Livraison termin\u00e9e",
            "\u0627\u0643\u062a\u0645\u0644 \u0627\u0644\u062a\u0648\u0635\u064a\u0644"
        ),
        "fx_n_done_b" to t3(
            "Job #%1\$d was delivered to %2\$s.",
            "La course n\u00b0 %1\$d est livr\u00e9e \u00e0 %2\$s.",
            "\u062a\u0645 \u062a\u0633\u0644\u064a\u0645 \u0627\u0644\u0637\u0644\u0628 \u0631\u0642\u0645 %1\$d \u0625\u0644\u0649 %2\$s."
        ),
        "fx_n_done_resto_b" to t3(
            "Order from %1\$s delivered to %2\$s. You are free for the next one.",
            "Commande %1\$s livr\u00e9e \u00e0 %2\$s. Vous \u00eates libre pour la suivante.",
            "\u062a\u0645 \u062a\u0633\u0644\u064a\u0645 \u0637\u0644\u0628 %1\$s \u0625\u0644\u0649 %2\$s. \u0623\u0646\u062a \u062d\u0631\u0651 \u0644\u0644\u0637\u0644\u0628 \u0627\u0644\u062a\u0627\u0644\u064a."
        ),
        "fx_n_returned_c_t" to t3(
            "Parcel returned",
            "Colis rendu",
            "\u062a\u0645 \u0625\u0631\u062c\u0627\u0639 \u0627\u0644\u0637\u0631\u062f"
        ),
        "fx_n_returned_c_paid_b" to t3(
            "Fare collected: %1\$s.",
            "Course encaiss\u00e9e : %1\$s.",
            "\u062d\u0635\u0651\u0644\u062a \u062b\u0645\u0646 \u0627\u0644\u062a\u0648\u0635\u064a\u0644: %1\$s."
        ),
        "fx_n_returned_c_due_b" to t3(
            "Fare not paid (%1\$s): ACME has been told. 0555 01 23 45.",
            "Course non pay\u00e9e (%1\$s) : ACME a \u00e9t\u00e9 pr\u00e9venu. 0555 01 23 45.",
            "\u0627\u0644\u062a\u0648\u0635\u064a\u0644 \u063a\u064a\u0631 \u0645\u062f\u0641\u0648\u0639 (%1\$s): \u062a\u0645 \u0625\u0628\u0644\u0627\u063a ACME. 0555 01 23 45."
        ),
        "fx_chat_cancelled" to t3(
            "Shipment cancelled.",
            "Envoi annul\u00e9.",
            "\u0623\u064f\u0644\u063a\u064a \u0627\u0644\u0625\u0631\u0633\u0627\u0644."
        ),
        "fx_chat_assigned" to t3(
            "%1\$s accepted your shipment.",
            "%1\$s a accept\u00e9 votre envoi.",
            "\u0642\u0628\u0644 %1\$s \u0625\u0631\u0633\u0627\u0644\u0643."
        ),
        "fx_chat_job_accepted" to t3(
            "Job accepted. Pickup: %1\$s, delivery: %2\$s.",
            "Course accept\u00e9e. Retrait : %1\$s, livraison : %2\$s.",
            "\u062a\u0645 \u0642\u0628\u0648\u0644 \u0627\u0644\u0637\u0644\u0628. \u0627\u0644\u0627\u0633\u062a\u0644\u0627\u0645: %1\$s\u060c \u0627\u0644\u062a\u0633\u0644\u064a\u0645: %2\$s."
        ),
        "fx_chat_picked_up" to t3(
            "Parcel picked up, I am heading to %1\$s.",
            "Colis r\u00e9cup\u00e9r\u00e9, je pars vers %1\$s.",
            "\u0627\u0633\u062a\u0644\u0645\u062a \u0627\u0644\u0637\u0631\u062f\u060c \u0623\u0646\u0627 \u0645\u062a\u062c\u0647 \u0625\u0644\u0649 %1\$s."
        ),
        "fx_chat_delivered" to t3(
            "Parcel delivered.",
            "Colis livr\u00e9.",
            "\u062a\u0645 \u062a\u0633\u0644\u064a\u0645 \u0627\u0644\u0637\u0631\u062f."
        ),
        "fx_chat_not_sent" to t3(
            "\u26a0 Message not sent: check your connection and try again.",
            "\u26a0 Message non envoy\u00e9 : v\u00e9rifiez votre connexion et r\u00e9essayez.",
            "\u26a0 \u0644\u0645 \u062a\u064f\u0631\u0633\u0644 \u0627\u0644\u0631\u0633\u0627\u0644\u0629: \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u062a\u0635\u0627\u0644\u0643 \u0648\u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629."
        )
    )
}
