/*
 * Holds the English, French and Arabic labels for searching the menu and for the "Order again"
 * flow, which rebuilds a cart from a past food order. It also holds the texts for deleting the
 * order history kept on the phone. All texts sit in one read-only map, built the first time the
 * object is accessed. Each entry pairs an fd169_ key with a t3 call that takes the three texts in
 * English, French, Arabic order. Two of the texts contain a positional placeholder that the caller
 * must fill in.
 */
package com.example.ui.components

/**
 * Libellés trilingues (EN/FR/AR) de la recherche dans le menu et du
 * réassort « Commander à nouveau ».
 */
internal object TranslationsFood169 {

    /**
     * Every t3 call must keep the English, French, Arabic argument order, because the texts are
     * passed by position and a swapped pair would show the wrong language without any error. When
     * mapOf receives a repeated key, it keeps the last value, so a duplicated key would silently
     * replace an earlier label. In fd169_more and fd169_unavail, the \$ escape stops Kotlin from
     * reading $d or $s as a string template. This leaves the format specifiers %1$d and %1$s, so
     * formatting fd169_more with 3 gives "+ 3 more". The ready and replace texts say that nothing
     * is ordered yet and offer a choice between replacing and adding, so any rewording must keep
     * that meaning in all three languages.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        // --- Recherche dans le menu ---
        "fd169_search_ph" to t3("Search a dish", "Rechercher un plat", "ابحث عن طبق"),
        "fd169_search_clear" to t3("Clear the search", "Effacer la recherche", "مسح البحث"),
        "fd169_search_empty" to t3(
            "No dish matches", "Aucun plat ne correspond", "لا يوجد طبق مطابق",
        ),
        "fd169_search_empty_hint" to t3(
            "Check the spelling or try another word.",
            "Vérifiez l'orthographe ou essayez un autre mot.",
            "تحقق من الكتابة أو جرّب كلمة أخرى.",
        ),

        // --- Réassort (historique repas) ---
        "fd169_again_title" to t3(
            "Order again", "Commander à nouveau", "اطلب مرة أخرى",
        ),
        "fd169_again_cta" to t3("Reorder", "Recommander", "أعد الطلب"),
        // « + N de plus » : nombre de plats au-delà de l'aperçu.
        "fd169_more" to t3(
            "+ %1\$d more", "+ %1\$d de plus", "+ %1\$d أخرى"
        ),
        "fd169_loading" to t3(
            "Preparing your cart…",
            "Préparation de votre panier…",
            "جارٍ تجهيز سلتك…",
        ),
        "fd169_err_menu" to t3(
            "Could not load the menu. Check your connection and try again.",
            "Impossible de charger le menu. Vérifiez votre connexion et réessayez.",
            "تعذّر تحميل القائمة. تحقق من اتصالك وحاول مرة أخرى.",
        ),
        "fd169_err_order" to t3(
            "Could not retrieve this order. Check your connection and try again.",
            "Impossible de retrouver cette commande. Vérifiez votre connexion et réessayez.",
            "تعذّر العثور على هذا الطلب. تحقق من اتصالك وحاول مرة أخرى.",
        ),
        "fd169_err_resto" to t3(
            "This restaurant is no longer available.",
            "Ce restaurant n'est plus disponible.",
            "هذا المطعم لم يعد متاحًا.",
        ),
        "fd169_ready_title" to t3(
            "Your cart is ready", "Votre panier est prêt", "سلتك جاهزة",
        ),
        "fd169_ready_body" to t3(
            "Check the dishes and the prices, then order. Nothing has been ordered yet.",
            "Vérifiez les plats et les prix, puis commandez. Rien n'est encore commandé.",
            "تحقق من الأطباق والأسعار ثم أكّد الطلب. لم يتم طلب أي شيء بعد.",
        ),
        "fd169_unavail" to t3(
            "Not available: %1\$s",
            "Non disponible : %1\$s",
            "غير متوفر: %1\$s",
        ),
        "fd169_prices" to t3(
            "Prices have changed since your last order: check the total.",
            "Les prix ont changé depuis votre dernière commande : vérifiez le total.",
            "تغيّرت الأسعار منذ طلبك الأخير: تحقق من المجموع.",
        ),
        "fd169_none_title" to t3(
            "Nothing to reorder", "Plus rien à recommander", "لا شيء لإعادة طلبه",
        ),
        "fd169_none_body" to t3(
            "None of the dishes of this order are available today.",
            "Aucun plat de cette commande n'est disponible aujourd'hui.",
            "لا يتوفر اليوم أي طبق من هذا الطلب.",
        ),
        "fd169_view_cart" to t3(
            "View my cart", "Voir mon panier", "عرض سلتي",
        ),
        "fd169_close" to t3("Close", "Fermer", "إغلاق"),
        "fd169_replace_title" to t3(
            "Your cart already has dishes",
            "Votre panier contient déjà des plats",
            "سلتك تحتوي على أطباق بالفعل",
        ),
        "fd169_replace_body" to t3(
            "Replace them with this order, or add this order to them?",
            "Les remplacer par cette commande, ou y ajouter cette commande ?",
            "هل تستبدلها بهذا الطلب أم تضيف هذا الطلب إليها؟",
        ),
        "fd169_replace" to t3("Replace", "Remplacer", "استبدال"),
        "fd169_add" to t3("Add", "Ajouter", "إضافة"),

        // --- Effacer l'historique repas ---
        "fd169_clear_btn" to t3(
            "Delete my recent food orders",
            "Effacer mes dernières commandes repas",
            "حذف طلباتي الأخيرة من المطاعم",
        ),
        "fd169_clear_title" to t3(
            "Delete the food order history?",
            "Effacer l'historique des repas ?",
            "حذف سجل طلبات الطعام؟",
        ),
        "fd169_clear_msg" to t3(
            "The orders kept on this phone for “Order again” will be deleted. " +
                "Your orders in progress and their tracking do not change.",
            "Les commandes gardées sur ce téléphone pour « Commander à nouveau » " +
                "seront effacées. Vos commandes en cours et leur suivi ne changent pas.",
            "سيتم حذف الطلبات المحفوظة على هذا الهاتف لخاصية «اطلب مرة أخرى». " +
                "لا تتغير طلباتك الجارية ولا متابعتها.",
        ),
        "fd169_clear_confirm" to t3("Delete", "Effacer", "حذف"),
        "fd169_clear_done" to t3(
            "Food order history deleted.",
            "Historique des repas effacé.",
            "تم حذف سجل طلبات الطعام.",
        ),
    )
}
