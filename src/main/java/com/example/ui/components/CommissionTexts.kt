/*
 * Supplies the English, French and Arabic wording for the commission, courier account and job
 * history screens. Every entry of dict is built by textsByLanguage, so each key maps to an inner
 * map with exactly the codes "en", "fr" and "ar". Callers pick a key, then a language code, and
 * fill the placeholders with String.format arguments. The same arguments serve all three
 * languages, so a new entry must use the same number and types of placeholders in each
 * translation. The map is built once, when the object is first accessed, and is then shared.
 */
package com.example.ui.components

/** Textes trilingues (en, fr, ar) des écrans de commission, de compte et d'historique. */
object CommissionTexts {
    /**
     * Keys are grouped by prefix: comm_ for a job's price and commission, acc_ for the account
     * balance and payment rules, and history_ for the job list. Placeholders follow
     * java.util.Formatter. %s takes an already formatted amount, while %1$d in
     * history_summary_today_net and %d in history_total_jobs need an integer; passing a Double
     * there throws IllegalFormatConversionException. Positional forms such as %1$s and %2$s keep
     * the commission as the first argument and the earnings as the second in every language. A
     * code other than en, fr or ar gets null from the inner map. Some French strings put a
     * non-breaking space U+00A0 before the colon so it never wraps onto its own line.
     */
    val dict = mapOf(
        "comm_price" to textsByLanguage("Job", "Course", "ثمن الطلب"),
        "comm_commission" to textsByLanguage(
            "NOVALIV commission", "Commission NOVALIV", "عمولة NOVALIV"
        ),
        "comm_commission_with" to textsByLanguage(
            "NOVALIV commission (%s)", "Commission NOVALIV (%s)", "عمولة NOVALIV (%s)"
        ),
        "comm_you_earn" to textsByLanguage("You earn", "Vous gagnez", "تربح"),
        "comm_estimate" to textsByLanguage(
            "Estimate: the commission is taken when the job is delivered.",
            "Estimation : la commission est prélevée à la livraison.",
            "تقدير: تُقتطع العمولة عند التسليم."
        ),
        "comm_cod" to textsByLanguage(
            "Collect from the customer: %s — to hand over to the sender",
            "À encaisser chez le client\u00a0: %s — à remettre à l'expéditeur",
            "للتحصيل من الزبون: %s — يُسلَّم إلى المرسل"
        ),
        "comm_cod_history" to textsByLanguage(
            "Collected from the customer for the sender: %s",
            "Encaissé chez le client pour l'expéditeur\u00a0: %s",
            "حُصِّل من الزبون لصالح المرسل: %s"
        ),
        "comm_offer_if_chosen" to textsByLanguage(
            "If it is chosen: NOVALIV commission %1\$s · you earn %2\$s",
            "Si elle est choisie : commission NOVALIV %1\$s · vous gagnez %2\$s",
            "إذا اخترت: عمولة NOVALIV %1\$s · تربح %2\$s"
        ),
        "comm_of_which" to textsByLanguage(
            "NOVALIV commission deducted: %s",
            "commission NOVALIV déduite\u00a0: %s",
            "عمولة NOVALIV المخصومة: %s"
        ),
        "comm_accepted_title" to textsByLanguage(
            "Job accepted", "Course acceptée", "تم قبول الطلب"
        ),
        "comm_accepted_ok" to textsByLanguage("OK", "OK", "حسناً"),
        "acc_title" to textsByLanguage(
            "My NOVALIV account", "Mon compte NOVALIV", "حسابي لدى NOVALIV"
        ),
        "acc_you_owe" to textsByLanguage("You owe", "Vous devez", "عليك"),
        "acc_credits" to textsByLanguage("Credits", "Crédits", "الرصيد"),
        "acc_to_pay" to textsByLanguage("Left to pay", "Reste à payer", "المتبقي للدفع"),
        "acc_rule_credit_first" to textsByLanguage(
            "Your commissions are first taken from your credits; the rest is to be paid to NOVALIV.",
            "Vos commissions sont d'abord déduites de vos crédits ; le reste est à régler à NOVALIV.",
            "تُخصم عمولاتك أولاً من رصيدك، والباقي يُسدَّد إلى NOVALIV."
        ),
        "acc_debt_limit" to textsByLanguage(
            "Above %s, your account is suspended until it is paid.",
            "Au-delà de %s, votre compte est suspendu jusqu'au règlement.",
            "إذا تجاوز المبلغ %s يُعلَّق حسابك إلى غاية التسديد."
        ),
        "acc_how_to_pay" to textsByLanguage(
            "How to pay", "Comment payer", "طريقة الدفع"
        ),
        "acc_pay_fallback" to textsByLanguage(
            "Contact NOVALIV on 0555 01 02 03.",
            "Contactez NOVALIV au 0555 01 02 03.",
            "اتصل بـ NOVALIV على 0555 01 02 03."
        ),
        "history_summary_today_net" to textsByLanguage(
            "Today: %1\$d job(s) · you earn %2\$s",
            "Aujourd'hui : %1\$d course(s) · vous gagnez %2\$s",
            "اليوم: %1\$d طلب · تربح %2\$s"
        ),
        "history_commission_known_note" to textsByLanguage(
            "For each job: its price, the NOVALIV commission and what you earn. The commission goes to your account: taken from your credits, otherwise to be paid to NOVALIV.",
            "Pour chaque course : son prix, la commission NOVALIV et ce que vous gagnez. La commission va sur votre compte : déduite de vos crédits, sinon à payer à NOVALIV.",
            "لكل طلب: ثمنه وعمولة NOVALIV وما تربحه. تُسجَّل العمولة في حسابك: تُخصم من رصيدك، وإلا تُدفع إلى NOVALIV."
        ),
        "history_server_note" to textsByLanguage(
            "Jobs recorded by NOVALIV, on all your phones.",
            "Courses enregistrées par NOVALIV, sur tous vos téléphones.",
            "الطلبات المسجَّلة لدى NOVALIV، على كل هواتفك."
        ),
        // %d = nombre de courses
        "history_total_jobs" to textsByLanguage("%d job(s)", "%d course(s)", "%d طلب")
    )

    /** Raccourci commun de construction de la table trilingue. */
    private fun textsByLanguage(en: String, fr: String, ar: String): Map<String, String> =
        mapOf("en" to en, "fr" to fr, "ar" to ar)
}
