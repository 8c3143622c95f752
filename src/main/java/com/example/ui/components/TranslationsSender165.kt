/*
 * Holds the user-facing text for the sender side of the app, keyed by string IDs. It covers the
 * following areas: sign-up and approval wait, the shipment wizard, long-distance trips, price and
 * payment lines, cancellation rules, tracking history, returns, security codes, food orders,
 * account, privacy, notifications and updates. Each key maps to an inner map of strings, one per
 * language, built by t3 in the order the existing comment gives. Many texts carry indexed
 * placeholders such as %1\$s, %2\$s and %3\$s. These let each language place an argument wherever
 * its word order needs, while callers pass arguments in one fixed order for all three.
 */
package com.example.ui.components

/**
 * As a Kotlin object, dict is built once, when the object is first used, and the same read-only
 * map is then shared by every caller. With mapOf, a repeated key silently replaces the earlier
 * entry, so a new key must not reuse an existing one. Texts with %N\$s placeholders need a format
 * call with at least that many arguments; for example x_route with "3.2" and "12" yields "≈ 3.2 km
 * · 12 min by road". x_upd_dl2 uses %1\$d, so it needs an integer, and its %% prints a literal
 * percent sign: 45 gives "Downloading… 45% — …".
 */
object TranslationsSender165 {

