/*
 * Holds the on-screen texts of a phone-pairing verification flow in English, French and Arabic,
 * each under a string key: the verification request, the prompt on the old device, the WhatsApp
 * confirmation steps, and error and account messages. A file-private constant holds a phone number
 * wrapped in Unicode directional isolates, with no-break spaces. It is interpolated only into the
 * Arabic texts, so the number reads left to right inside right-to-left text. The object exposes
 * one read-only map, and each value comes from a t3 call given English, French and Arabic in that
 * order. Some texts hold positional placeholders that callers fill when formatting.
 */
package com.example.ui.components

// Numéro isolé (U+2066…U+2069, espaces insécables) pour rester lisible dans le texte arabe.
private const val TEL = "\u20660500\u00a012\u00a034\u00a056\u2069"

/**
 * The map is built once, when the object is first accessed. Its keys are all distinct, so mapOf
 * never lets a later duplicate silently replace an earlier entry. Placeholders are written as
 * %1\$s in source: the backslash stops Kotlin from reading $s as a string template, so the stored
 * text holds %1$s. Arguments must match each key's placeholders in order and type. pair_old_body
 * takes two strings, pair_wa_code takes a string then an integer, pair_too_many takes one integer,
 * and pair_wa_body and pair_account_row take one string each. All three languages of a key share
 * the same placeholders, so one argument list serves every language.
 */
object TranslationsPairing166 {

