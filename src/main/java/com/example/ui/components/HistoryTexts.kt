/*
 * Holds the user-facing texts for shipment history, the two long-distance pickup and delivery
 * codes, and notices about jobs deleted by support, each in English, French and Arabic. The texts
 * sit in one nested map: the outer key is a text id and the inner key is a language code. Every
 * entry goes through the same three-language helper, so each id carries exactly the keys "en",
 * "fr" and "ar". Some values are java.util.Formatter patterns instead of finished text, so they
 * must be passed through String.format with arguments of the right types before display.
 */
package com.example.ui.components

/**
 * As a Kotlin object, the table is built once, when the object is first accessed, and is then
 * shared read-only by every caller.
 */
object HistoryTexts {

    /**
     * Language order is fixed by position: the first argument becomes "en", the second "fr" and
     * the third "ar". Passing the French text first would file it under English with no error. The
     * result of mapOf is read-only, so an entry cannot be changed after the table is built.
     */
    private fun t(en: String, fr: String, ar: String) = mapOf("en" to en, "fr" to fr, "ar" to ar)

    /**
     * Look up the id first and then the language. A plain Map.get returns null for an unknown id
     * or an unknown language, so callers must handle null. If an id appeared twice, mapOf would
     * keep only the later pair. In patterns, "\$" stops Kotlin string templating, so the stored
     * text holds a literal "%1$d". Positional indexes let a translation reorder its arguments:
     * String.format on the English "deleted_by_support_courier" with 42 and "Oran" gives "Job #42
     * (Oran) was deleted by ...". The "%d" patterns need an integer argument, so a Double such as
     * 12.0 throws IllegalFormatConversionException. "history_count" is just "%d" in all three
     * languages.
     */
    val dict: Map<String, Map<String, String>> = mapOf(
        // Courses supprimees par le support
        "deleted_by_support" to t(
            "Deleted by Parcelo support",
            "Supprimée par le support Parcelo",
            "حذفها دعم Parcelo",
        ),
        // Course supprimee par le support (expediteur)
        "deleted_by_support_title" to t(
            "Shipment deleted",
            "Course supprimée",
            "تم حذف الطلب",
        ),
        "deleted_by_support_sender" to t(
            "Your shipment #%1\$d (%2\$s) was deleted by Parcelo support: it is cancelled.",
            "Votre envoi n° %1\$d (%2\$s) a été supprimé par le support Parcelo : il est annulé.",
            "إرسالك رقم %1\$d (%2\$s) حذفه دعم Parcelo: تم إلغاؤه.",
        ),
        // Course supprimee par le support (livreur)
        "deleted_by_support_courier" to t(
            "Job #%1\$d (%2\$s) was deleted by Parcelo support: don't go for it.",
            "La course n° %1\$d (%2\$s) a été supprimée par le support Parcelo : ne vous déplacez pas pour elle.",
            "الطلب رقم %1\$d (%2\$s) حذفه دعم Parcelo: لا تتنقل من أجله.",
        ),

        // Vos deux codes (retrait / livraison)
        "ld_booked_codes_title" to t(
            "Your two codes", "Vos deux codes", "رمزاك",
        ),
        "ld_booked_codes_help" to t(
            "Give the PICKUP code to the courier when they take the parcel; send the DELIVERY code to the recipient.",
            "Donnez le code de retrait au livreur quand il prend le colis ; envoyez le code de livraison au destinataire.",
            "أعطِ رمز الاستلام للموصّل عندما يأخذ الطرد؛ وأرسل رمز التسليم إلى المستلم.",
        ),
        "ld_pickup_code_short" to t(
            "PICKUP code", "Code de RETRAIT", "رمز الاستلام",
        ),
        "ld_delivery_code_short" to t(
            "DELIVERY code", "Code de LIVRAISON", "رمز التسليم",
        ),
        "ld_pickup_code_for" to t(
            "for the courier", "pour le livreur", "للموصّل",
        ),
        "ld_delivery_code_for" to t(
            "for the recipient", "pour le destinataire", "للمستلم",
        ),
        "ld_copy" to t(
            "Copy", "Copier", "نسخ",
        ),
        "ld_copied" to t(
            "Copied", "Copié", "تم النسخ",
        ),
        "ld_codes_kept" to t(
            "The codes stay in Track, on this shipment's card.",
            "Les codes restent dans Suivi, sur la carte de cet envoi.",
            "تبقى الرموز في المتابعة، على بطاقة هذا الإرسال.",
        ),
        "ld_codes_ok" to t(
            "Got it", "C'est noté", "حسناً",
        ),
        "ld_codes_unknown_short" to t(
            "Codes not on this phone", "Codes absents de ce téléphone",
            "الرموز غير موجودة على هذا الهاتف",
        ),

        // -------- En cours et historique --------
        "in_progress_title" to t(
            "In progress", "En cours", "قيد التنفيذ",
        ),
        "history_title" to t(
            "History", "Historique", "السجل",
        ),
        "history_sender_sub" to t(
            "Your past shipments, in town and long distance.",
            "Vos envois passés, en ville et longue distance.",
            "إرسالاتك السابقة، داخل المدينة ولمسافات طويلة.",
        ),
        "history_courier_sub" to t(
            "Your finished jobs, in town and long distance.",
            "Vos courses terminées, en ville et longue distance.",
            "طلباتك المنتهية، داخل المدينة ولمسافات طويلة.",
        ),
        "history_filter_all" to t(
            "All", "Toutes", "الكل",
        ),
        "history_filter_delivered" to t(
            "Delivered", "Livrées", "المُسلَّمة",
        ),
        "history_filter_cancelled" to t(
            "Cancelled", "Annulées", "الملغاة",
        ),
        "history_status_delivered" to t(
            "Delivered", "Livrée", "تم التسليم",
        ),
        "history_status_cancelled" to t(
            "Cancelled", "Annulée", "ملغاة",
        ),
        "history_status_returned" to t(
            "Returned", "Retour", "مُرجَعة",
        ),
        "history_status_deleted" to t(
            "Deleted by Parcelo", "Supprimée par Parcelo", "حذفتها Parcelo",
        ),
        "history_search" to t(
            "Search: name, phone, place, no.",
            "Rechercher : nom, téléphone, lieu, n°",
            "بحث: الاسم، الهاتف، المكان، الرقم",
        ),
        "history_empty_sender" to t(
            "No past shipment yet.", "Aucun envoi passé pour l'instant.",
            "لا توجد إرسالات سابقة بعد.",
        ),
        "history_empty_courier" to t(
            "No finished job yet.", "Aucune course terminée pour l'instant.",
            "لا توجد طلبات منتهية بعد.",
        ),
        "history_count" to t("%d", "%d", "%d"),
        "history_courier" to t(
            "Courier", "Livreur", "الموصّل",
        ),
        "history_sender" to t(
            "Sender", "Expéditeur", "المرسل",
        ),
        "history_date" to t(
            "Date", "Date", "التاريخ",
        ),
        "history_more" to t(
            "Show more", "Voir plus", "عرض المزيد",
        ),
        "history_details" to t(
            "Details", "Détails", "التفاصيل",
        ),
        "history_hide" to t(
            "Hide", "Masquer", "إخفاء",
        ),
        "history_with_code" to t(
            "Delivered with the code", "Livrée avec le code", "سُلِّم بالرمز",
        ),
        "history_ld_code_ok" to t(
            "Code OK", "Code OK", "الرمز صحيح",
        ),
        "history_ld_no_code" to t(
            "Without code", "Sans code", "دون رمز",
        ),
        "history_ld_return" to t(
            "Returned to sender", "Retour à l'expéditeur", "عاد إلى المرسل",
        ),
        "history_ld_return_job" to t(
            "Return job", "Course retour", "طلب عودة",
        ),
        "history_total_today" to t(
            "Today", "Aujourd'hui", "اليوم",
        ),
        "history_total_week" to t(
            "7 days", "7 jours", "7 أيام",
        ),
        "history_total_month" to t(
            "30 days", "30 jours", "30 يومًا",
        ),
        "history_jobs_n" to t(
            "%d job(s)", "%d course(s)", "%d طلب",
        ),
        "history_earned" to t(
            "Earned", "Gagné", "الربح",
        ),
        "history_summary_today" to t(
            "Today: %1\$d job(s) · %2\$d DA",
            "Aujourd'hui : %1\$d course(s) · %2\$d DA",
            "اليوم: %1\$d طلب · %2\$d دج",
        ),
        "history_commission_note" to t(
            "Amounts are the fares. Parcelo takes its commission on each delivered job: see « Commission due ».",
            "Montants = prix des courses. Parcelo prélève sa commission sur chaque course livrée : voir « Commission à payer ».",
            "المبالغ هي أسعار الطلبات. تقتطع Parcelo عمولتها عن كل طلب مُسلَّم: انظر « العمولة المستحقة ».",
        ),
        "history_local_note" to t(
            "Jobs done with this phone.", "Courses faites avec ce téléphone.",
            "الطلبات المنجزة بهذا الهاتف.",
        ),
    )
}