    // Each entry: t3(en, fr, ar).
    val dict: Map<String, Map<String, String>> = mapOf(
        // --- Nav ---
        "x_nav_send" to t3("Send", "Envoyer", "إرسال"),
        "x_nav_track" to t3("Track", "Suivi", "تتبّع"),
        "x_nav_food" to t3("Food", "Manger", "مطاعم"),
        // --- Boutons / commun ---
        "x_back" to t3("Back", "Retour", "رجوع"),
        "x_continue" to t3("Continue", "Continuer", "متابعة"),
        "x_change" to t3("Change", "Changer", "تغيير"),
        "x_modify" to t3("Edit", "Modifier", "تعديل"),
        "x_retry" to t3("Try again", "Réessayer", "أعد المحاولة"),
        "x_offline" to t3("No connection: try again.", "Pas de connexion : réessayez.", "لا يوجد اتصال: أعد المحاولة."),
        "x_sending" to t3("Sending…", "Envoi en cours…", "جارٍ الإرسال…"),
        "x_or" to t3(" or ", " ou ", " أو "),
        "x_today" to t3("Today", "Aujourd'hui", "اليوم"),
        "x_tomorrow" to t3("Tomorrow", "Demain", "غداً"),
        "x_yes" to t3("Yes", "Oui", "نعم"),
        "x_no" to t3("No", "Non", "لا"),
        "x_help" to t3(
            "Help by call or WhatsApp · 0500 00 00 00",
            "Aide par appel ou WhatsApp · 0500 00 00 00",
            "للمساعدة: اتصال أو واتساب · 0500 00 00 00"
        ),
        "x_ac_help_s" to t3("Call or WhatsApp", "Appel ou WhatsApp", "اتصال أو واتساب"),
        // --- Gateway 2 chemins ---
        "x_gate_send" to t3("Send and order", "Envoyer et commander", "إرسال وطلب الطعام"),
        "x_gate_send_s" to t3(
            "Parcels and meals: send, order, follow.",
            "Colis et repas : envoyez, commandez, suivez.",
            "الطرود والوجبات: أرسل واطلب وتابع."
        ),
        "x_gate_deliver" to t3("Deliver", "Livrer", "التوصيل"),
        "x_gate_deliver_s" to t3(
            "Accept jobs and deliver.",
            "Acceptez des courses et livrez.",
            "اقبل الطلبات وقم بالتوصيل."
        ),
        "x_gate_note" to t3(
            "One number, one role: this choice cannot be changed in the app. For the other use, use another number.",
            "Un numéro, un seul rôle : ce choix ne se change pas dans l'application. Pour l'autre usage, utilisez un autre numéro.",
            "رقم واحد، دور واحد: لا يمكن تغيير هذا الاختيار من التطبيق. للاستعمال الآخر، استعمل رقماً آخر."
        ),
        "x_gate_confirm" to t3(
            "This choice cannot be changed in the app. Confirm?",
            "Ce choix ne se change pas dans l'application. Confirmer ?",
            "لا يمكن تغيير هذا الاختيار من التطبيق. هل تؤكد؟"
        ),
        "x_gate_confirm_ok" to t3("Confirm", "Confirmer", "تأكيد"),
        // --- Onboarding nom + telephone ---
        "x_su_title" to t3("Welcome! Let's get started", "Bienvenue ! Commençons", "مرحباً! لنبدأ"),
        "x_su_sub" to t3(
            "Enter your name and phone. NORTEX checks your number before your first shipment.",
            "Entrez votre nom et votre téléphone. NORTEX vérifie votre numéro avant votre premier envoi.",
            "أدخل اسمك ورقم هاتفك. تتحقق NORTEX من رقمك قبل أول إرسال."
        ),
        "x_su_name" to t3("Full name", "Nom complet", "الاسم الكامل"),
        "x_su_phone" to t3("Phone number", "Numéro de téléphone", "رقم الهاتف"),
        "x_su_err_name" to t3("Enter your full name.", "Entrez votre nom complet.", "أدخل اسمك الكامل."),
        "x_su_err_phone" to t3("Enter a valid phone number.", "Entrez un numéro de téléphone valide.", "أدخل رقم هاتف صالحاً."),
        // --- Attente de validation & refus ---
        "x_wait_title" to t3("Account being checked", "Compte en cours de vérification", "حسابك قيد التحقق"),
        "x_wait_body" to t3(
            "NORTEX is checking your number. You will be notified as soon as it is done.",
            "NORTEX vérifie votre numéro. Vous serez prévenu par notification dès que c'est fait.",
            "تتحقق NORTEX من رقمك. سنُبلغك بإشعار فور الانتهاء."
        ),
        "x_wait_after" to t3(
            "You can send as soon as it is done.",
            "Vous pourrez envoyer dès que c'est fait.",
            "ستتمكن من الإرسال فور الانتهاء."
        ),
        "x_wait_wa" to t3("Write to NORTEX on WhatsApp", "Écrire à NORTEX sur WhatsApp", "راسل NORTEX عبر واتساب"),
        "x_wait_wa_msg" to t3(
            "Hello NORTEX, I signed up on Colibra. Name: %1\$s. Phone: %2\$s. Can you check my number?",
            "Bonjour NORTEX, je me suis inscrit sur Colibra. Nom : %1\$s. Téléphone : %2\$s. Pouvez-vous vérifier mon numéro ?",
            "مرحباً NORTEX، سجّلت في Colibra. الاسم: %1\$s. الهاتف: %2\$s. هل يمكنكم التحقق من رقمي؟"
        ),
        "x_wait_check" to t3("Check again", "Vérifier à nouveau", "تحقق مجدداً"),
        "x_rej_title" to t3("Account not approved", "Compte non validé", "الحساب غير موثّق"),
        "x_rej_body" to t3(
            "NORTEX has not approved this account. Write to us on WhatsApp.",
            "NORTEX n'a pas validé ce compte. Écrivez-nous sur WhatsApp.",
            "لم توثّق NORTEX هذا الحساب. راسلنا عبر واتساب."
        ),
        "x_rej_owed" to t3(
            "Your access is suspended: you owe %1\$s. Settle it with NORTEX to get it back.",
            "Votre accès est suspendu : vous devez %1\$s. Réglez-les avec NORTEX pour le rétablir.",
            "تم تعليق وصولك: عليك %1\$s. سدّدها لدى NORTEX لاستعادته."
        ),
        // --- Commun wizard envoi ---
        "x_s1_meta" to t3("New shipment · step 1 of 3", "Nouvel envoi · étape 1 sur 3", "إرسال جديد · الخطوة 1 من 3"),
        "x_s2_meta" to t3("New shipment · step 2 of 3", "Nouvel envoi · étape 2 sur 3", "إرسال جديد · الخطوة 2 من 3"),
        "x_s3_meta" to t3("New shipment · step 3 of 3", "Nouvel envoi · étape 3 sur 3", "إرسال جديد · الخطوة 3 من 3"),
        "x_s4_meta" to t3("New shipment · last step", "Nouvel envoi · dernière étape", "إرسال جديد · الخطوة الأخيرة"),
        // --- Etape 1 : trajet ---
        "x_s1_title" to t3("Where?", "Où ?", "أين؟"),
        "x_s2_title" to t3("What are you sending?", "Qu'envoyez-vous ?", "ماذا ترسل؟"),
        "x_s3_title" to t3("Who receives the parcel?", "Qui reçoit le colis ?", "من يستلم الطرد؟"),
        "x_sum_title" to t3("Check and send", "Vérifier et envoyer", "راجع وأرسل"),
        "x_from" to t3("I'M LEAVING FROM", "JE PARS DE", "أنطلق من"),
        "x_from_here" to t3("My location", "Ma position", "موقعي"),
        "x_from_ph" to t3("Where are you leaving from?", "Où partez-vous ?", "من أين تنطلق؟"),
        "x_to" to t3("I'M DELIVERING TO", "JE LIVRE À", "أُوصل إلى"),
        "x_to_ph" to t3("Street, area, town…", "Rue, quartier, commune…", "شارع، حي، بلدية…"),
        "x_recent" to t3("Recent", "Récents", "الأخيرة"),
        "x_map_pick" to t3("Choose on the map", "Choisir sur la carte", "اختر على الخريطة"),
        "x_map_tap" to t3(
            "Tap the map to place the point, then confirm.",
            "Touchez la carte pour poser le point, puis validez.",
            "المس الخريطة لوضع النقطة ثم أكّد."
        ),
        "x_map_use" to t3("Use this point", "Choisir ce point", "اختر هذه النقطة"),
        "x_route" to t3(
            "≈ %1\$s km · %2\$s min by road",
            "≈ %1\$s km · %2\$s min de route",
            "≈ %1\$s كم · %2\$s د بالطريق"
        ),
        "x_gps_fail" to t3(
            "Location not found: type the address",
            "Position introuvable : tapez l'adresse",
            "تعذّر تحديد الموقع: اكتب العنوان"
        ),
        // --- Destination reachability check ---
        "x_checking_reach" to t3("Checking the destination…", "Vérification de la destination…", "جارٍ التحقق من الوجهة…"),
        "x_po_open_title" to t3(
            "This shipment goes to %1\$s (another wilaya)",
            "Cet envoi va vers %1\$s (autre wilaya)",
            "هذا الإرسال متجه إلى %1\$s (ولاية أخرى)"
        ),
        "x_po_open_body" to t3(
            "The city fare does not apply: this is a long-distance shipment carried by a certified courier making the trip.",
            "Le prix de la ville ne s'applique pas : c'est un envoi longue distance, pris par un livreur certifié qui fait le trajet.",
            "سعر المدينة لا ينطبق: هذا إرسال لمسافة طويلة يوصّله موصّل معتمد يقوم بالرحلة."
        ),
        "x_po_quote" to t3("Suggested price", "Prix conseillé", "السعر المقترح"),
        "x_po_continue" to t3(
            "Continue as long-distance shipment",
            "Continuer en envoi longue distance",
            "متابعة كإرسال لمسافة طويلة"
        ),
        "x_po_change" to t3(
            "Change the destination",
            "Changer la destination",
            "تغيير الوجهة"
        ),
        // --- Etape 2 : details colis ---
        "x_t_doc" to t3("Document", "Document", "مستند"),
        "x_t_doc_s" to t3("under 1 kg", "moins de 1 kg", "أقل من 1 كغ"),
        "x_t_small" to t3("Small parcel", "Petit colis", "طرد صغير"),
        "x_t_small_s" to t3("up to 5 kg", "jusqu'à 5 kg", "حتى 5 كغ"),
        "x_t_big" to t3("Large parcel", "Grand colis", "طرد كبير"),
        "x_t_big_s" to t3("5 to 10 kg", "5 à 10 kg", "5 إلى 10 كغ"),
        "x_t_meal" to t3("Meal", "Repas", "وجبة"),
        "x_t_meal_s" to t3("pizza, hot food", "pizza, plat chaud", "بيتزا، طعام ساخن"),
        "x_t_heavy" to t3("Heavy", "Lourd", "ثقيل"),
        "x_t_heavy_s" to t3("over 10 kg", "plus de 10 kg", "أكثر من 10 كغ"),
        "x_t_furn" to t3("Furniture, appliance", "Meuble, électro", "أثاث وأجهزة"),
        "x_t_furn_s" to t3("needs a van", "il faut un fourgon", "يلزم فورغون"),
        "x_t_bulk_s" to t3("needs a pickup truck", "il faut une camionnette", "تلزم شاحنة صغيرة"),
        "x_t_more" to t3("Bulk, large pizza…", "Gros volume, grande pizza…", "حمولة كبيرة، بيتزا كبيرة…"),
        "x_frag_t" to t3("Fragile", "Fragile", "قابل للكسر"),
        "x_frag_s" to t3("glass, electronics: the courier is told", "verre, électronique : le livreur est prévenu", "زجاج، إلكترونيات: يُبلَّغ الموصّل"),
        "x_frag_flag" to t3("⚠ Fragile", "⚠ Fragile", "⚠ قابل للكسر"),
        "x_veh_line" to t3("Delivered by %1\$s", "Livré en %1\$s", "يوصَّل بـ%1\$s"),
        "x_veh_scooter" to t3("Scooter", "Scooter", "سكوتر"),
        "x_veh_car" to t3("Car", "Voiture", "سيارة"),
        "x_veh_van" to t3("Van", "Fourgon", "فورغون"),
        "x_veh_pickup" to t3("Pickup truck", "Camionnette", "شاحنة صغيرة"),
        "x_price_hint" to t3(
            "The bigger the parcel, the higher the fare.",
            "Plus le colis est gros, plus la course coûte cher.",
            "كلما كبر الطرد ارتفع سعر التوصيل."
        ),
        // --- Longue distance ---
        "x_ld_when" to t3("WHEN?", "QUAND ?", "متى؟"),
        "x_ld_extras" to t3("Weight and value · optional", "Poids et valeur · facultatif", "الوزن والقيمة · اختياري"),
        "x_ld_extras_title" to t3("Weight and value", "Poids et valeur", "الوزن والقيمة"),
        "x_ld_when_title" to t3("Desired date", "Date souhaitée", "التاريخ المرغوب"),
        "x_ld_route_title" to t3("Long-distance route", "Trajet longue distance", "مسار المسافة الطويلة"),
        "x_ld_communes_hint" to t3(
            "Communes: tap to specify",
            "Communes : touchez pour préciser",
            "البلديات: المس للتحديد"
        ),
        "x_add" to t3("Add", "Ajouter", "إضافة"),
        "x_optional" to t3("optional", "facultatif", "اختياري"),
        "x_tr_details" to t3("Map and addresses", "Carte et adresses", "الخريطة والعناوين"),
        "x_tr_details_done" to t3("Addresses", "Adresses", "العناوين"),
        "x_show" to t3("Show", "Afficher", "عرض"),
        "x_hide" to t3("Hide", "Masquer", "إخفاء"),
        "x_ld_weight" to t3("WEIGHT (KG) · OPTIONAL", "POIDS (KG) · FACULTATIF", "الوزن (كغ) · اختياري"),
        "x_ld_value" to t3("PARCEL VALUE (DA) · OPTIONAL", "VALEUR DU COLIS (DA) · FACULTATIF", "قيمة الطرد (دج) · اختياري"),
        "x_ld_propose" to t3("I PROPOSE", "JE PROPOSE", "أقترح"),
        "x_ld_bounds" to t3("Between %1\$s and %2\$s", "Entre %1\$s et %2\$s", "بين %1\$s و%2\$s"),
        "x_ld_advised" to t3("Advised price: %1\$s", "Prix conseillé : %1\$s", "السعر المقترح: %1\$s"),
        // --- Destinataire ---
        "x_f_name" to t3("RECIPIENT'S NAME", "NOM DU DESTINATAIRE", "اسم المستلم"),
        "x_f_phone" to t3("RECIPIENT'S PHONE", "TÉLÉPHONE DU DESTINATAIRE", "هاتف المستلم"),
        "x_contacts" to t3("My contacts", "Mes contacts", "جهات الاتصال"),
        // --- Contre-remboursement ---
        "x_cod_q" to t3(
            "Should the courier collect money from the recipient?",
            "Faut-il encaisser de l'argent chez le destinataire ?",
            "هل يجب تحصيل مبلغ من المستلم؟"
        ),
        "x_cod_amount" to t3("AMOUNT TO COLLECT", "MONTANT À ENCAISSER", "المبلغ المطلوب تحصيله"),
        "x_cod_help" to t3(
            "The courier takes this money from the recipient and hands it to you.",
            "Le livreur prend cet argent chez le destinataire et vous le remet.",
            "يأخذ الموصّل هذا المبلغ من المستلم ويسلّمه لك."
        ),
        // --- Garde-fous ---
        "x_need_name" to t3("Add the recipient's name", "Ajoutez le nom du destinataire", "أضف اسم المستلم"),
        "x_need_phone" to t3("Add their phone number", "Ajoutez son téléphone", "أضف رقم هاتفه"),
        // --- Resume / prix ---
        "x_sum_price" to t3("FARE", "PRIX DE LA COURSE", "سعر التوصيل"),
        "x_sum_price_fixed" to t3(
            "Fixed price · ≈ %1\$s km",
            "Prix fixe · ≈ %1\$s km",
            "سعر ثابت · ≈ %1\$s كم"
        ),
        "x_your_price" to t3("YOUR PRICE", "VOTRE PRIX", "سعرك"),
        "x_price_sugg" to t3(
            "Suggested price %1\$s",
            "Prix conseillé %1\$s",
            "السعر المقترح %1\$s"
        ),
        "x_how_priced" to t3(
            "How is the price calculated?",
            "Comment est calculé le prix ?",
            "كيف يُحسب السعر؟"
        ),
        "x_pay_q" to t3("WHO PAYS THE FARE?", "QUI PAIE LA COURSE ?", "من يدفع ثمن التوصيل؟"),
        "x_pay_adv" to t3("In advance", "D'avance", "مقدماً"),
        "x_pay_del" to t3("On delivery", "À la livraison", "عند التسليم"),
        "x_pay_adv_line" to t3(
            "You pay the courier %1\$s when they pick up the parcel.",
            "Vous payez %1\$s au livreur quand il prend le colis.",
            "تدفع %1\$s للموصّل عندما يأخذ الطرد."
        ),
        "x_pay_adv_s" to t3(
            "The price is the one shown here, nothing more.",
            "Le prix est celui affiché ici, rien de plus.",
            "السعر هو المعروض هنا، دون أي زيادة."
        ),
        "x_pay_del_line" to t3(
            "%1\$s will pay the courier %2\$s on delivery, plus %3\$s of the amount to collect.",
            "%1\$s paiera %2\$s au livreur à la remise, plus %3\$s du montant à encaisser.",
            "يدفع %1\$s %2\$s للموصّل عند التسليم، إضافةً إلى %3\$s من المبلغ المطلوب تحصيله."
        ),
        "x_pay_del_line_nocod" to t3(
            "%1\$s will pay the courier %2\$s on delivery.",
            "%1\$s paiera %2\$s au livreur à la remise.",
            "يدفع %1\$s %2\$s للموصّل عند التسليم."
        ),
        "x_pay_del_s" to t3(
            "If the recipient refuses to pay, the parcel comes back to you and the fare stays with you.",
            "Si le destinataire refuse de payer, le colis revient chez vous et la course reste à votre charge.",
            "إذا رفض المستلم الدفع يعود الطرد إليك وتبقى كلفة التوصيل عليك."
        ),
        "x_cod_band" to t3(
            "The courier collects %1\$s from %2\$s and hands it to you.",
            "Le livreur encaisse %1\$s chez %2\$s et vous les remet.",
            "يحصّل الموصّل %1\$s من %2\$s ويسلّمها لك."
        ),
        // --- Quand + rapidite ---
        "x_when" to t3("WHEN?", "QUAND ?", "متى؟"),
        "x_when_now" to t3("As soon as possible", "Dès que possible", "في أقرب وقت"),
        "x_when_plan" to t3("Schedule…", "Planifier…", "جدولة…"),
        "x_when_hint" to t3(
            "For a precise date: “Schedule”.",
            "Pour une date précise : « Planifier ».",
            "لموعد محدد: «جدولة»."
        ),
        // --- Planification ---
        "x_plan_title" to t3("Schedule a delivery", "Planifier une livraison", "جدولة توصيل"),
        "x_plan_sub" to t3(
            "A precise date, between 1 hour and 7 days ahead.",
            "Une date précise, entre 1 h et 7 jours à l'avance.",
            "موعد محدد، بين ساعة و7 أيام مسبقاً."
        ),
        "x_plan_day" to t3("DAY", "JOUR", "اليوم"),
        "x_plan_hour" to t3("PICKUP TIME", "HEURE DE RETRAIT", "ساعة الاستلام"),
        "x_plan_lead" to t3(
            "We look for a courier 45 min before the chosen time.",
            "Nous cherchons un livreur 45 min avant l'heure choisie.",
            "نبحث عن موصّل قبل 45 دقيقة من الموعد المختار."
        ),
        "x_plan_note" to t3(
            "We look for a courier 45 min before, around %1\$s.",
            "Nous cherchons un livreur 45 min avant, vers %1\$s.",
            "نبحث عن موصّل قبل 45 دقيقة، حوالي %1\$s."
        ),
        "x_plan_ok" to t3("Confirm · %1\$s at %2\$s", "Valider · %1\$s à %2\$s", "تأكيد · %1\$s %2\$s"),
        "x_btn_plan" to t3("Schedule", "Planifier", "جدولة"),
        // --- Rapidite ---
        "x_speed" to t3("Speed", "Rapidité", "السرعة"),
        "x_speed_normal" to t3("Normal", "Normale", "عادية"),
        "x_cancel_rule" to t3(
            "Free to cancel until %1\$s min after a courier accepts, then %2\$s. Not possible once the parcel is picked up.",
            "Annulation gratuite jusqu'à %1\$s min après qu'un livreur accepte, puis %2\$s. Impossible une fois le colis récupéré.",
            "الإلغاء مجاني حتى %1\$s دقائق بعد قبول الموصّل، ثم %2\$s. غير ممكن بعد استلام الطرد."
        ),
        "x_cancel_plan" to t3(
            "Free to cancel until we start looking (around %1\$s). After that: free until %2\$s min after a courier accepts, then %3\$s; not possible once picked up.",
            "Annulation gratuite tant que la recherche n'a pas commencé (vers %1\$s). Ensuite : gratuite jusqu'à %2\$s min après qu'un livreur accepte, puis %3\$s ; impossible une fois le colis récupéré.",
            "الإلغاء مجاني ما دمنا لم نبدأ البحث، حوالي %1\$s. بعدها: مجاني حتى %2\$s دقائق بعد قبول الموصّل، ثم %3\$s؛ وغير ممكن بعد استلام الطرد."
        ),
        "x_cancel_ld" to t3("Free to cancel until pickup.", "Annulation gratuite jusqu'au retrait.", "الإلغاء مجاني حتى الاستلام."),
        "x_cancel_short" to t3(
            "Free cancellation for %1\$s min",
            "Annulation gratuite %1\$s min",
            "إلغاء مجاني %1\$s د"
        ),
        "x_cancel_short_plan" to t3(
            "Free cancellation until the search starts",
            "Annulation gratuite jusqu'à la recherche",
            "إلغاء مجاني حتى بدء البحث"
        ),
        "x_details" to t3("Details", "Détails", "التفاصيل"),
        "x_when_short" to t3("When", "Quand", "متى"),
        "x_when_title" to t3("When and speed", "Quand et rapidité", "الموعد والسرعة"),
        "x_rules_title" to t3("Payment and cancellation", "Paiement et annulation", "الدفع والإلغاء"),
        "x_price_detail" to t3("Price details", "Détail du prix", "تفاصيل السعر"),
        "x_ok" to t3("OK", "OK", "حسناً"),
        "x_pay_adv_line_cod" to t3(
            "You pay the courier %1\$s at pickup; they collect %2\$s from %3\$s for you.",
            "Vous payez %1\$s au livreur au retrait ; il encaisse %2\$s chez %3\$s pour vous.",
            "تدفع %1\$s للموصّل عند الاستلام؛ ويحصّل %2\$s من %3\$s لك."
        ),
        "x_ld_pay_line_cod" to t3(
            "Fare %1\$s — paid by you, in cash to the courier; they collect %2\$s from %3\$s for you.",
            "Course %1\$s — payée par vous, en espèces au livreur ; il encaisse %2\$s chez %3\$s pour vous.",
            "التوصيل %1\$s — تدفعه أنت نقداً للموصّل؛ ويحصّل %2\$s من %3\$s لك."
        ),
        "x_send" to t3("Send", "Envoyer", "إرسال"),
        "x_after_send" to t3(
            "You will follow your parcel in the Track tab.",
            "Vous suivrez votre colis dans l'onglet Suivi.",
            "ستتابع طردك في تبويب «تتبّع»."
        ),
        // --- Confirmation ---
        "x_sent_title" to t3("Shipment registered", "Envoi enregistré", "تم تسجيل الإرسال"),
        "x_sent_sub" to t3("We are finding a courier near you.", "On cherche un livreur près de chez vous.", "نبحث عن موصّل قريب منك."),
        // --- Send error ---
        "x_err_title" to t3("This shipment did not go out", "Cet envoi n'est pas parti", "لم يُرسَل هذا الطلب"),
        "x_err_keep" to t3("Your information is kept.", "Vos informations sont gardées.", "تم الاحتفاظ بمعلوماتك."),
        "x_err_fix" to t3("Change the destination", "Modifier la destination", "تعديل الوجهة"),
        "x_ld_pay_line" to t3(
            "Fare %1\$s — paid by you, in cash to the courier",
            "Course %1\$s — payée par vous, en espèces au livreur",
            "التوصيل %1\$s — تدفعه أنت نقداً للموصّل"
        ),
        // --- Long-distance contract reminder ---
        "x_ld_rap_t" to t3("Reminder before sending", "Rappel avant d'envoyer", "تذكير قبل الإرسال"),
        "x_ld_rap_hint" to t3("Tick to send", "Cochez pour envoyer", "ضع علامة للإرسال"),
        "x_ld_rap_ok" to t3("I have read and accept", "J'ai lu et j'accepte", "قرأتُ وأوافق"),
        "x_ld_rap_read" to t3("Read the full contract", "Lire le contrat complet", "قراءة العقد كاملاً"),
        "x_ld_rap_link" to t3("ℹ️ Contract reminder", "ℹ️ Rappel du contrat", "ℹ️ تذكير بالعقد"),
        "x_ld_rap_loading" to t3("Loading the reminder…", "Chargement du rappel…", "جارٍ تحميل التذكير…"),
        // --- Tab Track: active / finished segmentation, filters, search ---
        "x_tr_live" to t3("In progress", "En cours", "الجارية"),
        "x_tr_done" to t3("Finished", "Terminés", "المنتهية"),
        "x_tr_empty" to t3("No shipment in progress", "Aucun envoi en cours", "لا يوجد إرسال جارٍ"),
        "x_tr_empty_s" to t3(
            "As soon as you send a parcel, you follow it here.",
            "Dès que vous envoyez un colis, vous le suivez ici.",
            "فور إرسالك طرداً تتابعه هنا."
        ),
        "x_send_first" to t3("Send a parcel", "Envoyer un colis", "إرسال طرد"),
        "x_chip_pending" to t3("searching", "recherche", "بحث"),
        "x_chip_assigned" to t3("courier found", "livreur trouvé", "تم إيجاد موصّل"),
        "x_chip_transit" to t3("on the way", "en route", "في الطريق"),
        "x_hs_ph" to t3("Name or place…", "Nom ou lieu…", "اسم أو مكان…"),
        "x_hf_all" to t3("All", "Tous", "الكل"),
        "x_hf_ok" to t3("Delivered", "Livrés", "المُسلَّمة"),
        "x_hf_no" to t3("Cancelled", "Annulés", "الملغاة"),
        // --- History lines (dynamic) ---
        "x_h_pend" to t3("We are finding a courier", "On cherche un livreur", "نبحث عن موصّل"),
        "x_h_pend_s" to t3(
            "Waiting for %1\$s min · couriers near you have been notified.",
            "En attente depuis %1\$s min · les livreurs près de vous sont prévenus.",
            "في الانتظار منذ %1\$s د · تم إشعار الموصّلين القريبين منك."
        ),
        "x_h_pend_s0" to t3(
            "Just now · couriers near you have been notified.",
            "À l'instant · les livreurs près de vous sont prévenus.",
            "الآن · تم إشعار الموصّلين القريبين منك."
        ),
        "x_h_pend_offers" to t3(
            "Your price: %1\$s · a courier can accept it or offer more.",
            "Votre prix : %1\$s · un livreur peut l'accepter ou proposer plus.",
            "سعرك: %1\$s · يمكن لموصّل قبوله أو اقتراح أكثر."
        ),
        "x_h_assg" to t3(
            "%1\$s is coming to you",
            "%1\$s arrive chez vous",
            "%1\$s في طريقه إليك"
        ),
        "x_h_assg_s" to t3(
            "≈ %1\$s min · picking up the parcel at %2\$s",
            "≈ %1\$s min · il récupère le colis à %2\$s",
            "≈ %1\$s د · يستلم الطرد من %2\$s"
        ),
        "x_h_assg_s0" to t3(
            "Picking up the parcel at %1\$s",
            "Il récupère le colis à %1\$s",
            "يستلم الطرد من %1\$s"
        ),
        "x_h_trans" to t3(
            "On the way to %1\$s",
            "En route vers %1\$s",
            "في الطريق إلى %1\$s"
        ),
        "x_h_trans_s" to t3(
            "Arrival around %1\$s (≈ %2\$s min)",
            "Arrivée vers %1\$s (≈ %2\$s min)",
            "الوصول حوالي %1\$s (≈ %2\$s د)"
        ),
        "x_h_deliv" to t3(
            "Delivered to %1\$s",
            "Livré à %1\$s",
            "تم التسليم إلى %1\$s"
        ),
        "x_h_deliv_s" to t3(
            "In %1\$s min · on time",
            "En %1\$s min · à l'heure",
            "خلال %1\$s د · في الوقت"
        ),
        "x_h_deliv_late" to t3(
            "In %1\$s min · %2\$s min late",
            "En %1\$s min · en retard de %2\$s min",
            "خلال %1\$s د · متأخر %2\$s د"
        ),
        "x_h_cancel" to t3("Shipment cancelled", "Envoi annulé", "أُلغي الإرسال"),
        "x_h_plan" to t3(
            "Scheduled for %1\$s",
            "Planifiée pour %1\$s",
            "مُجدولة: %1\$s"
        ),
        "x_h_plan_s" to t3(
            "We look for a courier 45 min before, around %1\$s. You are told as soon as we start.",
            "Nous cherchons un livreur 45 min avant, vers %1\$s. Vous êtes prévenu dès qu'on commence.",
            "نبحث عن موصّل قبل 45 دقيقة، حوالي %1\$s. نُبلغك فور بدء البحث."
        ),
        "x_h_late" to t3(
            "No courier for now — we keep looking",
            "Aucun livreur pour l'instant — nous continuons",
            "لا يوجد موصّل حالياً — نواصل البحث"
        ),
        "x_h_late_s" to t3(
            "Your shipment is planned for %1\$s: we keep looking.",
            "Votre envoi est prévu à %1\$s : nous continuons de chercher.",
            "إرسالك مقرّر الساعة %1\$s: نواصل البحث."
        ),
        "x_h_withdrawn" to t3(
            "The courier gave the job back: we are finding another courier.",
            "Le livreur s'est désisté : nous cherchons un autre livreur.",
            "تخلّى الموصّل عن الطلب: نبحث عن موصّل آخر."
        ),
        "x_hero_plan" to t3(
            "🕒 SCHEDULED · PICKUP AT %1\$s",
            "🕒 PLANIFIÉE · RETRAIT À %1\$s",
            "🕒 مُجدولة · الاستلام %1\$s"
        ),
        // Journey steps
        "x_st1" to t3("Finding a courier", "On cherche un livreur", "نبحث عن موصّل"),
        "x_st2" to t3("%1\$s is coming to you", "%1\$s arrive chez vous", "%1\$s في طريقه إليك"),
        "x_st3" to t3("On the way to %1\$s", "En route vers %1\$s", "في الطريق إلى %1\$s"),
        "x_st4" to t3("Delivered", "Livré", "تم التسليم"),
        "x_st1_plan" to t3(
            "Scheduled · %1\$s",
            "Planifiée · %1\$s",
            "مُجدولة · %1\$s"
        ),
        // --- Return in progress ---
        "x_ret_h" to t3("Parcel coming back", "Colis en retour", "الطرد في طريق العودة"),
        "x_ret_s" to t3(
            "%1\$s refuses to pay the fare. The courier is bringing your parcel back.",
            "%1\$s refuse de payer la course. Le livreur ramène votre colis.",
            "يرفض %1\$s دفع ثمن التوصيل. يعيد الموصّل طردك إليك."
        ),
        "x_ret_done" to t3("Parcel returned", "Colis rendu", "تم إرجاع الطرد"),
        "x_ret_pay" to t3(
            "Pay the courier %1\$s when they hand your parcel back.",
            "Payez %1\$s au livreur quand il vous rend le colis.",
            "ادفع %1\$s للموصّل عندما يُعيد لك الطرد."
        ),
        "x_ret_cod" to t3(
            "The amount to collect (%1\$s) was not collected.",
            "Le montant à encaisser (%1\$s) n'est pas encaissé.",
            "المبلغ المطلوب تحصيله (%1\$s) لم يُحصَّل."
        ),
        "x_ret_pill_due" to t3(
            "Returned — fare to pay",
            "Retourné — course à payer",
            "مُرتجع — التوصيل غير مدفوع"
        ),
        "x_ret_pill_paid" to t3(
            "Returned — fare paid",
            "Retourné — course réglée",
            "مُرتجع — دُفع ثمن التوصيل"
        ),
        // --- Statut job / actions ---
        "x_cx_by_me" to t3("Cancelled by you", "Annulé par vous", "ألغيتَه أنت"),
        "x_cx_by_support" to t3("Deleted by NORTEX support", "Supprimé par le support NORTEX", "حذفه دعم NORTEX"),
        "x_c_wait" to t3("No courier yet", "Pas encore de livreur", "لا يوجد موصّل بعد"),
        "x_c_wait_s" to t3(
            "As soon as one accepts, their name and phone appear here.",
            "Dès qu'il accepte, son nom et son téléphone apparaissent ici.",
            "فور قبوله يظهر اسمه ورقم هاتفه هنا."
        ),
        "x_c_new" to t3("new", "nouveau", "جديد"),
        "x_c_call" to t3("Call", "Appeler", "اتصال"),
        "x_c_msg" to t3("Message", "Message", "رسالة"),
        "x_c_pos_soon" to t3(
            "The courier's position will be available soon",
            "Position du livreur bientôt disponible",
            "موقع الموصّل سيتوفر قريباً"
        ),
        // --- Resume minimal sous les boutons ---
        "x_r_from" to t3("FROM", "DE", "من"),
        "x_r_to" to t3("TO", "À", "إلى"),
        "x_p_price" to t3(
            "Fare %1\$s — pay the courier in cash",
            "Course %1\$s — à payer en espèces au livreur",
            "التوصيل %1\$s — يُدفع نقداً للموصّل"
        ),
        "x_p_adv" to t3(
            "You pay the courier %1\$s when they pick up the parcel",
            "Vous payez %1\$s au livreur quand il prend le colis",
            "تدفع %1\$s للموصّل عندما يأخذ الطرد"
        ),
        "x_p_adv_done" to t3(
            "Fare: %1\$s, paid at pickup",
            "Course : %1\$s, payée au retrait",
            "التوصيل: %1\$s، دُفع عند الاستلام"
        ),
        "x_p_del" to t3(
            "%1\$s will pay the courier %2\$s on delivery, plus %3\$s of the amount to collect",
            "%1\$s paiera %2\$s au livreur à la remise, plus %3\$s du montant à encaisser",
            "يدفع %1\$s %2\$s للموصّل عند التسليم، إضافةً إلى %3\$s من المبلغ المطلوب تحصيله"
        ),
        "x_p_del_nocod" to t3(
            "%1\$s will pay the courier %2\$s on delivery",
            "%1\$s paiera %2\$s au livreur à la remise",
            "يدفع %1\$s %2\$s للموصّل عند التسليم"
        ),
        "x_p_ld" to t3(
            "Fare %1\$s — paid by you, in cash to the courier",
            "Course %1\$s — payée par vous, en espèces au livreur",
            "التوصيل %1\$s — تدفعه أنت نقداً للموصّل"
        ),
        "x_p_cod" to t3(
            "To collect from %1\$s: %2\$s",
            "À encaisser chez %1\$s : %2\$s",
            "يُحصَّل من %1\$s: %2\$s"
        ),
        "x_p_cod_s" to t3(
            "the courier hands it to you",
            "le livreur vous les remet",
            "يسلّمها لك الموصّل"
        ),
        // --- Ligne annulation ---
        "x_cx_pend" to t3(
            "Free to cancel until a courier accepts",
            "Annulation gratuite tant qu'aucun livreur n'a accepté",
            "الإلغاء مجاني ما دام لم يقبل أي موصّل"
        ),
        "x_cx_plan" to t3(
            "Free to cancel until we start looking",
            "Annulation gratuite tant que la recherche n'a pas commencé",
            "الإلغاء مجاني ما دمنا لم نبدأ البحث"
        ),
        "x_cx_assg" to t3(
            "Free to cancel for %1\$s min %2\$s s more · then %3\$s",
            "Annulation gratuite encore %1\$s min %2\$s s · puis %3\$s",
            "الإلغاء مجاني لمدة %1\$s د %2\$s ث أخرى · ثم %3\$s"
        ),
        "x_cx_late" to t3(
            "The free period is over: cancelling now costs %1\$s, paid to the courier.",
            "Le délai gratuit est passé : annuler coûte %1\$s, versés au livreur.",
            "انتهت مدة الإلغاء المجاني: الإلغاء الآن يكلّف %1\$s تُدفع للموصّل."
        ),
        "x_cx_free" to t3("Free to cancel for now.", "Annulation encore gratuite.", "الإلغاء ما زال مجانياً."),
        "x_cx_trans" to t3(
            "Parcel picked up: cancelling is no longer possible.",
            "Colis récupéré : l'annulation n'est plus possible.",
            "تم استلام الطرد: لم يعد الإلغاء ممكناً."
        ),
        // --- Resume pour confirmation ---
        "x_cx_ld" to t3("Free to cancel until pickup", "Annulation gratuite jusqu'au retrait", "الإلغاء مجاني حتى الاستلام"),
        "x_cx_unknown" to t3("Conditions: see Account.", "Conditions : voir Compte.", "الشروط: انظر حسابي."),
        // --- Annulation ---
        "x_cx_btn" to t3("Cancel the shipment", "Annuler l'envoi", "إلغاء الإرسال"),
        "x_cxl_title" to t3("Cancel this shipment?", "Annuler cet envoi ?", "إلغاء هذا الإرسال؟"),
        "x_cxl_keep" to t3("Keep the shipment", "Garder l'envoi", "الاحتفاظ بالإرسال"),
        "x_cxl_do" to t3("Yes, cancel", "Oui, annuler", "نعم، إلغاء"),
        // --- Fin de course ---
        "x_d_rate" to t3(
            "Rate %1\$s",
            "Notez %1\$s",
            "قيّم %1\$s"
        ),
        "x_d_thanks" to t3(
            "Thank you for your rating.",
            "Merci pour votre note.",
            "شكراً على تقييمك."
        ),
        "x_d_comment" to t3(
            "A comment (optional)",
            "Un commentaire (facultatif)",
            "تعليق (اختياري)"
        ),
        "x_d_rate_send" to t3(
            "Send my rating",
            "Envoyer ma note",
            "إرسال تقييمي"
        ),
        "x_d_again" to t3(
            "Send again",
            "Recommander",
            "إعادة الإرسال"
        ),
        // --- Libelles groupes/contextes ---
        "x_pill_ok" to t3("Delivered", "Livré", "تم التسليم"),
        "x_pill_no" to t3("Cancelled", "Annulé", "ملغى"),
        "x_pill_ret" to t3("Returned", "Retour", "مُرجَع"),
        // --- Service selection ---
        "x_svc_parcel" to t3("Parcel", "Colis", "طرد"),
        "x_svc_transport" to t3("Transport", "Transport", "نقل أشخاص"),
        // --- Person transport (scooter / car) ---
        "x_tp_title" to t3("How many passengers?", "Combien de passagers ?", "كم عدد الركاب؟"),
        "x_tp_nb" to t3("PASSENGERS", "PASSAGERS", "الركاب"),
        "x_tp_veh" to t3("VEHICLE", "VÉHICULE", "المركبة"),
        "x_tp_car_only" to t3(
            "Car (2 or more)",
            "Voiture (2 passagers et plus)",
            "سيارة (2 ركاب أو أكثر)"
        ),
        "x_tp_label" to t3("Person transport", "Transport de personnes", "نقل أشخاص"),
        "x_tp_label_s" to t3("scooter or car", "scooter ou voiture", "سكوتر أو سيارة"),
        "x_tp_fare_title" to t3("Ride fare", "Tarif de la course", "تعريفة الرحلة"),
        "x_tp_fare_meta" to t3(
            "New transport · step 3 of 3",
            "Nouveau transport · étape 3 sur 3",
            "نقل جديد · الخطوة 3 من 3"
        ),
        "x_tp_fare_label" to t3("RIDE FARE", "TARIF DE LA COURSE", "تعريفة الرحلة"),
        "x_tp_fare_hint" to t3(
            "Fare calculated by Colibra · The passenger pays on arrival.",
            "Tarif calculé par Colibra · Le passager règle à l'arrivée.",
            "السعر محسوب بواسطة Colibra · يدفع الراكب عند الوصول."
        ),
        "x_need_fare" to t3(
            "GPS required to calculate the fare",
            "GPS requis pour calculer le tarif",
            "مطلوب GPS لحساب التعريفة"
        ),
        // --- Codes de securite ---
        "x_k_pickup" to t3("PICKUP CODE", "CODE DE RETRAIT", "رمز الاستلام"),
        "x_for_pickup" to t3(
            "Give it to the courier when they take the parcel.",
            "À donner au livreur quand il prend le colis.",
            "أعطه للموصّل عندما يأخذ الطرد."
        ),
        "x_k_deliv" to t3("DELIVERY CODE", "CODE DE LIVRAISON", "رمز التسليم"),
        "x_k_deliv_wait" to t3(
            "To send to the recipient once the parcel is picked up.",
            "À envoyer au destinataire dès que le colis est pris.",
            "أرسله إلى المستلم فور استلام الطرد."
        ),
        "x_for_deliv" to t3(
            "Send it to the recipient. Never give it to the courier yourself.",
            "À envoyer au destinataire. Ne le donnez jamais vous-même au livreur.",
            "أرسله إلى المستلم. لا تعطه للموصّل بنفسك أبداً."
        ),
        "x_codes_share" to t3("Share with the recipient", "Partager au destinataire", "مشاركة مع المستلم"),
        "x_codes_done" to t3("Parcel picked up", "Colis récupéré", "تم استلام الطرد"),
        // --- Food ordering ---
        "x_fd_title" to t3("Order food", "Commander à manger", "اطلب الطعام"),
        "x_fd_sub" to t3(
            "Delivered by Colibra · pay on delivery",
            "Livré par Colibra · paiement à la livraison",
            "يوصّلها Colibra · الدفع عند الاستلام"
        ),
        "x_fd_banner" to t3("Your order", "Votre commande", "طلبك"),
        "x_fd_follow" to t3("Follow", "Suivre", "متابعة"),
        // Food checkout
        "x_ck_title" to t3("Your order", "Commande", "الطلب"),
        "x_ck_deliver" to t3("DELIVER TO", "LIVRER À", "التوصيل إلى"),
        "x_ck_here" to t3("My location · %1\$s", "Ma position · %1\$s", "موقعي · %1\$s"),
        "x_ck_detail" to t3(
            "Details for the courier (building, floor)",
            "Précisions pour le livreur (bât., étage)",
            "تفاصيل للموصّل (العمارة، الطابق)"
        ),
        "x_ck_fee" to t3("Delivery · %1\$s km", "Livraison · %1\$s km", "التوصيل · %1\$s كم"),
        "x_ck_total" to t3("Total", "Total", "المجموع"),
        "x_ck_btn" to t3("Order · %1\$s", "Commander · %1\$s", "اطلب · %1\$s"),
        "x_ck_cod" to t3("Cash payment on delivery.", "Paiement en espèces à la livraison.", "الدفع نقداً عند الاستلام."),
        "x_ck_err_btn" to t3("Choose another restaurant", "Choisir un autre restaurant", "اختر مطعماً آخر"),
        // Food tracking
        "x_ft_title" to t3("Order #%1\$s", "Commande n° %1\$s", "الطلب رقم %1\$s"),
        "x_ft_s1" to t3("Waiting for the restaurant", "En attente du restaurant", "في انتظار المطعم"),
        "x_ft_s2" to t3("In the kitchen", "En cuisine", "في المطبخ"),
        "x_ft_s3" to t3("Ready — a courier is coming", "Prête — un livreur arrive", "جاهزة — موصّل في الطريق"),
        "x_ft_s4" to t3("On the way to you", "En route vers vous", "في الطريق إليك"),
        "x_ft_s5" to t3("Delivered", "Livrée", "تم التسليم"),
        "x_ft_rejected" to t3(
            "The restaurant declined your order.",
            "Le restaurant a refusé votre commande.",
            "رفض المطعم طلبك."
        ),
        "x_ft_cancelled" to t3("Order cancelled.", "Commande annulée.", "أُلغي الطلب."),
        "x_ft_rejected_short" to t3("Declined by the restaurant", "Refusée par le restaurant", "رفضها المطعم"),
        "x_ft_cancelled_short" to t3("Cancelled", "Annulée", "ملغاة"),
        "x_ft_call" to t3("Call the restaurant", "Appeler le restaurant", "اتصل بالمطعم"),
        "x_ft_total" to t3(
            "Total %1\$s (delivery %2\$s)",
            "Total %1\$s (livraison %2\$s)",
            "المجموع %1\$s (التوصيل %2\$s)"
        ),
        "x_ft_cancel" to t3(
            "You can cancel until the restaurant accepts.",
            "Annulation possible tant que le restaurant n'a pas accepté.",
            "الإلغاء ممكن ما دام المطعم لم يقبل الطلب."
        ),
        "x_ft_cancel_btn" to t3("Cancel the order", "Annuler la commande", "إلغاء الطلب"),
        // --- Onglet Account ---
        "x_ac_title" to t3("My account", "Mon compte", "حسابي"),
        "x_ac_verified" to t3("Verified account", "Compte vérifié", "حساب موثّق"),
        "x_ac_badge" to t3("Get the verified badge", "Obtenir le badge vérifié", "احصل على شارة التوثيق"),
        "x_ac_badge_msg" to t3(
            "Hello NORTEX, I would like the verified badge. Name: %1\$s. Phone: %2\$s. I am attaching a photo of my ID card.",
            "Bonjour NORTEX, je voudrais le badge vérifié. Nom : %1\$s. Téléphone : %2\$s. Je joins une photo de ma pièce d'identité.",
            "مرحباً NORTEX، أرغب في شارة التوثيق. الاسم: %1\$s. الهاتف: %2\$s. أرفق صورة لبطاقة هويتي."
        ),
        "x_ac_hist" to t3("My shipments and orders", "Mes envois et commandes", "إرسالاتي وطلباتي"),
        "x_ac_hist_s" to t3(
            "%1\$s shipments · %2\$s meals",
            "%1\$s envois · %2\$s repas",
            "%1\$s إرسال · %2\$s وجبة"
        ),
        "x_ac_lang" to t3("Language", "Langue", "اللغة"),
        "x_ac_notif" to t3("Notifications", "Notifications", "الإشعارات"),
        "x_ac_terms" to t3("Terms and cancellation", "Conditions et annulation", "الشروط والإلغاء"),
        "x_ac_help" to t3("NORTEX help", "Aide NORTEX", "مساعدة NORTEX"),
        "x_ac_priv" to t3("Privacy", "Confidentialité", "الخصوصية"),
        "x_ac_courier" to t3("Become a courier", "Devenir livreur", "أصبح موصّلاً"),
        "x_ac_courier_s" to t3("Use another number", "Utilisez un autre numéro", "استعمل رقماً آخر"),
        "x_ac_mode_liv" to t3("Courier mode", "Mode livreur", "وضع الموصّل"),
        "x_ac_mode_s" to t3("Test account: you can switch role", "Compte de test : vous pouvez changer de rôle", "حساب تجريبي: يمكنك تغيير الدور"),
        "x_test_pill" to t3("TEST", "TEST", "تجريبي"),
        "x_help_msg" to t3(
            "Hello NORTEX, I need help with Colibra. Name: %1\$s. Phone: %2\$s.",
            "Bonjour NORTEX, j'ai besoin d'aide pour Colibra. Nom : %1\$s. Téléphone : %2\$s.",
            "مرحباً NORTEX، أحتاج مساعدة في Colibra. الاسم: %1\$s. الهاتف: %2\$s."
        ),
        "x_become_t" to t3("Become a courier", "Devenir livreur", "أصبح موصّلاً"),
        "x_become_b" to t3(
            "To become a courier, use another number or call NORTEX (0500 00 00 00).",
            "Pour devenir livreur, utilisez un autre numéro ou appelez NORTEX (0500 00 00 00).",
            "لتصبح موصّلاً، استعمل رقماً آخر أو اتصل بـ NORTEX (0500 00 00 00)."
        ),
        "x_become_call" to t3("Call NORTEX", "Appeler NORTEX", "اتصال بـ NORTEX"),
        "x_become_wa" to t3("Write on WhatsApp", "Écrire sur WhatsApp", "راسل عبر واتساب"),
        "x_become_msg" to t3(
            "Hello NORTEX, I would like to become a Colibra courier with another number.",
            "Bonjour NORTEX, je voudrais devenir livreur Colibra avec un autre numéro.",
            "مرحباً NORTEX، أرغب في أن أصبح موصّلاً في Colibra برقم آخر."
        ),
        // --- Privacy ---
        "x_priv_phone" to t3("Hide my number from the courier", "Cacher mon numéro au livreur", "إخفاء رقمي عن الموصّل"),
        "x_priv_name" to t3("Hide my name from the courier", "Cacher mon nom au livreur", "إخفاء اسمي عن الموصّل"),
        "x_priv_wipe" to t3("Erase this phone's history", "Effacer l'historique de ce téléphone", "مسح سجل هذا الهاتف"),
        "x_priv_settings" to t3(
            "Phone settings (location, camera, notifications)",
            "Réglages du téléphone (position, caméra, notifications)",
            "إعدادات الهاتف (الموقع، الكاميرا، الإشعارات)"
        ),
        "x_wipe_title" to t3("Erase this phone's history?", "Effacer l'historique de ce téléphone ?", "مسح سجل هذا الهاتف؟"),
        "x_wipe_msg" to t3(
            "Every shipment of this phone is removed from the list. Shipments in progress carry on.",
            "Tous les envois de ce téléphone disparaissent de la liste. Les envois en cours continuent.",
            "تُحذف كل إرسالات هذا الهاتف من القائمة. الإرسالات الجارية تستمر."
        ),
        // --- Notifications centre ---
        "x_nc_title" to t3("Notifications", "Notifications", "الإشعارات"),
        "x_nc_read" to t3("Mark all read", "Tout lu", "قراءة الكل"),
        "x_nc_clear" to t3("Clear all", "Tout effacer", "مسح الكل"),
        "x_nc_empty" to t3("No notifications yet", "Aucune notification pour l'instant", "لا توجد إشعارات بعد"),
        "x_nc_empty_s" to t3(
            "Alerts about your shipments will appear here.",
            "Les alertes sur vos envois apparaîtront ici.",
            "ستظهر هنا تنبيهات إرسالاتك."
        ),
        "x_nc_off" to t3(
            "Alerts are turned off in Account › Notifications.",
            "Les alertes sont coupées dans Compte › Notifications.",
            "التنبيهات متوقفة من حسابي › الإشعارات."
        ),
        "x_nc_close" to t3("Close", "Fermer", "إغلاق"),
        "x_nc_delete" to t3("Delete", "Supprimer", "حذف"),
        // --- Mise a jour ---
        "x_upd_title" to t3("Update available", "Mise à jour disponible", "تحديث متاح"),
        "x_upd_body" to t3("Version %1\$s is available.", "La version %1\$s est disponible.", "الإصدار %1\$s متاح."),
        "x_upd_now" to t3("Update now", "Mettre à jour", "تحديث الآن"),
        "x_upd_later" to t3("Later", "Plus tard", "لاحقاً"),
        "x_upd_dl" to t3("Downloading…", "Téléchargement…", "جارٍ التنزيل…"),
        "x_upd_dl2" to t3(
            "Downloading… %1\$d%% — you can leave the app, the installer opens when it is done.",
            "Téléchargement… %1\$d %% — vous pouvez quitter l'application, l'installation s'ouvrira à la fin.",
            "جارٍ التنزيل… %1\$d٪ — يمكنك مغادرة التطبيق، سيُفتح المثبّت عند الانتهاء."
        ),
        "x_upd_fail" to t3(
            "Download interrupted. Check the connection (Wi-Fi recommended) and try again.",
            "Téléchargement interrompu. Vérifiez la connexion (Wi-Fi conseillé) et réessayez.",
            "انقطع التنزيل. تحقق من الاتصال (يُنصح بالواي فاي) ثم أعد المحاولة."
        ),
    )

}
