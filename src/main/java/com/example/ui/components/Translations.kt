package com.example.ui.components

// Global Multi-Language translation support dictionary (English, French, Arabic)
object Translations {
    /**
     * Each key maps to a map of language code to text, and every entry should carry all three
     * codes "en", "fr" and "ar", because get() only ever asks for those three. Keys are matched
     * exactly and are case-sensitive. If the same key appears twice, mapOf keeps the later entry
     * without any warning, so a new key that repeats an existing one silently replaces the earlier
     * text. The later entries are built with t(), which makes the same kind of map as the inline
     * mapOf entries, so get() treats both styles the same. t() takes its arguments in the order
     * English, French, Arabic, so swapping two arguments puts a string under the wrong language
     * and nothing catches it. The whole table is built once, the first time the object is used,
     * and is never changed afterwards.
     */
    private val dict = mapOf(
        // Background-run permission prompt
        "bg_prompt_title" to mapOf("en" to "Never miss a job", "fr" to "Ne ratez aucune course", "ar" to "لا تفوّت أي طلب"),
        "bg_prompt_body" to mapOf("en" to "So the app can ring for a new job even when it's closed, allow it to run in the background. Your phone otherwise blocks alerts to save battery.", "fr" to "Pour que l'app sonne à chaque nouvelle course même fermée, autorisez-la à s'exécuter en arrière-plan. Sinon votre téléphone bloque les alertes pour économiser la batterie.", "ar" to "لكي يرِنّ التطبيق عند وصول طلب جديد حتى وهو مغلق، اسمح له بالعمل في الخلفية. وإلا فسيمنع هاتفك التنبيهات لتوفير البطارية."),
        "bg_prompt_enable" to mapOf("en" to "Allow background", "fr" to "Autoriser en arrière-plan", "ar" to "السماح في الخلفية"),
        "bg_prompt_autostart" to mapOf("en" to "Auto-start settings", "fr" to "Réglages démarrage auto", "ar" to "إعدادات التشغيل التلقائي"),
        "bg_prompt_later" to mapOf("en" to "Later", "fr" to "Plus tard", "ar" to "لاحقاً"),

        "sender_hub" to mapOf("en" to "Sender Hub", "fr" to "Pôle Expéditeur", "ar" to "مركز المرسل"),
        "courier_portal" to mapOf("en" to "Courier Portal", "fr" to "Portail Coursier", "ar" to "بوابة السائق"),
        "manager_desk" to mapOf("en" to "Manager Desk", "fr" to "Console Manager", "ar" to "مكتب المدير"),

        // Customer food delivery (ordering)
        "tab_restos" to mapOf("en" to "Food", "fr" to "Restos", "ar" to "مطاعم"),
        "restos_title" to mapOf("en" to "Restaurants", "fr" to "Restaurants", "ar" to "المطاعم"),
        "restos_open" to mapOf("en" to "Open", "fr" to "Ouvert", "ar" to "مفتوح"),
        "restos_empty" to mapOf("en" to "No restaurant available right now.", "fr" to "Aucun restaurant disponible pour le moment.", "ar" to "لا يوجد مطعم متاح حالياً."),
        "restos_error" to mapOf("en" to "Cannot reach the server.", "fr" to "Serveur injoignable.", "ar" to "تعذر الوصول إلى الخادم."),
        "restos_search" to mapOf("en" to "Search a restaurant", "fr" to "Rechercher un restaurant", "ar" to "ابحث عن مطعم"),
        "restos_filter_all" to mapOf("en" to "All", "fr" to "Tous", "ar" to "الكل"),
        "restos_filter_near" to mapOf("en" to "Near me", "fr" to "Près de moi", "ar" to "قربي"),
        "restos_no_match" to mapOf("en" to "No restaurant matches your search.", "fr" to "Aucun restaurant ne correspond à votre recherche.", "ar" to "لا يوجد مطعم يطابق بحثك."),
        "restos_locating" to mapOf("en" to "Locating…", "fr" to "Localisation…", "ar" to "جارٍ تحديد الموقع…"),
        "restos_gps_fail" to mapOf("en" to "Location unavailable.", "fr" to "Localisation indisponible.", "ar" to "تعذّر تحديد الموقع."),
        "cart_empty" to mapOf("en" to "Pick your dishes", "fr" to "Choisissez vos plats", "ar" to "اختر أطباقك"),
        "food_qty" to mapOf("en" to "Quantity", "fr" to "Quantité", "ar" to "الكمية"),
        "food_sups" to mapOf("en" to "Extras", "fr" to "Suppléments", "ar" to "إضافات"),
        "food_note" to mapOf("en" to "Note (optional)", "fr" to "Remarque (optionnel)", "ar" to "ملاحظة (اختياري)"),
        "food_add" to mapOf("en" to "Add", "fr" to "Ajouter", "ar" to "إضافة"),
        "cart_order" to mapOf("en" to "Order", "fr" to "Commander", "ar" to "اطلب"),
        "checkout_title" to mapOf("en" to "Your order", "fr" to "Votre commande", "ar" to "طلبك"),
        "checkout_name" to mapOf("en" to "Name", "fr" to "Nom", "ar" to "الاسم"),
        "checkout_phone" to mapOf("en" to "Phone", "fr" to "Téléphone", "ar" to "الهاتف"),
        "checkout_address" to mapOf("en" to "Delivery address", "fr" to "Adresse de livraison", "ar" to "عنوان التوصيل"),
        "checkout_zone" to mapOf("en" to "Your area", "fr" to "Votre quartier", "ar" to "منطقتك"),
        "resto_pos_title" to mapOf("en" to "My restaurant position", "fr" to "Position de mon restaurant", "ar" to "موقع مطعمي"),
        "resto_pos_hint" to mapOf("en" to "Stand inside your restaurant and save it: delivery fees are calculated from this point.", "fr" to "Placez-vous dans votre restaurant et enregistrez : les frais de livraison sont calculés depuis ce point.", "ar" to "قف داخل مطعمك واحفظ الموقع: تُحسب رسوم التوصيل انطلاقا من هنا."),
        "resto_pos_save" to mapOf("en" to "Save my position", "fr" to "Enregistrer ma position", "ar" to "حفظ موقعي"),
        "resto_pos_ok" to mapOf("en" to "Position saved", "fr" to "Position enregistrée", "ar" to "تم حفظ الموقع"),
        "resto_pos_gps_ko" to mapOf("en" to "GPS unavailable — try again outside or near a window", "fr" to "GPS indisponible — réessayez dehors ou près d'une fenêtre", "ar" to "GPS غير متوفر — أعد المحاولة بالخارج أو قرب نافذة"),
        "checkout_locate_first" to mapOf("en" to "Localise yourself to get the delivery fee", "fr" to "Localisez-vous pour obtenir les frais de livraison", "ar" to "حدد موقعك لمعرفة رسوم التوصيل"),
        "checkout_gps_fail" to mapOf("en" to "Location unavailable — turn on GPS and retry", "fr" to "Position introuvable — activez le GPS et réessayez", "ar" to "تعذر تحديد الموقع — فعّل GPS وأعد المحاولة"),
        "checkout_located" to mapOf("en" to "Position OK", "fr" to "Position enregistrée", "ar" to "تم تحديد الموقع"),
        "checkout_subtotal" to mapOf("en" to "Subtotal", "fr" to "Sous-total", "ar" to "المجموع الفرعي"),
        "checkout_fee" to mapOf("en" to "Delivery", "fr" to "Livraison", "ar" to "التوصيل"),
        "checkout_total" to mapOf("en" to "Total", "fr" to "Total", "ar" to "المجموع"),
        "checkout_cod" to mapOf("en" to "Cash on delivery.", "fr" to "Paiement à la livraison.", "ar" to "الدفع عند الاستلام."),
        "checkout_confirm" to mapOf("en" to "Confirm", "fr" to "Confirmer", "ar" to "تأكيد"),
        "checkout_back" to mapOf("en" to "Back", "fr" to "Retour", "ar" to "رجوع"),
        "order_title" to mapOf("en" to "Order", "fr" to "Commande", "ar" to "الطلب"),
        "order_courier" to mapOf("en" to "Courier", "fr" to "Livreur", "ar" to "السائق"),
        "order_cancel" to mapOf("en" to "Cancel my order", "fr" to "Annuler ma commande", "ar" to "إلغاء طلبي"),
        "order_rejected" to mapOf("en" to "The restaurant declined your order.", "fr" to "Le restaurant a refusé votre commande.", "ar" to "رفض المطعم طلبك."),
        "order_cancelled" to mapOf("en" to "Order cancelled.", "fr" to "Commande annulée.", "ar" to "تم إلغاء الطلب."),
        "food_step_new" to mapOf("en" to "Waiting for the restaurant", "fr" to "En attente du restaurant", "ar" to "في انتظار المطعم"),
        "food_step_accepted" to mapOf("en" to "In the kitchen", "fr" to "En cuisine", "ar" to "في المطبخ"),
        "food_step_ready" to mapOf("en" to "Ready — finding a courier", "fr" to "Prête — recherche livreur", "ar" to "جاهز — البحث عن سائق"),
        "food_step_dispatched" to mapOf("en" to "On the way", "fr" to "En route", "ar" to "في الطريق"),
        "food_step_delivered" to mapOf("en" to "Delivered", "fr" to "Livrée", "ar" to "تم التوصيل"),
        "food_my_orders" to mapOf("en" to "My food orders", "fr" to "Mes commandes repas", "ar" to "طلبات الطعام"),
        "food_status_rejected" to mapOf("en" to "Rejected", "fr" to "Refusée", "ar" to "مرفوض"),
        "food_status_cancelled" to mapOf("en" to "Cancelled", "fr" to "Annulée", "ar" to "ملغى"),
        "parcel_type_label" to mapOf("en" to "What are you sending?", "fr" to "Qu'envoyez-vous ?", "ar" to "ماذا ترسل؟"),
        "parcel_envelope" to mapOf("en" to "Envelope", "fr" to "Enveloppe", "ar" to "ظرف"),
        "parcel_pizza" to mapOf("en" to "Pizza", "fr" to "Pizza", "ar" to "بيتزا"),
        "parcel_big_pizza" to mapOf("en" to "Big pizza", "fr" to "Grande pizza", "ar" to "بيتزا كبيرة"),
        "parcel_food_box" to mapOf("en" to "Food box", "fr" to "Repas", "ar" to "علبة طعام"),
        "parcel_fragile" to mapOf("en" to "Handle with care", "fr" to "Fragile", "ar" to "قابل للكسر"),
        "parcel_big" to mapOf("en" to "Big size", "fr" to "Grand format", "ar" to "حجم كبير"),
        "parcel_heavy" to mapOf("en" to "Heavy", "fr" to "Lourd", "ar" to "ثقيل"),
        "handling_envelope" to mapOf("en" to "Documents — keep dry", "fr" to "Documents — garder au sec", "ar" to "مستندات — احفظها جافة"),
        "handling_pizza" to mapOf("en" to "Keep flat and warm", "fr" to "Garder à plat et au chaud", "ar" to "احفظها مسطحة ودافئة"),
        "handling_big_pizza" to mapOf("en" to "Large — keep flat, two hands", "fr" to "Grande — à plat, à deux mains", "ar" to "كبيرة — مسطحة، بكلتا اليدين"),
        "handling_food_box" to mapOf("en" to "Keep upright — food", "fr" to "Garder droit — repas", "ar" to "احفظها مستقيمة — طعام"),
        "handling_fragile" to mapOf("en" to "Fragile — handle with care", "fr" to "Fragile — manipuler avec soin", "ar" to "قابل للكسر — تعامل بحذر"),
        "handling_big" to mapOf("en" to "Bulky — check vehicle space", "fr" to "Encombrant — vérifier l'espace", "ar" to "ضخم — تحقق من مساحة المركبة"),
        "handling_heavy" to mapOf("en" to "Heavy — lift carefully", "fr" to "Lourd — soulever avec précaution", "ar" to "ثقيل — ارفعه بحذر"),

        // Courier self-registration
        "signup_title" to mapOf("en" to "Courier registration", "fr" to "Inscription coursier", "ar" to "تسجيل السائق"),
        "signup_step_phone" to mapOf("en" to "Your phone number", "fr" to "Votre numéro de téléphone", "ar" to "رقم هاتفك"),
        "signup_phone_hint" to mapOf("en" to "Senders and support will reach you on this number.", "fr" to "Les expéditeurs et le support vous joindront sur ce numéro.", "ar" to "سيتصل بك المرسلون والدعم على هذا الرقم."),
        "signup_step_id" to mapOf("en" to "Photograph your ID card", "fr" to "Photographiez votre pièce d'identité", "ar" to "صوّر بطاقة هويتك"),
        "signup_id_hint" to mapOf("en" to "Lay the card flat in good light. Your details are read on this phone and never uploaded.", "fr" to "Posez la carte à plat, bien éclairée. Vos données sont lues sur ce téléphone et jamais envoyées.", "ar" to "ضع البطاقة مسطحة في إضاءة جيدة. تُقرأ بياناتك على هذا الهاتف ولا تُرسل أبدًا."),
        "signup_step_review" to mapOf("en" to "Check your details", "fr" to "Vérifiez vos informations", "ar" to "تحقق من بياناتك"),
        "signup_review_hint" to mapOf("en" to "Read from your card. Correct anything that is wrong.", "fr" to "Lu sur votre carte. Corrigez ce qui est incorrect.", "ar" to "تمت القراءة من بطاقتك. صحّح أي خطأ."),
        "signup_details_hint" to mapOf("en" to "Tell us your name and how you deliver.", "fr" to "Indiquez votre nom et votre moyen de livraison.", "ar" to "أخبرنا باسمك وكيفية التوصيل."),
        "signup_full_name" to mapOf("en" to "Full name", "fr" to "Nom complet", "ar" to "الاسم الكامل"),
        "signup_id_number" to mapOf("en" to "ID number", "fr" to "Numéro d'identité", "ar" to "رقم الهوية"),
        "signup_dob" to mapOf("en" to "Date of birth", "fr" to "Date de naissance", "ar" to "تاريخ الميلاد"),
        "signup_vehicle" to mapOf("en" to "Vehicle", "fr" to "Véhicule", "ar" to "المركبة"),
        "signup_scanning" to mapOf("en" to "Reading your card…", "fr" to "Lecture de votre carte…", "ar" to "جارٍ قراءة بطاقتك…"),
        "signup_scan_failed" to mapOf("en" to "Could not read the card. Enter your details by hand.", "fr" to "Lecture impossible. Saisissez vos informations à la main.", "ar" to "تعذرت القراءة. أدخل بياناتك يدويًا."),
        "signup_continue" to mapOf("en" to "Continue", "fr" to "Continuer", "ar" to "متابعة"),
        "signup_finish" to mapOf("en" to "Finish registration", "fr" to "Terminer l'inscription", "ar" to "إنهاء التسجيل"),
        "signup_phone_invalid" to mapOf("en" to "Enter a valid phone number.", "fr" to "Saisissez un numéro valide.", "ar" to "أدخل رقم هاتف صالح."),
        "signup_name_required" to mapOf("en" to "Your name is required.", "fr" to "Votre nom est requis.", "ar" to "الاسم مطلوب."),
        // ID verification (camera capture)
        "id_check_title" to mapOf("en" to "Verify your identity", "fr" to "Vérifiez votre identité", "ar" to "تحقق من هويتك"),
        "id_check_subtitle" to mapOf("en" to "Before your first delivery, take a photo of your ID card. This is done once.", "fr" to "Avant votre première livraison, photographiez votre pièce d'identité. Une seule fois.", "ar" to "قبل أول توصيل، التقط صورة لبطاقة هويتك. مرة واحدة فقط."),
        "id_take_photo" to mapOf("en" to "Take photo of ID", "fr" to "Photographier la pièce d'identité", "ar" to "التقط صورة الهوية"),
        "id_retake" to mapOf("en" to "Retake", "fr" to "Reprendre", "ar" to "إعادة الالتقاط"),
        "id_confirm" to mapOf("en" to "Confirm and continue", "fr" to "Confirmer et continuer", "ar" to "تأكيد ومتابعة"),
        "id_verified" to mapOf("en" to "ID verified", "fr" to "Identité vérifiée", "ar" to "تم التحقق من الهوية"),
        "id_camera_failed" to mapOf("en" to "Could not open the camera. Please try again.", "fr" to "Impossible d'ouvrir la caméra. Réessayez.", "ar" to "تعذر فتح الكاميرا. حاول مرة أخرى."),
        // Terms of use
        "terms_title" to t("Terms of use", "Conditions d'utilisation", "شروط الاستخدام"),
        "terms_subtitle" to t("Please read them before you start.", "Lisez-les avant de commencer.", "يرجى قراءتها قبل البدء."),
        "terms_full" to t("Read the full terms", "Lire les conditions complètes", "اقرأ الشروط كاملة"),
        "terms_agree" to t("I have read and accept the terms", "J'ai lu et j'accepte les conditions", "قرأت الشروط وأوافق عليها"),
        "terms_accept" to t("Accept and continue", "Accepter et continuer", "موافقة ومتابعة"),
        // Role chooser
        "role_gate_title" to mapOf("en" to "Who are you signing in as?", "fr" to "Vous vous connectez en tant que ?", "ar" to "بأي صفة تسجل الدخول؟"),
        "role_gate_subtitle" to mapOf("en" to "Choose your workspace to continue.", "fr" to "Choisissez votre espace pour continuer.", "ar" to "اختر مساحة العمل الخاصة بك للمتابعة."),
        "role_gate_sender_desc" to mapOf("en" to "Send a parcel and track your deliveries.", "fr" to "Envoyez un colis et suivez vos livraisons.", "ar" to "أرسل طردًا وتتبع عمليات التسليم."),
        "role_gate_courier_desc" to mapOf("en" to "Accept jobs and deliver parcels.", "fr" to "Acceptez des courses et livrez des colis.", "ar" to "اقبل المهام وقم بتوصيل الطرود."),
        "role_gate_admin_desc" to mapOf("en" to "Operations console. Passcode required.", "fr" to "Console d'exploitation. Code requis.", "ar" to "وحدة تحكم العمليات. رمز المرور مطلوب."),
        "switch_workspace" to mapOf("en" to "Switch workspace", "fr" to "Changer d'espace", "ar" to "تبديل مساحة العمل"),

        "auth_required" to mapOf("en" to "Authorization Required", "fr" to "Authentification Requise", "ar" to "مطلوب تفويض"),
        "auth_instructions" to mapOf("en" to "Please enter the admin passcode to access the Manager Desk Console.", "fr" to "Veuillez saisir le code d'accès administrateur pour accéder à la console.", "ar" to "يرجى إدخال رمز المرور الخاص بالمسؤول للوصول إلى مكتب المدير."),
        "enter_4_digit" to mapOf("en" to "Enter 4-Digit PIN", "fr" to "Saisir PIN à 4 chiffres", "ar" to "أدخل الرمز المكون من 4 أرقام"),
        "access_denied" to mapOf("en" to "Access Denied: Incorrect Security PIN passcode.", "fr" to "Accès Refusé: Code PIN incorrect.", "ar" to "تم رفض الوصول: رمز PIN غير صحيح."),
        "verify" to mapOf("en" to "Verify", "fr" to "Vérifier", "ar" to "تحقق"),
        "cancel" to mapOf("en" to "Cancel", "fr" to "Annuler", "ar" to "إلغاء"),

        "language_settings" to mapOf("en" to "Language Configurations", "fr" to "Configurations de Langue", "ar" to "إعدادات اللغة"),
        "language_sub" to mapOf("en" to "Choose English, French, or Arabic. Updates all application screens instantly.", "fr" to "Choisissez l'anglais, le français ou l'arabe. Met à jour tous les écrans.", "ar" to "اختر الإنجليزية، الفرنسية، أو العربية لتحديث نصوص التطبيق بالكامل فوراً."),

        "privacy_title" to mapOf("en" to "Shield Privacy & Data Center", "fr" to "Confidentialité Shield", "ar" to "مركز حماية الخصوصية والبيانات"),
        "privacy_subtitle" to mapOf("en" to "Configure sensitive permissions, identity cloaking, and complete client-side data purging controls.", "fr" to "Configurez les autorisations sensibles, le masquage d'identité et la purge complète des données.", "ar" to "تكوين الأذونات الحساسة، حجب الهوية، وعناصر التحكم الكاملة في مسح بيانات العميل."),

        "hardware_perms" to mapOf("en" to "Hardware & System Permissions", "fr" to "Autorisations Système & Matériel", "ar" to "أذونات النظام والأجهزة"),
        "gps_title" to mapOf("en" to "GPS Location Permission", "fr" to "Autorisation de Localisation GPS", "ar" to "إذن موقع الـ GPS"),
        "gps_sub" to mapOf("en" to "Allows real-time transit distance simulation and pickup pin matching.", "fr" to "Permet de simuler la distance de livraison en temps réel et d'épingler le ramassage.", "ar" to "يسمح بمحاكاة مسافة الانتقال في الوقت الفعلي ومطابقة دبابيس الاستلام."),
        "camera_title" to mapOf("en" to "Camera Authorization", "fr" to "Autorisation de Caméra", "ar" to "تفويض الكاميرا"),
        "camera_sub" to mapOf("en" to "Required to scan digital QR receipts or snap physical POD proof.", "fr" to "Nécessaire pour scanner des reçus QR ou capturer une preuve de livraison (POD).", "ar" to "مطلوب لكمسح إيصالات الـ QR الرقمية أو التقاط صور إثبات التسليم المادي."),
        "notifications_title" to mapOf("en" to "Instant Push Alerts", "fr" to "Alertes Push Instantanées", "ar" to "تنبيهات الإشعارات الفورية"),
        "notifications_sub" to mapOf("en" to "Get status transitions immediately when courier accepts or completes dispatch.", "fr" to "Recevez immédiatement des transitions de statut lorsque le coursier accepte.", "ar" to "احصل على انتقال حالة الطلب فوراً عندما يقبل السائق الطلب أو الوفاء به."),

        "telemetry_title" to mapOf("en" to "Ride Telemetry Diagnostics", "fr" to "Diagnostics de Télémétrie de Course", "ar" to "تشخيص القياس عن بعد للمشوار"),
        "telemetry_sub" to mapOf("en" to "Shares speed and live accelerometer variables with AI routing system.", "fr" to "Partage la vitesse et l'accéléromètre avec le système d'itinéraire IA.", "ar" to "مشاركة السرعة ومتغيرات مقياس التسارع مع نظام توجيه الذكاء الاصطناعي."),

        "courier_visibility" to mapOf("en" to "Courier Visibility & Cloaking", "fr" to "Visibilité & Masquage Coursier", "ar" to "حجب الهوية والظهور للمندوب"),
        "profile_vis_mode" to mapOf("en" to "Profile Visibility Mode", "fr" to "Mode de Visibilité du Profil", "ar" to "وضع رؤية الملف الشخصي"),
        "public_vis" to mapOf("en" to "🔓 Everyone on the local transport network can view your rating history and name.", "fr" to "🔓 Tout le monde sur le réseau de transport peut voir votre historique.", "ar" to "🔓 يمكن لجميع الأشخاص في شبكة المندوبين رؤية تاريخ تقييمك واسمك."),
        "courier_only_vis" to mapOf("en" to "🔒 Only riders currently carrying out your active delivery path can request your profiles.", "fr" to "🔒 Seuls les livreurs gérant votre livraison active peuvent demander votre profil.", "ar" to "🔒 يمكن فقط للمناديب الذين يقومون بتنفيذ مشوارك النشط حالياً رؤية ملفك."),
        "private_vis" to mapOf("en" to "🛡️ Complete anonymous stealth. All courier cards will mask your identity completely.", "fr" to "🛡️ Mode furtif complet. Toutes les fiches masqueront votre identité.", "ar" to "🛡️ وضع التخفي المجهول بالكامل. سيقوم التطبيق بحجب هويتك تماماً عن المندوب."),

        "mask_phone_title" to mapOf("en" to "Mask Client Phone Number", "fr" to "Masquer le Numéro de Téléphone Client", "ar" to "إخفاء رقم هاتف العميل"),
        "mask_phone_sub" to mapOf("en" to "Masks your real telephone number on the driver's task assignment panels.", "fr" to "Masque votre vrai numéro sur l'écran d'affectation du livreur.", "ar" to "يخفي رقم هاتفك الحقيقي على لوحات تعيين مهام السائق."),

        "cloak_name_title" to mapOf("en" to "Cloak Real Name (Stealth Alias)", "fr" to "Masquer le Vrai Nom (Alias Furtif)", "ar" to "إخفاء الاسم الحقيقي (لقب مستعار)"),
        "cloak_name_sub" to mapOf("en" to "Replaces your authentic name with an anonymous alias to active couriers.", "fr" to "Remplace votre nom par un alias anonyme pour les livreurs actifs.", "ar" to "يستبدل اسمك الحقيقي بلقب مستعار مجهول للهوية أمام السائقين النشطين."),

        "wipe_history_title" to mapOf("en" to "Wipe Shipment History", "fr" to "Effacer l'Historique des Livraisons", "ar" to "مسح تاريخ الشحنات"),
        "wipe_history_desc" to mapOf("en" to "Decisive Data Erase", "fr" to "Effacement Définitif des Données", "ar" to "مسح حاسم للبيانات"),
        "wipe_history_sub" to mapOf("en" to "This action immediately deletes all delivery requests, ratings, review comments, and database chats.", "fr" to "Cette action supprime immédiatement toutes les commandes, notes et chats.", "ar" to "سيؤدي هذا الإجراء فوراً إلى حذف جميع طلبات التوصيل، التقييمات، والدردشات."),
        "wipe_history_button" to mapOf("en" to "Decline Logs & Wipe Now", "fr" to "Refuser les Logs & Effacer", "ar" to "رفض السجلات والمسح الآن"),
        "wipe_success" to mapOf("en" to "SUCCESS: Shipment history has been thoroughly wiped from SQLite container.", "fr" to "SUCCÈS: L'historique des livraisons a été entièrement effacé.", "ar" to "نجاح: تم مسح تاريخ الشحنات بالكامل من قاعدة البيانات المحلية."),

        "active_shipments_tab" to mapOf("en" to "Active Shipments", "fr" to "Livraisons Actives", "ar" to "الشحنات النشطة"),
        "book_delivery_tab" to mapOf("en" to "Book Delivery", "fr" to "Réserver", "ar" to "حجز شحنة"),

        "instant_dispatch" to mapOf("en" to "Instant Dispatch", "fr" to "Expédition Instantanée", "ar" to "إرسال فوري"),
        "soon_as_matches" to mapOf("en" to "As soon as driver matches", "fr" to "Dès qu'un livreur correspond", "ar" to "بمجرد العثور على سائق"),
        "pickup_address_label" to mapOf("en" to "Pickup Address", "fr" to "Adresse de Ramassage", "ar" to "عنوان الاستلام"),
        "dropoff_address_label" to mapOf("en" to "Dropoff Address", "fr" to "Adresse de Livraison", "ar" to "عنوان التسليم"),
        "package_weight_label" to mapOf("en" to "Package Weight Bracket", "fr" to "Tranche de Poids du Colis", "ar" to "فئة وزن الشحنة"),
        "delivery_option_label" to mapOf("en" to "Delivery Option", "fr" to "Option de Livraison", "ar" to "خيار التوصيل"),
        "payment_method_label" to mapOf("en" to "Payment Method", "fr" to "Moyen de Paiement", "ar" to "طريقة الدفع"),

        "cost_estimate_label" to mapOf("en" to "Estimated Pricing", "fr" to "Estimation du Prix", "ar" to "التكلفة التقديرية"),
        "price_multiplier_sub" to mapOf("en" to "Calculated using Algeria regional pricing mechanics", "fr" to "Calculé selon la formule tarifaire régionale d'Algérie", "ar" to "تم الاحتساب بآلية الاحتساب الإقليمية في الجزائر"),
        "confirm_dispatch_btn" to mapOf("en" to "Confirm & Dispatch", "fr" to "Confirmer & Expédier", "ar" to "تأكيد وإرسال الشحنة"),
        "clear_fields_btn" to mapOf("en" to "Clear All Fields", "fr" to "Effacer Tous les Champs", "ar" to "مسح جميع الحقول"),
        "scheduled_appointment" to mapOf("en" to "Scheduled Appointment", "fr" to "Rendez-vous Planifié", "ar" to "موعد مجدول"),
        "pickup_schedule_label" to mapOf("en" to "Pickup Schedule", "fr" to "Planification du Ramassage", "ar" to "جدولة وقت الاستلام"),
        "schedule_btn" to mapOf("en" to "Schedule", "fr" to "Planifier", "ar" to "جدولة"),
        "modify_btn" to mapOf("en" to "Modify", "fr" to "Modifier", "ar" to "تعديل"),
        "total_cost" to mapOf("en" to "Total Cost", "fr" to "Coût Total", "ar" to "التكلفة الإجمالية"),
        "confirm_booking_title" to mapOf("en" to "Confirm Delivery Booking", "fr" to "Confirmer la Réservation", "ar" to "تأكيد حجز التوصيل"),
        "no_active_delivery_msg" to mapOf("en" to "No active delivery shipments matching current client keys.", "fr" to "Aucune livraison active ne correspond aux clés client actuelles.", "ar" to "لا توجد شحنات توصيل نشطة حالية للعميل."),
        "start_booking_now_btn" to mapOf("en" to "Start Booking Now", "fr" to "Démarrer une Réservation", "ar" to "ابدأ الحجز الآن"),
        "weight_bracket" to mapOf("en" to "Weight Bracket", "fr" to "Tranche de poids", "ar" to "فئة الوزن"),

        "recipient_name" to mapOf("en" to "Recipient Name", "fr" to "Nom du Destinataire", "ar" to "اسم المستلم"),
        "recipient_phone" to mapOf("en" to "Recipient Phone", "fr" to "Téléphone du Destinataire", "ar" to "هاتف المستلم"),
        "contact_person" to mapOf("en" to "Contact Person Details", "fr" to "Détails du Destinataire", "ar" to "بيانات الشخص المستلم"),
        "route_mapping" to mapOf("en" to "Route Mapping Node", "fr" to "Itinéraire & Localisation", "ar" to "تحديد مسار التوصيل"),
        "choose_landmark" to mapOf("en" to "Choose Landmark Position or Drag Pins", "fr" to "Choisissez un repère ou déplacez les repères", "ar" to "اختر موضعاً معلماً أو اسحب الدبابيس"),

        "courier_portal_desk" to mapOf("en" to "Courier Portal Desk", "fr" to "Portail des Coursiers", "ar" to "بوابة السائقين"),
        "select_active_rider" to mapOf("en" to "Select an active rider to control simulation:", "fr" to "Sélectionnez un livreur actif pour simuler:", "ar" to "اختر سائقاً نشطاً للتحكم في المحاكاة:"),
        "earned_today" to mapOf("en" to "Earned Today", "fr" to "Gagné Aujourd'hui", "ar" to "أرباح اليوم"),
        "wallet_balance" to mapOf("en" to "Wallet Balance", "fr" to "Solde du Portefeuille", "ar" to "رصيد المحفظة"),
        "active_assigned_jobs" to mapOf("en" to "Active Assigned Jobs", "fr" to "Missions Actives Assignées", "ar" to "المهام المعينة النشطة"),
        "pending_shipment_feed" to mapOf("en" to "Pending Shipment Flow Feed", "fr" to "Flux des Expéditions en Attente", "ar" to "طلبات الشحن المعلقة"),
        "accept_job_btn" to mapOf("en" to "Accept Dispatch", "fr" to "Accepter l'Expédition", "ar" to "قبول مهام التوصيل"),
        "complete_delivery_btn" to mapOf("en" to "Complete & Capture POD", "fr" to "Finaliser & Capturer POD", "ar" to "إكمال والتقاط إثبات التسليم"),
        "rating_level" to mapOf("en" to "Rating Level", "fr" to "Niveau d'Évaluation", "ar" to "مستوى التقييم"),
        "vehicle_type" to mapOf("en" to "Vehicle Type", "fr" to "Type de Véhicule", "ar" to "نوع المركبة"),

        "ai_smart_routing" to mapOf("en" to "AI Smart Routing Strategy", "fr" to "Stratégie d'Itinéraire Intelligent par IA", "ar" to "استراتيجية التوجيه الذكي بالذكاء الاصطناعي"),
        "get_routing_btn" to mapOf("en" to "Compute Best Route", "fr" to "Calculer le Meilleur Itinéraire", "ar" to "حساب أفضل مسار"),
        "routing_placeholder" to mapOf("en" to "Click above to demand real-time strategic routing plans calculated by integrated Gemini logic.", "fr" to "Cliquez s'il vous plaît ci-dessus pour planifier un itinéraire stratégique calculé par Gemini.", "ar" to "انقر أعلاه لطلب خطط توجيه استراتيجية في الوقت الفعلي يتم احتسابها بواسطة Gemini."),
        "status_tag" to mapOf("en" to "Status", "fr" to "Statut", "ar" to "الحالة"),
        "price_tag" to mapOf("en" to "Price", "fr" to "Prix", "ar" to "السعر"),

        "chat_support" to mapOf("en" to "Live Chat & Support Node", "fr" to "Messagerie d'Assistance en Direct", "ar" to "الدردشة الحية مع العميل"),
        "type_msg_placeholder" to mapOf("en" to "Type support message...", "fr" to "Saisissez un message d'assistance...", "ar" to "اكتب رسالة الدعم..."),
        "capture_pod_title" to mapOf("en" to "Capture Proof of Delivery (POD)", "fr" to "Preuve de Livraison (POD)", "ar" to "التقاط إثبات التسليم (POD)"),
        "draw_signature" to mapOf("en" to "Draw Client Signature Below", "fr" to "Dessinez la signature ci-dessous", "ar" to "ارسم توقيع العميل أدناه"),
        "sim_photo_proof" to mapOf("en" to "Simulated Photo Proof Attached", "fr" to "Preuve photo simulée jointe", "ar" to "تم إرفاق إثبات الصورة المحاكاة"),
        "attach_photo_btn" to mapOf("en" to "Snap Receipt Receipt Photo", "fr" to "Prendre une photo du reçu", "ar" to "التقاط صورة إيصال الاستلام"),
        "clear_sign" to mapOf("en" to "Clear Signature", "fr" to "Effacer", "ar" to "مسح التوقيع"),
        "submit_pod" to mapOf("en" to "Submit Delivery POD", "fr" to "Soumettre le POD", "ar" to "إرسال إثبات التسليم"),

        "ops_formula_config" to mapOf("en" to "Operations pricing configurations", "fr" to "Configurations tarifaires", "ar" to "إعدادات تسعير العمليات"),
        "base_p" to mapOf("en" to "Base Price (DA)", "fr" to "Prix de Base (DA)", "ar" to "السعر الأساسي (Dinar)"),
        "price_km" to mapOf("en" to "Price Per KM", "fr" to "Prix par KM", "ar" to "السعر لكل كيلومتر"),
        "brand_label" to mapOf("en" to "Brand Identity Name", "fr" to "Nom de la Marque", "ar" to "اسم هوية العلامة التجارية"),
        "sec_passcode" to mapOf("en" to "Security Admin Passcode", "fr" to "Code Passé Admin", "ar" to "رمز مرور المسؤول الأمني"),
        "first_p" to mapOf("en" to "Set New PIN", "fr" to "Nouveau PIN", "ar" to "تعيين رمز PIN جديد"),
        "confirm_p" to mapOf("en" to "Confirm PIN", "fr" to "Confirmer", "ar" to "تأكيد الرمز"),
        "save_admin_settings" to mapOf("en" to "Save Admin Settings", "fr" to "Enregistrer les Paramètres", "ar" to "حفظ إعدادات المدير"),

        "stage_order_placed" to mapOf("en" to "Order Placed", "fr" to "Commande Passée", "ar" to "تم تقديم الطلب"),
        "stage_picked_up" to mapOf("en" to "Picked Up", "fr" to "Colis Récupéré", "ar" to "تم الاستلام"),
        "stage_in_transit" to mapOf("en" to "In Transit", "fr" to "En Transit", "ar" to "في الطريق"),
        "stage_delivered" to mapOf("en" to "Delivered", "fr" to "Livré", "ar" to "تم التسليم"),

        "set_pickup" to mapOf("en" to "Set Pickup", "fr" to "Définir le Départ", "ar" to "تحديد الاستلام"),
        "set_dropoff" to mapOf("en" to "Set Dropoff", "fr" to "Définir la Livraison", "ar" to "تحديد التسليم"),
        "localise_me" to mapOf("en" to "Localise Me", "fr" to "Me Localiser", "ar" to "تحديد موقعي"),
        "localising" to mapOf("en" to "Scanning GPS...", "fr" to "Localisation GPS...", "ar" to "جاري تحديد الموقع..."),
        "gps_success" to mapOf("en" to "Localised to your position!", "fr" to "Localisé à votre position !", "ar" to "تم تحديد موقعك!"),
        "tap_landmark" to mapOf("en" to "Tap map pins to set locations", "fr" to "Appuyez sur les épingles pour définir les lieux", "ar" to "اضغط على دبابيس الخريطة لتحديد المواقع"),

        "earnings_dashboard" to mapOf("en" to "Performance & Earnings Dashboard", "fr" to "Tableau des Gains & Performance", "ar" to "لوحة الأرباح والأداء"),
        "daily_view" to mapOf("en" to "Daily", "fr" to "Quotidien", "ar" to "يومي"),
        "weekly_view" to mapOf("en" to "Weekly", "fr" to "Hebdomadaire", "ar" to "أسبوعي"),
        "monthly_view" to mapOf("en" to "Monthly", "fr" to "Mensuel", "ar" to "شهري"),
        "gross_earnings" to mapOf("en" to "Gross Income", "fr" to "Revenu Brut", "ar" to "إجمالي الأرباح"),
        "completed_metrics" to mapOf("en" to "Rider Performance Metrics", "fr" to "Mesures de Performance", "ar" to "مؤشرات أداء السائق"),
        "acceptance_rate" to mapOf("en" to "Acceptance Rate", "fr" to "Taux d'Acceptation", "ar" to "معدل القبول"),
        "completion_rate" to mapOf("en" to "Completion Rate", "fr" to "Taux de Réussite", "ar" to "معدل الإكمال"),
        "ontime_delivery" to mapOf("en" to "On-Time Rate", "fr" to "Taux de Ponctualité", "ar" to "نسبة الالتزام بالوقت"),
        "distance_covered" to mapOf("en" to "Distance Travelled", "fr" to "Distance Parcourue", "ar" to "المسافة المقطوعة"),
        "average_fare" to mapOf("en" to "Avg. Trip Fare", "fr" to "Tarif Moyen", "ar" to "متوسط سعر التوصيلة"),
        "weekly_trend" to mapOf("en" to "Weekly Income Curve (DA / Day)", "fr" to "Courbe de Gains Hebdomadaire (DA / Jour)", "ar" to "منحنى الأرباح الأسبوعي (يومياً)"),
        "daily_hours" to mapOf("en" to "Hourly Income Curve (DA / Hour)", "fr" to "Gains Militaires Horaires (DA / Heure)", "ar" to "المنحنى ساعي الأرباح (ساعياً)"),
        "monthly_trend" to mapOf("en" to "Monthly Income Curve (DA / Week)", "fr" to "Courbe de Gains Mensuelle (DA / Semaine)", "ar" to "منحنى الأرباح الشهري (أسبوعياً)"),

        "search_placeholder" to mapOf("en" to "Search location in Algeria...", "fr" to "Chercher un lieu en Algérie...", "ar" to "البحث عن موقع في الجزائر..."),
        // Customer app theme
        "theme_settings" to mapOf("en" to "App theme", "fr" to "Thème de l'application", "ar" to "مظهر التطبيق"),
        "theme_sub" to mapOf("en" to "Pick a color palette for the whole app.", "fr" to "Choisissez une palette de couleurs pour toute l'application.", "ar" to "اختر لوحة ألوان للتطبيق بأكمله."),
        // Account-approval push notification
        "approved_notif_title" to mapOf("en" to "Account approved 🎉", "fr" to "Compte approuvé 🎉", "ar" to "تمت الموافقة على الحساب 🎉"),
        "approved_notif_body" to mapOf("en" to "Your Delivro account has been approved — you're ready to go!", "fr" to "Votre compte Delivro a été approuvé — vous pouvez commencer !", "ar" to "تمت الموافقة على حسابك في Delivro — يمكنك البدء الآن!"),
        "selected_as_pickup" to mapOf("en" to "Set as Pickup", "fr" to "Définir comme Départ", "ar" to "تحديد الاستلام"),
        "selected_as_dropoff" to mapOf("en" to "Set as Dropoff", "fr" to "Définir comme Livraison", "ar" to "تحديد التسليم"),

        // ── Customer home navigation ─────────────────────────────────────
        "tab_send" to t("Send", "Envoyer", "إرسال"),
        "tab_track" to t("Track", "Suivi", "تتبع"),
        "tab_account" to t("Account", "Compte", "الحساب"),

        // ── Booking flow ─────────────────────────────────────────────────
        "step_route" to t("Pickup & drop-off", "Départ et arrivée", "الاستلام والتسليم"),
        "step_recipient" to t("Who receives it?", "Qui le reçoit ?", "من يستلمها؟"),
        "step_options" to t("Speed, time & payment", "Rapidité, heure et paiement", "السرعة والوقت والدفع"),
        "route_from" to t("From", "De", "من"),
        "route_to" to t("To", "Vers", "إلى"),
        "route_pick_hint" to t("Search, use your location, or tap the map.", "Cherchez, utilisez votre position, ou touchez la carte.", "ابحث، أو استخدم موقعك، أو انقر على الخريطة."),
        "change" to t("Change", "Modifier", "تغيير"),
        "not_set" to t("Not chosen yet", "Pas encore choisi", "لم يُحدَّد بعد"),
        "done" to t("Done", "Terminé", "تم"),
        "close" to t("Close", "Fermer", "إغلاق"),
        "sending_as" to t("Sending as", "Expéditeur", "المرسل"),
        "not_you" to t("Not you?", "Pas vous ?", "لست أنت؟"),
        "need_route" to t("Choose your pickup and drop-off", "Choisissez le départ et l'arrivée", "اختر نقطة الاستلام والتسليم"),
        "need_same_place" to t("Pickup and drop-off are the same place", "Le départ et l'arrivée sont identiques", "نقطة الاستلام والتسليم متطابقتان"),
        "need_recipient" to t("Add the recipient's name", "Ajoutez le nom du destinataire", "أضف اسم المستلم"),
        "need_recipient_phone" to t("Add the recipient's phone number", "Ajoutez le téléphone du destinataire", "أضف رقم هاتف المستلم"),
        "need_your_details" to t("Add your name and phone", "Ajoutez votre nom et téléphone", "أضف اسمك ورقم هاتفك"),
        "book_now" to t("Book now", "Réserver", "احجز الآن"),
        "total_price" to t("Total", "Total", "المجموع"),
        "how_calculated" to t("How is this priced?", "Comment est calculé ce prix ?", "كيف يُحسب هذا السعر؟"),
        "price_breakdown" to t("Price breakdown", "Détail du prix", "تفاصيل السعر"),
        "base_fare" to t("Base fare", "Tarif de base", "الأجرة الأساسية"),
        "distance_fee" to t("Distance", "Distance", "المسافة"),
        "weight_mult" to t("Parcel size", "Taille du colis", "حجم الطرد"),
        "speed_fee" to t("Speed option", "Option de rapidité", "خيار السرعة"),
        "rounded_note" to t("Rounded to the nearest 10 DA.", "Arrondi aux 10 DA les plus proches.", "مقرَّب إلى أقرب 10 دج."),
        "pickup_now" to t("Now", "Maintenant", "الآن"),
        "speed_standard" to t("Standard", "Standard", "عادي"),
        "speed_express" to t("Express", "Express", "سريع"),
        "speed_sameday" to t("Same day", "Même jour", "نفس اليوم"),
        "payment_cod" to t("Cash on delivery", "Paiement à la livraison", "الدفع عند الاستلام"),
        "payment_card" to t("Card", "Carte", "بطاقة"),
        "payment_wallet" to t("Wallet", "Portefeuille", "المحفظة"),

        // ── Track tab ────────────────────────────────────────────────────
        "track_empty_title" to t("No deliveries yet", "Aucune livraison", "لا توجد شحنات بعد"),
        "track_empty_sub" to t("Book your first parcel and follow it live here.", "Réservez votre premier colis et suivez-le en direct ici.", "احجز أول طرد لك وتابعه مباشرة هنا."),
        "book_first" to t("Book a delivery", "Réserver une livraison", "احجز توصيلة"),
        "your_deliveries" to t("Your deliveries", "Vos livraisons", "شحناتك"),
        "search_orders" to t("Search deliveries", "Rechercher une livraison", "ابحث في الشحنات"),
        "no_matches" to t("No delivery matches your search", "Aucune livraison ne correspond", "لا توجد شحنة مطابقة"),
        "filter_all" to t("All", "Toutes", "الكل"),
        "filter_active" to t("Active", "En cours", "النشطة"),
        "filter_done" to t("Finished", "Terminées", "المنتهية"),
        "status_pending" to t("Finding a courier", "Recherche d'un coursier", "جاري البحث عن موصّل"),
        "status_assigned" to t("Courier on the way", "Coursier en route", "الموصّل في الطريق"),
        "status_in_transit" to t("Out for delivery", "En cours de livraison", "في طريق التسليم"),
        "status_delivered" to t("Delivered", "Livré", "تم التسليم"),
        "status_cancelled" to t("Cancelled", "Annulé", "ملغاة"),
        "courier_label" to t("Courier", "Coursier", "الموصّل"),
        "recipient_label" to t("Recipient", "Destinataire", "المستلم"),
        "rating_new" to t("new", "nouveau", "جديد"),
        "waiting_gps" to t("Waiting for the courier's location…", "En attente de la position du coursier…", "في انتظار موقع الموصّل…"),
        "km_away" to t("away", "de distance", "من المسافة"),
        "minutes_short" to t("min", "min", "د"),
        "chat_courier" to t("Message the courier", "Écrire au coursier", "راسل الموصّل"),
        "chat_placeholder" to t("Type a message", "Écrire un message", "اكتب رسالة"),
        "cancel_shipment" to t("Cancel this delivery", "Annuler cette livraison", "إلغاء هذه الشحنة"),
        "delivery_receipt" to t("Delivered — proof of delivery saved", "Livré — preuve de livraison enregistrée", "تم التسليم — تم حفظ إثبات التسليم"),

        // ── Account tab ──────────────────────────────────────────────────
        "orders_count" to t("Orders", "Commandes", "الطلبات"),
        "in_progress" to t("In progress", "En cours", "قيد التنفيذ"),
        "total_spent" to t("Total spent", "Total dépensé", "إجمالي الإنفاق"),
        "avg_order" to t("Avg order", "Panier moyen", "متوسط الطلب"),
        "clear_all" to t("Clear all", "Tout effacer", "مسح الكل"),
        "active_now" to t("Active now", "En cours", "نشط الآن"),
        "confirm_send" to t("Confirm & send", "Confirmer et envoyer", "تأكيد وإرسال"),
        "booked_toast" to t("Booked — we're finding a courier", "Réservé — recherche d'un coursier", "تم الحجز — نبحث عن موصّل"),
    )

