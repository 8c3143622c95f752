/*
 * Holds the user-facing text for sending a parcel from one wilaya to another, in English, French
 * and Arabic. The strings cover the sender's form and price bid, the courier offers the sender
 * receives, booking and the two codes, the courier's pickup, delivery, absence and return steps,
 * trips the courier announces, and server error messages. Each key maps to a small map from a
 * language tag to the translated string. The map is built once, when the object is first used.
 * Callers pick a key, then a language, then fill in any format placeholders.
 */
package com.example.ui.components

/**
 * Longue distance : un envoi entre deux wilayas. Textes trilingues (en, fr, ar).
 */
object LongDistanceTexts {

    /**
     * Outer keys are message ids with an "ld_" prefix, and each value comes from byLanguage, so
     * every entry has exactly the three tags "en", "fr" and "ar". mapOf keeps insertion order, and
     * if the same key is added twice the later entry replaces the earlier one without any error.
     * Placeholders follow java.util.Formatter syntax: %s, %d, or positional %1$d and %2$s, where
     * \$ is Kotlin's escape for a literal dollar sign. Each language's version of a key must use
     * the same placeholders with the same types. For example, "ld_price_bounds" formatted with 500
     * and 900 gives "Between 500 and 900 DA". Passing a String where %d expects an integer throws
     * when the text is formatted. Some entries contain Unicode escapes around numbers; keep them
     * unchanged in every language when editing.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        // ===== Formulaire wilaya→wilaya =====
        "ld_title" to byLanguage("Long-distance shipment", "Envoi longue distance", "إرسال لمسافة طويلة"),
        "ld_other_wilaya" to byLanguage("Sending to another wilaya?", "Envoi vers une autre wilaya ?", "إرسال إلى ولاية أخرى؟"),
        "ld_from_wilaya" to byLanguage("From wilaya", "Wilaya de départ", "ولاية الانطلاق"),
        "ld_to_wilaya" to byLanguage("To wilaya", "Wilaya d'arrivée", "ولاية الوصول"),
        "ld_from_commune" to byLanguage("Pickup commune", "Commune de retrait", "بلدية الاستلام"),
        "ld_to_commune" to byLanguage("Delivery commune", "Commune de livraison", "بلدية التسليم"),
        "ld_choose_wilaya" to byLanguage("Choose the wilaya", "Choisir la wilaya", "اختر الولاية"),
        "ld_choose_commune" to byLanguage("Choose the commune", "Choisir la commune", "اختر البلدية"),
        "ld_search" to byLanguage("Search…", "Rechercher…", "بحث…"),
        "ld_search_none" to byLanguage("Nothing matches.", "Aucun résultat.", "لا توجد نتيجة."),
        "ld_wilayas_loading" to byLanguage("Loading the 69 wilayas…", "Chargement des 69 wilayas…", "جارٍ تحميل الولايات الـ69…"),
        "ld_point_elsewhere" to byLanguage(
            "The map point is in %s: move it if needed.",
            "Le point sur la carte est en wilaya %s : déplacez-le si besoin.",
            "النقطة على الخريطة في ولاية %s: حرّكها عند الحاجة."
        ),
        "ld_route" to byLanguage("Route", "Trajet", "المسار"),
        "ld_size" to byLanguage("Size %s", "Taille %s", "الحجم %s"),
        "ld_weight" to byLanguage("Weight (optional)", "Poids (facultatif)", "الوزن (اختياري)"),
        "ld_declared_value" to byLanguage("Declared value", "Valeur déclarée", "القيمة المصرّح بها"),
        "ld_declared_help" to byLanguage(
            "What the parcel is worth: it is shown to the courier who carries it.",
            "Ce que vaut le colis : elle est indiquée au livreur qui le transporte.",
            "قيمة الطرد: تُعرض على الموصّل الذي ينقله."
        ),
        "ld_desired_date" to byLanguage("Desired date", "Date souhaitée", "التاريخ المرغوب"),
        "ld_asap" to byLanguage("As soon as possible", "Dès que possible", "في أقرب وقت"),
        "ld_today" to byLanguage("Today", "Aujourd'hui", "اليوم"),
        "ld_tomorrow" to byLanguage("Tomorrow", "Demain", "غداً"),
        "ld_asap_help" to byLanguage(
            "Couriers leaving within the next %d hours see it.",
            "Les livreurs qui partent dans les %d heures qui viennent le voient.",
            "يراه الموصّلون الذين ينطلقون خلال الـ%d ساعة القادمة."
        ),
        "ld_day_help" to byLanguage(
            "Couriers leaving that day see it.",
            "Les livreurs qui partent ce jour-là le voient.",
            "يراه الموصّلون الذين ينطلقون في ذلك اليوم."
        ),
        // Enchère côté expéditeur
        "ld_your_price_step" to byLanguage("Your price", "Votre prix", "سعرك"),
        "ld_reference_price" to byLanguage("Recommended price: %d DA", "Prix conseillé : %d DA", "السعر المقترح: %d دج"),
        "ld_reference_short" to byLanguage("Recommended", "Conseillé", "المقترح"),
        "ld_price_bounds" to byLanguage("Between %1\$d and %2\$d DA", "Entre %1\$d et %2\$d DA", "بين %1\$d و%2\$d دج"),
        "ld_you_propose" to byLanguage("I propose", "Je propose", "أقترح"),
        "ld_price_hint" to byLanguage(
            "Couriers accept your price or offer more, with their departure and arrival times: you choose.",
            "Les livreurs acceptent votre prix ou proposent plus, avec leur départ et leur arrivée : vous choisissez.",
            "يقبل الموصّلون سعرك أو يقترحون أكثر مع موعد الانطلاق والوصول: أنت تختار."
        ),
        "ld_announced_trips" to byLanguage(
            "%d courier(s) announced this route in your window.",
            "%d livreur(s) ont annoncé ce trajet dans votre fenêtre.",
            "%d موصّل(ين) أعلنوا هذا المسار في الفترة المطلوبة."
        ),
        "ld_need_parcel" to byLanguage(
            "Meals don't travel long distance: choose another parcel type.",
            "Les repas ne voyagent pas en longue distance : choisissez un autre type de colis.",
            "الوجبات لا تُرسل لمسافات طويلة: اختر نوعاً آخر من الطرود."
        ),
        "ld_need_quote" to byLanguage("Calculating the recommended price…", "Calcul du prix conseillé…", "جارٍ حساب السعر المقترح…"),
        "ld_cod_above_cap" to byLanguage(
            "Above the cash cap: only a courier with a deposit at NORVALE can take this shipment.",
            "Au-delà du plafond à encaisser : seul un livreur avec une caution chez NORVALE pourra prendre cet envoi.",
            "فوق سقف التحصيل: لا يأخذ هذا الإرسال إلا موصّل له كفالة لدى NORVALE."
        ),
        "ld_cod_cap" to byLanguage("cap %d DA", "plafond %d DA", "السقف %d دج"),
        "ld_summary_title" to byLanguage(
            "Long-distance shipment summary",
            "Récapitulatif de l'envoi longue distance",
            "ملخص الإرسال لمسافة طويلة"
        ),
        "ld_summary_offers_note" to byLanguage(
            "Offers are valid 2 hours; you can raise your price while you wait.",
            "Une offre vaut 2 heures ; vous pouvez augmenter votre prix en attendant.",
            "العرض صالح لمدة ساعتين؛ يمكنك رفع سعرك أثناء الانتظار."
        ),
        "ld_summary_codes_note" to byLanguage(
            "After booking you get two codes: one for the pickup, one for the recipient.",
            "Après la réservation, vous recevez deux codes : un pour le retrait, un pour le destinataire.",
            "بعد الحجز تحصل على رمزين: واحد للاستلام وواحد للمستلم."
        ),
        // Réservation + codes
        "ld_booked_title" to byLanguage("Long-distance shipment booked", "Envoi longue distance réservé", "تم حجز الإرسال لمسافة طويلة"),
        "ld_booked_body" to byLanguage(
            "Shipment #%1\$d (%2\$s): your codes are in Track.",
            "Envoi n° %1\$d (%2\$s) : vos codes sont dans Suivi.",
            "الإرسال رقم %1\$d (%2\$s): رموزك في المتابعة."
        ),
        "ld_not_on_server" to byLanguage(
            "This shipment did not reach the Parcelia server.",
            "Cet envoi n'est pas arrivé au serveur Parcelia.",
            "لم يصل هذا الإرسال إلى خادم Parcelia."
        ),
        "ld_codes_title" to byLanguage("Your codes", "Vos codes", "رموزك"),
        "ld_pickup_code_label" to byLanguage(
            "PICKUP code — give it to the courier when they take the parcel:",
            "Code de RETRAIT — à donner au livreur quand il prend le colis :",
            "رمز الاستلام — أعطه للموصّل عندما يأخذ الطرد:"
        ),
        "ld_picked_up_done" to byLanguage(
            "Parcel picked up with your code.",
            "Colis retiré avec votre code.",
            "تم استلام الطرد برمزك."
        ),
        "ld_delivery_code_label" to byLanguage(
            "DELIVERY code — for the recipient, who gives it to the courier at handover:",
            "Code de LIVRAISON — pour le destinataire, qui le donne au livreur à la remise :",
            "رمز التسليم — للمستلم، يعطيه للموصّل عند التسليم:"
        ),
        "ld_delivery_code_note" to byLanguage(
            "Never give the delivery code to the courier yourself.",
            "Ne donnez jamais vous-même le code de livraison au livreur.",
            "لا تعطِ رمز التسليم للموصّل بنفسك أبداً."
        ),
        "ld_share" to byLanguage("Share", "Partager", "مشاركة"),
        "ld_codes_missing" to byLanguage(
            "The codes are not on this phone: ask for new ones.",
            "Les codes ne sont pas sur ce téléphone : demandez-en de nouveaux.",
            "الرموز ليست على هذا الهاتف: اطلب رموزاً جديدة."
        ),
        "ld_new_codes" to byLanguage("Get new codes", "Recevoir de nouveaux codes", "الحصول على رموز جديدة"),
        "ld_new_codes_confirm" to byLanguage(
            "The old codes will stop working. Send the new delivery code to the recipient again.",
            "Les anciens codes ne marcheront plus. Renvoyez le nouveau code de livraison au destinataire.",
            "لن تعمل الرموز القديمة بعد الآن. أرسل رمز التسليم الجديد إلى المستلم من جديد."
        ),
        // ===== Offres reçues (expéditeur) =====
        "ld_offers_validity" to byLanguage("Each offer is valid %s.", "Chaque offre vaut %s.", "كل عرض صالح لمدة %s."),
        "ld_offers_waiting" to byLanguage("Waiting for couriers' answers…", "En attente des réponses des livreurs…", "في انتظار ردود الموصّلين…"),
        "ld_offer_has_trip" to byLanguage("announced this route", "a annoncé ce trajet", "أعلن هذا المسار"),
        "ld_offer_out_of_window" to byLanguage(
            "Departure outside your desired date.",
            "Départ en dehors de votre date souhaitée.",
            "الانطلاق خارج التاريخ المرغوب."
        ),
        "ld_departure" to byLanguage("Departure", "Départ", "الانطلاق"),
        "ld_arrival" to byLanguage("arrival", "arrivée", "الوصول"),
        "ld_arrival_estimate" to byLanguage("Estimated arrival", "Arrivée estimée", "الوصول المتوقع"),
        "ld_arrival_expected" to byLanguage("Expected arrival", "Arrivée prévue", "الوصول المتوقع"),
        "ld_raise_btn" to byLanguage("Raise my price to %d DA", "Augmenter mon prix à %d DA", "رفع سعري إلى %d دج"),
        "ld_choose_confirm" to byLanguage(
            "Give this shipment to %1\$s for %2\$d DA, departure %3\$s? The price is then fixed.",
            "Confier cet envoi à %1\$s pour %2\$d DA, départ %3\$s ? Le prix est alors figé.",
            "إسناد هذا الإرسال إلى %1\$s مقابل %2\$d دج، الانطلاق %3\$s؟ يصبح السعر نهائياً."
        ),
        // ===== Parcours livreur =====
        "ld_photo_pickup" to byLanguage("Parcel photo at pickup", "Photo du colis au retrait", "صورة الطرد عند الاستلام"),
        "ld_photo_delivery" to byLanguage("Parcel photo at delivery", "Photo du colis à la livraison", "صورة الطرد عند التسليم"),
        "ld_attempts_sender" to byLanguage(
            "Recipient absent (%1\$d/%2\$d): let them know. After the last attempt the parcel comes back to you at your cost.",
            "Destinataire absent (%1\$d/%2\$d) : prévenez-le. Après la dernière tentative, le colis vous revient à vos frais.",
            "المستلم غائب (%1\$d/%2\$d): أخبره. بعد المحاولة الأخيرة يعود الطرد إليك على نفقتك."
        ),
        "ld_delivered_without_code_sender" to byLanguage(
            "Delivered without the code: NORVALE is checking it",
            "Livré sans le code : NORVALE vérifie",
            "تم التسليم دون الرمز: NORVALE تتحقق"
        ),
        "ld_review_to_review" to byLanguage("being checked", "en cours de vérification", "قيد التحقق"),
        "ld_review_ok" to byLanguage("checked, OK", "vérifié, en ordre", "تم التحقق، سليم"),
        "ld_review_problem" to byLanguage("problem: NORVALE will call you", "problème : NORVALE vous appelle", "مشكلة: ستتصل بك NORVALE"),
        "ld_return_sender" to byLanguage(
            "Your parcel is coming back to you (shipment #%d).",
            "Votre colis vous revient (course n° %d).",
            "طردك يعود إليك (الطلب رقم %d)."
        ),
        "ld_return_code" to byLanguage("Receiving code: %s", "Code de réception : %s", "رمز الاستلام: %s"),
        "ld_return_code_btn" to byLanguage(
            "Get my receiving code",
            "Recevoir mon code de réception",
            "الحصول على رمز الاستلام"
        ),
        "ld_jobs_title" to byLanguage("Long-distance shipments", "Envois longue distance", "إرسالات لمسافة طويلة"),
        "ld_jobs_empty" to byLanguage(
            "No long-distance shipment near you right now. Announce a trip to see those on your route.",
            "Aucun envoi longue distance près de vous pour le moment. Annoncez un trajet pour voir ceux de votre route.",
            "لا يوجد إرسال لمسافة طويلة قربك حالياً. أعلن عن رحلة لترى إرسالات مسارك."
        ),
        "ld_city_busy" to byLanguage(
            "Finish your city job before taking a long-distance shipment.",
            "Terminez votre course en ville avant de prendre un envoi longue distance.",
            "أكمل طلبك داخل المدينة قبل أخذ إرسال لمسافة طويلة."
        ),
        "ld_more_on_trip" to byLanguage(
            "Several parcels: only on your announced trip, same route, with room left.",
            "Plusieurs colis : seulement sur votre trajet annoncé, même route, avec de la place.",
            "عدة طرود: فقط على رحلتك المعلنة، نفس المسار، مع وجود مكان."
        ),
        "ld_accept_at" to byLanguage("Accept at %d DA", "Accepter à %d DA", "قبول بـ %d دج"),
        "ld_counter_offer" to byLanguage("Counter-offer", "Contre-offre", "عرض مضاد"),
        "ld_on_your_trip" to byLanguage("On your announced trip", "Sur votre trajet annoncé", "على رحلتك المعلنة"),
        "ld_send_offer" to byLanguage("Send my offer: %d DA", "Envoyer mon offre : %d DA", "إرسال عرضي: %d دج"),
        "ld_offer_sent" to byLanguage(
            "Offer of %1\$d DA sent — the sender has %2\$s to answer.",
            "Offre de %1\$d DA envoyée — l'expéditeur a %2\$s pour répondre.",
            "تم إرسال عرض %1\$d دج — أمام المرسل %2\$s للرد."
        ),
        "ld_offer_validity_courier" to byLanguage(
            "Your offer is valid %s; a new one replaces it.",
            "Votre offre vaut %s ; une nouvelle la remplace.",
            "عرضك صالح لمدة %s؛ العرض الجديد يحل محله."
        ),
        "ld_time_past" to byLanguage("Departure already passed.", "Départ déjà passé.", "موعد الانطلاق قد مضى."),
        "ld_time_too_far" to byLanguage("Departure within the next 30 days.", "Départ dans les 30 jours qui viennent.", "الانطلاق خلال الـ30 يوماً القادمة."),
        "ld_time_arrival_before" to byLanguage("Arrival must come after departure.", "L'arrivée doit venir après le départ.", "يجب أن يكون الوصول بعد الانطلاق."),
        "ld_time_arrival_too_far" to byLanguage("Arrival 72 h at most after departure.", "Arrivée 72 h au plus après le départ.", "الوصول بعد 72 ساعة كحد أقصى من الانطلاق."),
        "ld_job_taken_title" to byLanguage("Long-distance shipment taken", "Envoi longue distance pris", "تم أخذ الإرسال لمسافة طويلة"),
        "ld_job_taken_body" to byLanguage(
            "%1\$s · %2\$d DA — take the parcel photo, then ask the sender for the pickup code.",
            "%1\$s · %2\$d DA — prenez la photo du colis, puis demandez le code de retrait à l'expéditeur.",
            "%1\$s · %2\$d دج — التقط صورة الطرد ثم اطلب رمز الاستلام من المرسل."
        ),
        "ld_photo_pickup_take" to byLanguage(
            "Parcel photo (required before pickup)",
            "Photo du colis (obligatoire avant le retrait)",
            "صورة الطرد (إلزامية قبل الاستلام)"
        ),
        "ld_photo_pickup_done" to byLanguage("Pickup photo sent", "Photo de retrait envoyée", "تم إرسال صورة الاستلام"),
        "ld_photo_delivery_take" to byLanguage("Photo of the delivered parcel", "Photo du colis remis", "صورة الطرد المسلَّم"),
        "ld_photo_delivery_done" to byLanguage("Delivery photo sent", "Photo de livraison envoyée", "تم إرسال صورة التسليم"),
        "ld_photo_sent" to byLanguage("Photo sent.", "Photo envoyée.", "تم إرسال الصورة."),
        "ld_photo_first" to byLanguage(
            "Take the parcel photo first: the pickup code is checked after it.",
            "Prenez d'abord la photo du colis : le code de retrait se vérifie ensuite.",
            "التقط صورة الطرد أولاً: يُتحقق من رمز الاستلام بعدها."
        ),
        "ld_pickup_code_input" to byLanguage("Pickup code (from the sender)", "Code de retrait (donné par l'expéditeur)", "رمز الاستلام (من المرسل)"),
        "ld_start_with_code" to byLanguage("Parcel picked up — start", "Colis retiré — démarrer", "تم استلام الطرد — انطلاق"),
        "ld_delivery_code_input" to byLanguage(
            "Delivery code (from the recipient)",
            "Code de livraison (donné par le destinataire)",
            "رمز التسليم (من المستلم)"
        ),
        "ld_deliver_with_code" to byLanguage("Confirm the delivery", "Confirmer la livraison", "تأكيد التسليم"),
        "ld_tries_left" to byLanguage("%d try(ies) left", "Encore %d essai(s)", "تبقّى %d محاولة"),
        "ld_recipient_absent" to byLanguage("Recipient absent", "Destinataire absent", "المستلم غائب"),
        "ld_absent_help" to byLanguage(
            "The attempt is recorded with your position. After %d attempts, the parcel goes back to the sender (return job, same courier).",
            "La tentative est notée avec votre position. Après %d tentatives, le colis repart chez l'expéditeur (course retour, même livreur).",
            "تُسجَّل المحاولة مع موقعك. بعد %d محاولات يعود الطرد إلى المرسل (طلب عودة، نفس الموصّل)."
        ),
        "ld_absent_confirm" to byLanguage("Record the attempt", "Noter la tentative", "تسجيل المحاولة"),
        "ld_attempt_title" to byLanguage("Recipient absent", "Destinataire absent", "المستلم غائب"),
        "ld_attempt_body" to byLanguage("Attempt %1\$d/%2\$d recorded.", "Tentative %1\$d/%2\$d notée.", "تم تسجيل المحاولة %1\$d/%2\$d."),
        "ld_return_title" to byLanguage("Return to sender", "Retour à l'expéditeur", "العودة إلى المرسل"),
        "ld_return_body" to byLanguage(
            "Return job #%1\$d created (%2\$d DA): bring the parcel back to the sender, they give you the receiving code.",
            "Course retour n° %1\$d créée (%2\$d DA) : ramenez le colis à l'expéditeur, il vous donne le code de réception.",
            "تم إنشاء طلب العودة رقم %1\$d (%2\$d دج): أعد الطرد إلى المرسل، وسيعطيك رمز الاستلام."
        ),
        "ld_return_course" to byLanguage("Return of shipment #%d", "Retour de l'envoi n° %d", "عودة الإرسال رقم %d"),
        // Livraison sans code
        "ld_without_code" to byLanguage("Delivered without code", "Livré sans code", "تم التسليم دون رمز"),
        "ld_without_code_warning" to byLanguage(
            "Only if the recipient really has no code: take a photo of the parcel handed over; your GPS position is sent. NORVALE will review this delivery.",
            "Seulement si le destinataire n'a vraiment pas le code : prenez la photo du colis remis ; votre position GPS est envoyée. NORVALE vérifiera cette livraison.",
            "فقط إذا لم يكن لدى المستلم الرمز فعلاً: التقط صورة الطرد المسلَّم؛ يُرسل موقعك. ستراجع NORVALE هذا التسليم."
        ),
        "ld_without_code_confirm" to byLanguage("Delivered — to be reviewed", "Livré — à vérifier", "تم التسليم — للتحقق"),
        "ld_delivered_title" to byLanguage("Delivery confirmed", "Livraison confirmée", "تم تأكيد التسليم"),
        "ld_delivered_nocode_title" to byLanguage(
            "Delivered without code — under review",
            "Livré sans code — en vérification",
            "تم التسليم دون رمز — قيد التحقق"
        ),
        "ld_delivered_body" to byLanguage("Delivered to %1\$s · %2\$d DA.", "Livré à %1\$s · %2\$d DA.", "تم التسليم إلى %1\$s · %2\$d دج."),
        "ld_picked_up_title" to byLanguage("On the road", "En route", "في الطريق"),
        "ld_picked_up_body" to byLanguage("Parcel picked up — heading to %s.", "Colis retiré — direction %s.", "تم استلام الطرد — الوجهة %s."),
        "ld_cod_confirm_title" to byLanguage("Collect %d DA", "Encaisser %d DA", "تحصيل %d دج"),
        "ld_cod_confirm_body" to byLanguage(
            "Did you collect %1\$d DA from %2\$s? This amount goes back to the sender.",
            "Avez-vous encaissé %1\$d DA auprès de %2\$s ? Ce montant revient à l'expéditeur.",
            "هل حصّلت %1\$d دج من %2\$s؟ يعود هذا المبلغ إلى المرسل."
        ),
        "ld_cod_confirm_yes" to byLanguage("Yes, collected", "Oui, encaissé", "نعم، تم التحصيل"),
        "ld_not_yet" to byLanguage("Not yet", "Pas encore", "ليس بعد"),
        "ld_note" to byLanguage("Note (optional)", "Note (facultatif)", "ملاحظة (اختياري)"),
        "ld_no_gps" to byLanguage(
            "GPS position not found: turn on location and try again.",
            "Position GPS introuvable : activez la localisation et réessayez.",
            "تعذّر تحديد الموقع: فعّل تحديد الموقع وأعد المحاولة."
        ),
        "ld_my_trips" to byLanguage("My trips", "Mes trajets", "رحلاتي"),
        "ld_announce_trip" to byLanguage("Announce a trip", "Annoncer un trajet", "إعلان رحلة"),
        "ld_trips_help" to byLanguage(
            "Leaving for another wilaya? Announce it: you'll see the shipments of that route for your departure, even far from the pickup, and can take several.",
            "Vous partez vers une autre wilaya ? Annoncez-le : vous verrez les envois de cette route pour votre départ, même loin du retrait, et pourrez en prendre plusieurs.",
            "ستسافر إلى ولاية أخرى؟ أعلن ذلك: سترى إرسالات هذا المسار لموعد انطلاقك حتى بعيداً عن الاستلام ويمكنك أخذ عدة طرود."
        ),
        "ld_no_trip" to byLanguage("No trip announced.", "Aucun trajet annoncé.", "لا توجد رحلة معلنة."),
        "ld_trip_capacity" to byLanguage("Number of parcels", "Nombre de colis", "عدد الطرود"),
        "ld_trip_parcels" to byLanguage("%1\$d/%2\$d parcels", "%1\$d/%2\$d colis", "%1\$d/%2\$d طرود"),
        "ld_trip_status_open" to byLanguage("open", "ouvert", "مفتوح"),
        "ld_trip_status_full" to byLanguage("full", "complet", "مكتمل"),
        "ld_trip_status_done" to byLanguage("done", "terminé", "منتهٍ"),
        "ld_trip_status_cancelled" to byLanguage("cancelled", "annulé", "ملغى"),
        "ld_cancel_trip" to byLanguage("Cancel this trip", "Annuler ce trajet", "إلغاء هذه الرحلة"),
        // Erreurs
        "ld_err_network" to byLanguage(
            "Server unreachable: check the connection and try again.",
            "Serveur injoignable : vérifiez la connexion et réessayez.",
            "تعذّر الوصول إلى الخادم: تحقق من الاتصال وأعد المحاولة."
        ),
        "ld_err_update_app" to byLanguage(
            "Long-distance shipment: update the Parcelia app to take it.",
            "Envoi longue distance : mettez à jour l'application Parcelia pour le prendre.",
            "إرسال لمسافة طويلة: حدّث تطبيق Parcelia لأخذه."
        ),
        "ld_err_closed" to byLanguage(
            "Long-distance shipments are not open yet.",
            "L'envoi longue distance n'est pas encore ouvert.",
            "الإرسال لمسافة طويلة غير متاح بعد."
        ),
        "ld_err_wrong_code" to byLanguage("Wrong code.", "Code incorrect.", "رمز غير صحيح."),
        "ld_err_wrong_code_tries" to byLanguage(
            "Wrong code: %d try(ies) left.",
            "Code incorrect : encore %d essai(s).",
            "رمز غير صحيح: تبقّى %d محاولة."
        ),
        "ld_err_code_locked" to byLanguage(
            "Too many wrong codes: the sender must ask for a new code in the app (NORVALE support: 0500\u00a000\u00a000\u00a000).",
            "Trop de codes faux : l'expéditeur doit demander un nouveau code dans son application (support NORVALE : 0500\u00a000\u00a000\u00a000).",
            "رموز خاطئة كثيرة: على المرسل طلب رمز جديد من التطبيق (دعم NORVALE: \u20660500\u00a000\u00a000\u00a000\u2069)."
        ),
        "ld_err_code_missing" to byLanguage(
            "No code yet: the sender asks for it in the app.",
            "Pas encore de code : l'expéditeur le demande dans son application.",
            "لا يوجد رمز بعد: يطلبه المرسل من التطبيق."
        ),
        "ld_err_not_certified" to byLanguage(
            "Long distance is for CERTIFIED couriers only: send your documents on WhatsApp to 0500\u00a000\u00a000\u00a000.",
            "La longue distance est réservée aux livreurs CERTIFIÉS : envoyez vos documents par WhatsApp au 0500\u00a000\u00a000\u00a000.",
            "المسافات الطويلة للموصّلين المعتمدين فقط: أرسل وثائقك عبر واتساب إلى \u20660500\u00a000\u00a000\u00a000\u2069."
        ),
        "ld_err_not_courier" to byLanguage(
            "Only approved couriers can take a job: call NORVALE on 0500\u00a000\u00a000\u00a000.",
            "Seuls les livreurs validés peuvent prendre une course : appelez NORVALE au 0500\u00a000\u00a000\u00a000.",
            "فقط الموصّلون المعتمدون يمكنهم أخذ طلب: اتصل بـ NORVALE على \u20660500\u00a000\u00a000\u00a000\u2069."
        ),
        "ld_err_vehicle" to byLanguage(
            "Long distance is done by car, van or mini-truck.",
            "La longue distance se fait en voiture, fourgon ou camionnette.",
            "المسافات الطويلة تكون بسيارة أو شاحنة صغيرة أو فورغون."
        ),
        "ld_err_deposit" to byLanguage(
            "Amount to collect above the cap: only for couriers whose NORVALE deposit covers it.",
            "Montant à encaisser au-delà du plafond : réservé aux livreurs dont la caution chez NORVALE le couvre.",
            "المبلغ المطلوب تحصيله فوق السقف: للموصّلين الذين تغطيه كفالتهم لدى NORVALE فقط."
        ),
        "ld_err_busy" to byLanguage(
            "Finish your current job first, or announce your trip on this route to take several parcels.",
            "Terminez d'abord votre course en cours, ou annoncez votre trajet sur cette route pour prendre plusieurs colis.",
            "أكمل طلبك الحالي أولاً، أو أعلن رحلتك على هذا المسار لأخذ عدة طرود."
        ),
        "ld_err_taken" to byLanguage("Already taken by another courier.", "Déjà pris par un autre livreur.", "أخذه موصّل آخر بالفعل."),
        "ld_err_photo_first" to byLanguage("Take the parcel photo first.", "Prenez d'abord la photo du colis.", "التقط صورة الطرد أولاً."),
        "ld_err_photo_invalid" to byLanguage(
            "Photo not accepted: take it again (JPEG, 1 MB at most).",
            "Photo refusée : reprenez-la (JPEG, 1 Mo au plus).",
            "الصورة مرفوضة: أعد التقاطها (JPEG، 1 ميغابايت كحد أقصى)."
        ),
        "ld_err_time" to byLanguage("Impossible departure or arrival time.", "Heure de départ ou d'arrivée impossible.", "موعد انطلاق أو وصول غير ممكن."),
        "ld_err_offer_bounds" to byLanguage(
            "Offer outside the allowed range for this shipment.",
            "Offre hors des bornes de cet envoi.",
            "العرض خارج الحدود المسموح بها لهذا الإرسال."
        ),
        "ld_err_expired" to byLanguage(
            "This offer expired: the courier can make a new one.",
            "Cette offre a expiré : le livreur peut en refaire une.",
            "انتهت صلاحية هذا العرض: يمكن للموصّل تقديم عرض جديد."
        ),
        "ld_err_not_registered" to byLanguage(
            "A long-distance shipment needs a registered, approved account (NORVALE: 0500\u00a000\u00a000\u00a000).",
            "Un envoi longue distance demande un compte inscrit et validé (NORVALE : 0500\u00a000\u00a000\u00a000).",
            "الإرسال لمسافة طويلة يتطلب حساباً مسجلاً ومعتمداً (NORVALE: \u20660500\u00a000\u00a000\u00a000\u2069)."
        ),
        "ld_err_same_wilaya" to byLanguage(
            "Pickup and destination in the same wilaya: book a city delivery.",
            "Retrait et destination dans la même wilaya : réservez une course en ville.",
            "الاستلام والوجهة في نفس الولاية: احجز توصيلاً داخل المدينة."
        ),
        "ld_err_same_wilaya_trip" to byLanguage(
            "A trip goes from one wilaya to another.",
            "Un trajet va d'une wilaya à une autre.",
            "الرحلة تكون من ولاية إلى أخرى."
        ),
        "ld_err_too_many" to byLanguage("Limit reached: try again later.", "Limite atteinte : réessayez plus tard.", "تم بلوغ الحد: أعد المحاولة لاحقاً."),
        "ld_err_other" to byLanguage("The server refused: try again.", "Le serveur a refusé : réessayez.", "رفض الخادم الطلب: أعد المحاولة."),
    )

    /**
     * Wraps the three translations of one message in a map keyed "en", "fr" and "ar", in that
     * order, and is called once for each entry in dict. The property initializer can call it even
     * though it is declared further down, because it is a function, not a property that is
     * initialized in order. Looking up any other language tag in the result returns null, so a new
     * language needs a new parameter here and a translation in every call.
     */
    private fun byLanguage(en: String, fr: String, ar: String) = mapOf("en" to en, "fr" to fr, "ar" to ar)
}