    // Chaque entrée : t3(en, fr, ar).
    val dict: Map<String, Map<String, String>> = mapOf(

        "pair_verif_title" to t3(
            "Verification requested",
            "Vérification demandée",
            "تم طلب التحقق",
        ),
        "pair_verif_body" to t3(
            "This number is already used on another device. " +
                "For your safety, we need to check it is you. " +
                "Nothing is activated on this phone meanwhile.",
            "Ce numéro est déjà utilisé sur un autre appareil. " +
                "Pour votre sécurité, nous devons vérifier que c'est bien vous. " +
                "Rien n'est activé sur ce téléphone en attendant.",
            "هذا الرقم مستخدم بالفعل على جهاز آخر. " +
                "لحمايتك، يجب أن نتأكد أنك أنت. " +
                "لن يتم تفعيل أي شيء على هذا الهاتف في الوقت الحالي.",
        ),
        "pair_verif_body_burst" to t3(
            "Several attempts were made on this number in a short time. " +
                "For your safety, we need to check it is you.",
            "Plusieurs essais ont eu lieu en peu de temps sur ce numéro. " +
                "Pour votre sécurité, nous devons vérifier que c'est bien vous.",
            "تمت عدة محاولات في وقت قصير على هذا الرقم. " +
                "لحمايتك، يجب أن نتأكد أنك أنت.",
        ),
        "pair_verif_body_multi" to t3(
            "This phone was used with several numbers. " +
                "For your safety, we need to check this number.",
            "Ce téléphone a été utilisé avec plusieurs numéros. " +
                "Pour votre sécurité, nous devons vérifier ce numéro.",
            "تم استخدام هذا الهاتف مع عدة أرقام. " +
                "لحمايتك، يجب أن نتحقق من هذا الرقم.",
        ),
        "pair_verif_way_wa" to t3(
            "Confirm on WhatsApp (about 1 minute)",
            "Confirmer par WhatsApp (environ 1 minute)",
            "التأكيد عبر واتساب (حوالي دقيقة)",
        ),
        "pair_verif_way_old" to t3(
            "We notified your old phone: tap “It's me” on it.",
            "Nous avons prévenu votre ancien téléphone : appuyez sur « C'est moi » dessus.",
            "أبلغنا هاتفك القديم: اضغط «أنا» عليه.",
        ),
        "pair_verif_way_compos" to t3(
            "Or write to VALMORA: we will answer as soon as possible.",
            "Ou écrivez à VALMORA : nous vous répondons dès que possible.",
            "أو اكتب إلى VALMORA: سنرد عليك في أقرب وقت.",
        ),
        "pair_verif_code" to t3(
            "Your verification number:",
            "Votre numéro de vérification :",
            "رقم التحقق الخاص بك:",
        ),
        "pair_verif_code_hint" to t3(
            "Give it to VALMORA if asked.",
            "Donnez-le à VALMORA si on vous le demande.",
            "أعطه لـ VALMORA إذا طُلب منك.",
        ),
        "pair_verif_wait" to t3(
            "Waiting for verification…",
            "En attente de la vérification…",
            "في انتظار التحقق…",
        ),
        "pair_verif_compos_btn" to t3(
            "Write to VALMORA on WhatsApp",
            "Écrire à VALMORA sur WhatsApp",
            "اكتب إلى VALMORA على واتساب",
        ),
        "pair_verif_refused_title" to t3(
            "Verification refused",
            "Vérification refusée",
            "تم رفض التحقق",
        ),
        "pair_verif_refused_body" to t3(
            "The verification was refused. For any question, call " +
                "VALMORA: 0500 12 34 56.",
            "La vérification a été refusée. Pour toute question, appelez " +
                "VALMORA : 0500 12 34 56.",
            "تم رفض التحقق. لأي سؤال، اتصل بـ VALMORA: $TEL.",
        ),

        "pair_old_title" to t3(
            "Another device is trying to use your number",
            "Un autre appareil essaie d'utiliser votre numéro",
            "جهاز آخر يحاول استخدام رقمك",
        ),
        "pair_old_body" to t3(
            "Device: %1\$s. Verification number: %2\$s (is it the same as on the new phone?). " +
                "If you are changing phone, tap “It's me”. Otherwise tap “It's not me”: nothing will be activated.",
            "Appareil : %1\$s. Numéro de vérification : %2\$s (est-ce le même que sur le nouveau téléphone ?). " +
                "Si vous changez de téléphone, appuyez sur « C'est moi ». " +
                "Sinon, appuyez sur « Ce n'est pas moi » : rien ne sera activé.",
            "الجهاز: %1\$s. رقم التحقق: %2\$s (هل هو نفسه على الهاتف الجديد؟). " +
                "إذا كنت تغيّر هاتفك، اضغط «أنا». وإلا اضغط «لست أنا»: لن يتم تفعيل أي شيء.",
        ),
        "pair_old_yes" to t3(
            "It's me (new phone)",
            "C'est moi (nouveau téléphone)",
            "أنا (هاتف جديد)",
        ),
        "pair_old_no" to t3(
            "It's not me",
            "Ce n'est pas moi",
            "لست أنا",
        ),
        "pair_old_done" to t3(
            "Thank you. The new phone will be activated.",
            "Merci. Le nouveau téléphone va être activé.",
            "شكراً. سيتم تفعيل الهاتف الجديد.",
        ),
        "pair_old_refused" to t3(
            "Thank you. Nothing was activated. VALMORA has been told.",
            "Merci. Rien n'a été activé. VALMORA est prévenu.",
            "شكراً. لم يتم تفعيل أي شيء. تم إبلاغ VALMORA.",
        ),

        "pair_busy" to t3(
            "Securing your account…",
            "Sécurisation de votre compte…",
            "جارٍ تأمين حسابك…",
        ),
        "pair_wa_title" to t3(
            "Confirm your number on WhatsApp",
            "Confirmez votre numéro par WhatsApp",
            "أكّد رقمك عبر واتساب",
        ),
        "pair_wa_body" to t3(
            "To protect your account, send a WhatsApp message from %1\$s. " +
                "It is already written: tap “Open WhatsApp”, then Send.",
            "Pour protéger votre compte, envoyez un message WhatsApp depuis le numéro %1\$s. " +
                "Il est déjà écrit : appuyez sur « Ouvrir WhatsApp », puis sur Envoyer.",
            "لحماية حسابك، أرسل رسالة واتساب من الرقم %1\$s. " +
                "الرسالة جاهزة: اضغط «فتح واتساب» ثم «إرسال».",
        ),
        "pair_wa_warn" to t3(
            "Only send this message if you asked for it yourself, from this phone. " +
                "VALMORA will never ask you to pass it on to anyone.",
            "N'envoyez ce message que si vous l'avez demandé vous-même, depuis ce téléphone. " +
                "VALMORA ne vous demandera jamais de le transmettre à quelqu'un.",
            "لا ترسل هذه الرسالة إلا إذا طلبتها بنفسك من هذا الهاتف. " +
                "لن يطلب منك VALMORA أبداً إرسالها لأي شخص.",
        ),
        "pair_wa_open" to t3(
            "Open WhatsApp",
            "Ouvrir WhatsApp",
            "فتح واتساب",
        ),
        "pair_wa_wait" to t3(
            "Waiting for your WhatsApp message…",
            "En attente de votre message WhatsApp…",
            "في انتظار رسالتك على واتساب…",
        ),
        "pair_wa_code" to t3(
            "Code: %1\$s (valid %2\$d min)",
            "Code : %1\$s (valable %2\$d min)",
            "الرمز: %1\$s (صالح %2\$d دقائق)",
        ),
        "pair_wa_new_code" to t3(
            "New code",
            "Nouveau code",
            "رمز جديد",
        ),
        "pair_wa_problem" to t3(
            "WhatsApp not working? Contact VALMORA",
            "WhatsApp ne marche pas ? Écrire à VALMORA",
            "واتساب لا يعمل؟ اكتب إلى VALMORA",
        ),
        "pair_wa_cant_open" to t3(
            "Cannot open WhatsApp.",
            "Impossible d'ouvrir WhatsApp.",
            "تعذّر فتح واتساب.",
        ),
        "pair_done" to t3(
            "Phone confirmed",
            "Téléphone confirmé",
            "تم تأكيد الهاتف",
        ),
        "pair_later" to t3(
            "Later",
            "Plus tard",
            "لاحقاً",
        ),
        "pair_revoked_title" to t3(
            "This phone is no longer confirmed",
            "Ce téléphone n'est plus confirmé",
            "لم يعد هذا الهاتف مؤكداً",
        ),
        "pair_revoked_body" to t3(
            "Another phone was confirmed for your number, " +
                "or VALMORA reset your account. Confirm this phone to continue.",
            "Un autre téléphone a été confirmé pour votre numéro, " +
                "ou VALMORA a réinitialisé votre compte. Confirmez ce téléphone pour continuer.",
            "تم تأكيد هاتف آخر لرقمك، أو أعاد VALMORA ضبط حسابك. " +
                "أكّد هذا الهاتف للمتابعة.",
        ),
        "pair_again" to t3(
            "Confirm this phone",
            "Confirmer ce téléphone",
            "تأكيد هذا الهاتف",
        ),
        "pair_locked" to t3(
            "Your confirmation is blocked for your safety. " +
                "Call VALMORA: 0500 12 34 56.",
            "Votre confirmation est bloquée pour votre sécurité. " +
                "Appelez VALMORA : 0500 12 34 56.",
            "تأكيدك موقوف لحمايتك. اتصل بـ VALMORA: $TEL.",
        ),
        "pair_expired" to t3(
            "Time ran out. Start again.",
            "Le délai est dépassé. Recommencez.",
            "انتهت المهلة. أعد المحاولة.",
        ),
        "pair_too_many" to t3(
            "Too many attempts. Try again in %1\$d min.",
            "Trop d'essais. Réessayez dans %1\$d min.",
            "محاولات كثيرة. أعد المحاولة بعد %1\$d دقيقة.",
        ),
        "pair_offline" to t3(
            "No connection: try again",
            "Pas de connexion : réessayez",
            "لا يوجد اتصال: أعد المحاولة",
        ),
        "pair_account_row" to t3(
            "Phone confirmed on %1\$s",
            "Téléphone confirmé le %1\$s",
            "تم تأكيد الهاتف في %1\$s",
        ),
        "pair_unpair" to t3(
            "Remove this phone from this number",
            "Retirer ce téléphone de ce numéro",
            "إزالة هذا الهاتف من هذا الرقم",
        ),
        "pair_unpair_ask" to t3(
            "This phone will receive nothing for this number. Continue?",
            "Ce téléphone ne recevra plus rien pour ce numéro. Continuer ?",
            "لن يستقبل هذا الهاتف أي شيء لهذا الرقم. المتابعة؟",
        ),
        "pair_retry" to t3(
            "Try again",
            "Réessayer",
            "أعد المحاولة",
        ),
        "pair_call_compos" to t3(
            "Call VALMORA",
            "Appeler VALMORA",
            "اتصل بـ VALMORA",
        ),
        "pair_cancel" to t3(
            "Cancel",
            "Annuler",
            "إلغاء",
        ),
        "pair_view" to t3(
            "See",
            "Voir",
            "عرض",
        ),
        "pair_banner" to t3(
            "Verification requested",
            "Vérification demandée",
            "تم طلب التحقق",
        ),
        "pair_failed" to t3(
            "The confirmation did not work. Try again in a moment.",
            "La confirmation n'a pas abouti. Réessayez dans un instant.",
            "لم ينجح التأكيد. أعد المحاولة بعد قليل.",
        ),
        "pair_pub" to t3(
            "Security check",
            "Vérification de sécurité",
            "فحص أمني",
        ),
    )
}