    // Unknown languages fall back to English, missing entries to the English text, then to the key itself
    fun get(key: String, lang: String): String {
        // Only the exact strings "fr" and "ar" select those languages. Every other value goes to
        // "en", including a blank string, "FR" and region tags such as "fr-FR" or "ar-DZ". So a
        // caller passing a full locale tag always gets English unless it first reduces the tag to
        // the bare lowercase code. To add a language, its code has to be added to this check as
        // well as to the entries; otherwise its text is never returned.
        val targetLang = if (lang == "fr" || lang == "ar") lang else "en"
        // The lookup falls back in three steps and never throws. First it tries the chosen
        // language, then the English text for the same key, and finally the key itself. For
        // example, get("cancel", "de") returns "Cancel", and get("no_such_key", "fr") returns
        // "no_such_key". Showing the raw key on screen is the visible sign that a key is
        // misspelled or missing from the table. Only a missing (null) entry triggers a fallback,
        // so an entry that is present but empty is returned as it is.
        // The other dictionaries (TranslationsExtra165) are asked when this table lacks the key.
        val entry = dict[key] ?: TranslationsExtra165.lookup(key)
        return entry?.get(targetLang) ?: entry?.get("en") ?: key
    }

    /** Inline trilingual entry for the customer delivery-booking flow. */
    private fun t(en: String, fr: String, ar: String) = mapOf("en" to en, "fr" to fr, "ar" to ar)
}
