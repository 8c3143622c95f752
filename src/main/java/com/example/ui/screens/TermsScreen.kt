/*
 * Shows the terms of use in one of three languages and, unless read-only, collects the user's
 * agreement before letting them continue. TermsScreen keeps no language state of its own: a chip
 * tap reports a code through onLanguageSelected, and the text changes only once the caller passes
 * that code back as lang. On every composition the article cards are rebuilt by termsSections,
 * which picks a text set by lang and fills in the cancellation, credit and blocking figures from
 * AppConditions, dropping clauses whose figures are zero. The footer offers either a close button
 * that calls onClose, or a checkbox row that must be ticked before the accept button calls
 * onAccept.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import com.example.data.model.AppConditions
import com.example.ui.components.Translations

/**
 * Écran « Conditions d'utilisation ». Contenu structuré par thème ; les valeurs
 * (délais, crédits) viennent d'AppConditions.
 *
 * Le sélecteur de langue est aussi présent sur cet écran.
 */
@Composable
fun TermsScreen(
    lang: String,
    conditions: AppConditions,
    onLanguageSelected: (String) -> Unit,
    onAccept: () -> Unit,
    modifier: Modifier = Modifier,
    // Lecture seule : pas d'accord à donner, seulement un bouton Fermer.
    readOnly: Boolean = false,
    onClose: (() -> Unit)? = null,
) {
    // Agreement starts unticked, so the accept button starts disabled. rememberSaveable keeps the
    // tick across configuration changes and saved-state restores. A language switch does not clear
    // it either, because lang is only a parameter and the state stays in the same composition.
    // Only the non-read-only footer reads or writes it.
    var agreed by rememberSaveable { mutableStateOf(false) }
    // The context is captured during composition so that the link's click lambda, which is not a
    // composable scope, can still start an activity with it.
    val context = androidx.compose.ui.platform.LocalContext.current
    // A fixed dark colour rather than a theme colour, so the header looks the same in light and
    // dark themes. It is the header background behind the white titles and also the label colour
    // of the selected language chip.
    val ink = Color(0xFF111827)
    // Read in composable scope here and only used as the colour of the full-terms link text.
    val primary = MaterialTheme.colorScheme.primary

    // Three stacked areas: the fixed header, a weighted scrolling middle, and the footer. The
    // safe-drawing inset padding keeps all three clear of system bars and cutouts.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .testTag("terms_screen"),
    ) {
        // ── Entête ──
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ink)
                .padding(horizontal = 20.dp, vertical = 18.dp),
        ) {
            // Logo on the left, with the title and subtitle stacked to its right.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The logo has no content description because the title beside it already names
                // the screen for accessibility services.
                Image(
                    painter = painterResource(R.drawable.ic_delivro_logo),
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                )
                // Gap between the logo and the text column.
                Spacer(Modifier.width(10.dp))
                // Title and subtitle text come from Translations for the current lang, so they
                // follow the same language switch as the articles.
                Column {
                    // White on the fixed dark header, independent of the theme's onBackground
                    // colour.
                    Text(Translations.get("terms_title", lang), color = Color.White,
                        fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    // A muted grey so the subtitle ranks below the title on the dark background.
                    Text(Translations.get("terms_subtitle", lang),
                        color = Color(0xFFC9D0DE), fontSize = 12.sp)
                }
            }
            // Separates the title block from the language chips.
            Spacer(Modifier.height(12.dp))
            // Sélecteur de langue.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The codes must match the keys termsSections switches on. "fr" and "ar" have
                // their own branches, while "en" reaches the English text through the else branch.
                // If lang is any other code, no chip is selected but English articles are still
                // shown.
                listOf("fr" to "Français", "ar" to "العربية", "en" to "English").forEach { (code, label) ->
                    val selected = lang == code
                    // Selection is derived only from lang. Tapping a chip does not select it
                    // locally; it only calls onLanguageSelected, and tapping the already selected
                    // chip reports the same code again.
                    FilterChip(
                        selected = selected,
                        onClick = { onLanguageSelected(code) },
                        label = {
                            Text(
                                label,
                                color = if (selected) ink else Color.White,
                            )
                        },
                        modifier = Modifier.testTag("terms_lang_$code"),
                    )
                }
            }
        }

        // ── Articles ──
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The list is rebuilt on each recomposition of this column. Cards appear in list
            // order, and each language branch supplies eight sections with the same icons in the
            // same order.
            termsSections(lang, conditions).forEach { section ->
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 1.dp,
                ) {
                    // Icon tile on the left, with the title and body to its right.
                    Row(modifier = Modifier.padding(14.dp)) {
                        // A fixed 38 dp tile that centres the section's emoji icon string on a
                        // primaryContainer background.
                        Box(
                            modifier = Modifier
                                .size(38.dp)
                                .background(
                                    MaterialTheme.colorScheme.primaryContainer,
                                    RoundedCornerShape(10.dp),
                                ),
                            contentAlignment = Alignment.Center,
                        ) { Text(section.icon, fontSize = 18.sp) }
                        // Gap between the icon tile and the text.
                        Spacer(Modifier.width(12.dp))
                        // The text column takes the remaining row width, so long bodies wrap
                        // instead of pushing the icon away.
                        Column {
                            // Section heading in bold titleSmall.
                            Text(section.title, fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall)
                            // Small gap between the heading and the body.
                            Spacer(Modifier.height(2.dp))
                            // The body carries the interpolated figures. Its colour is
                            // onSurfaceVariant so it reads as secondary to the heading.
                            Text(
                                section.body,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }
            // Lien vers le texte intégral hébergé ; un échec d'ouverture est ignoré.
            Text(
                text = Translations.get("terms_full", lang),
                modifier = Modifier
                    .clickable {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles ACTION_VIEW for the address. runCatching turns that into a
                        // discarded failure, so a tap on the link does nothing in that case.
                        runCatching {
                            // FLAG_ACTIVITY_NEW_TASK lets the view intent start even when the
                            // captured context is not an Activity.
                            context.startActivity(
                                android.content.Intent(
                                    android.content.Intent.ACTION_VIEW,
                                    android.net.Uri.parse("https://www.app-terms.example/terms"),
                                ).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                    .padding(vertical = 4.dp)
                    .testTag("terms_full_link"),
                color = primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // ── Bas : accord puis accès (ou lecture seule : Fermer) ──
        Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 0.dp, shadowElevation = 12.dp) {
            // Read-only mode has no agreement step at all; agreed is neither shown nor needed.
            if (readOnly) {
                // Same padding as the agreement footer, so both variants have the same outer
                // layout.
                Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    // When onClose is null the button is still shown and enabled, but a tap does
                    // nothing. It uses a minimum height of 56 dp, which lets larger text grow it,
                    // unlike the fixed 52 dp accept button.
                    Button(
                        onClick = { onClose?.invoke() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .testTag("terms_close_btn"),
                        shape = RoundedCornerShape(14.dp),
                    ) { Text(Translations.get("close", lang), fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                }
            } else Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                // Toute la ligne est cliquable, pas seulement la case.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { agreed = !agreed }
                        .testTag("terms_agree_row"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A tap on the box itself is handled by the checkbox's own onCheckedChange,
                    // which sets agreed to the new value. Taps elsewhere on the row flip agreed
                    // through the row's click handler.
                    Checkbox(
                        checked = agreed,
                        onCheckedChange = { agreed = it },
                        modifier = Modifier.testTag("terms_agree"),
                    )
                    // The agreement sentence sits right of the box, and tapping it also counts as
                    // tapping the row.
                    Text(
                        Translations.get("terms_agree", lang),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Separates the agreement row from the accept button.
                Spacer(Modifier.height(8.dp))
                // The button stays disabled until agreed is true, and onAccept is passed through
                // unchanged. The screen does not reset agreed after acceptance; moving on is left
                // to the caller.
                Button(
                    onClick = onAccept,
                    enabled = agreed,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .testTag("terms_accept_btn"),
                    shape = RoundedCornerShape(14.dp),
                ) {
                    // Label from Translations, so it switches language together with the articles.
                    Text(
                        Translations.get("terms_accept", lang),
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Les articles, en 3 langues. Les chiffres viennent d'[AppConditions].
 */
fun termsSections(lang: String, c: AppConditions): List<TermsSection> {
    // Minutes of free cancellation after a courier accepts; it is shown only in the cancellation
    // text that has a fee.
    val free = c.cancelFreeMin
    // The fee and the two credits are converted with toInt so they print as whole amounts without
    // a decimal part. A fee below one therefore becomes 0 and selects the no-fee wording.
    val fee = c.cancelLateFee.toInt()
    val welcome = c.welcomeCredit.toInt()
    val referral = c.referralCredit.toInt()
    // Limit, period and block length feed only the optional blocking sentence in the cancellation
    // article.
    val limit = c.cancelLimit
    val days = c.cancelPeriodDays
    val hours = c.blockHours
    // The blocking sentence appears only when both the limit and the block hours are positive. For
    // example, limit 3, days 7 and hours 24 give "More than 3 cancellations in 7 days … block the
    // account for 24 h". With limit 0 or hours 0 the sentence is an empty string. Days are not
    // checked, so they are printed as given.
    val limited = limit > 0 && hours > 0
    // Any lang other than "ar" or "fr" gets the English list. In the cancellation article, a fee
    // of 200 with free set to 5 reads "Free until a courier accepts, then for 5 minutes after.
    // Later, a 200 DA fee…", while a fee of 0 gives "Free until the parcel is picked up.". In the
    // courier article, the welcome and referral clauses appear only for positive credits, and the
    // closing sentence on what credit pays appears if either credit is positive.
    return when (lang) {
        "ar" -> listOf(
            TermsSection("📦", "الخدمة",
                "يربط Delivro بين المرسلين والموصّلين المستقلين. توفّر ACME المنصة " +
                    "فقط؛ ينفّذ الموصّل التوصيل تحت مسؤوليته."),
            TermsSection("💰", "السعر والدفع",
                "السعر المعروض قبل التأكيد (أو سعر العرض الذي تختاره) هو السعر المستحق. " +
                "يرتفع السعر حسب المركبة اللازمة للطرد: الشاحنة الصغيرة والشاحنة أغلى " +
                "من الدراجة والسيارة. الدفع عند التسليم ما لم يُتفق على غير ذلك. قد " +
                "تقتطع المنصة عمولة يُعلن عنها في التطبيق."),
            TermsSection("⏱️", "الإلغاء",
                (if (fee > 0) "الإلغاء مجاني قبل قبول الموصّل للطلب ولمدة $free دقائق بعد قبوله. " +
                    "بعدها تُفرض $fee دج تُدفع للموصّل الذي تنقّل."
                 else "الإلغاء مجاني قبل استلام الطرد.") +
                    " بعد استلام الطرد لا يمكن إلغاء الطلب إطلاقاً، ويجب تسليمه." +
                    (if (limited) " أكثر من $limit إلغاءات خلال $days أيام (المرسل بعد قبول الطلب، " +
                        "الموصّل عند التخلي عن طلب) تؤدي إلى إيقاف الحساب مؤقتاً لمدة $hours ساعة؛ " +
                        "ينبّهك التطبيق قبل ذلك." else "")),
            TermsSection("🛵", "الموصّلون",
                "مستقلون، بمركبة مؤمَّنة، طلب واحد في كل مرة، ويرسلون وثائقهم عبر واتساب " +
                "للاعتماد." + (if (welcome > 0) " رصيد ترحيبي $welcome دج عند اعتماد الحساب" else "") +
                (if (referral > 0) "، و$referral دج عن كل موصّل تدعوه برمز QR عند اعتماده" else "") +
                (if (welcome > 0 || referral > 0) ". الرصيد يدفع العمولات فقط ولا يُسترد نقداً." else "") +
                " ترتيب أسبوعي: يحصل الأوائل على مكافأة في شكل رصيد؛ أي طلب وهمي يؤدي إلى الإقصاء."),
            TermsSection("⚖️", "المسؤولية",
                "Delivro وACME غير مسؤولتين عن أي نزاع بين المرسل والمستلم والموصّل " +
                "(طرد مفقود أو تالف، محتوى، تأخير، دفع، سلوك). يسوّي الأطراف خلافاتهم فيما بينهم."),
            TermsSection("🚫", "الممنوعات",
                "كل ما هو غير قانوني أو خطير، الطلبات الوهمية، الحسابات المزيفة، الإساءة " +
                "والاحتيال: يؤدي إلى تعليق الحساب."),
            TermsSection("🔒", "بياناتك",
                "نجمع فقط ما يلزم للتوصيل، لا نبيع أي بيانات، ويمكنك طلب حذف حسابك في أي وقت."),
            TermsSection("📞", "القانون والدعم", "يسري القانون الجزائري. الدعم: 0555 12 34 56 — www.platform-company.example"),
        )
        "fr" -> listOf(
            TermsSection("📦", "Le service",
                "Delivro met en relation des expéditeurs et des livreurs indépendants. " +
                    "ACME fournit la plateforme ; la livraison est faite par le livreur, " +
                    "sous sa responsabilité."),
            TermsSection("💰", "Prix et paiement",
                "Le prix affiché avant validation — ou celui de l'offre que vous choisissez " +
                    "— est le prix dû. Il dépend du véhicule nécessaire au colis : fourgon " +
                    "et camionnette coûtent plus cher que scooter et voiture. Paiement à la " +
                    "livraison, sauf accord contraire. La plateforme peut prélever une " +
                    "commission, indiquée dans l'application."),
            TermsSection("⏱️", "Annulation",
                (if (fee > 0) "Gratuite tant qu'aucun livreur n'a accepté, puis pendant $free minutes " +
                    "après son acceptation. Au-delà, $fee DA de frais, reversés au livreur " +
                    "qui s'est déplacé."
                 else "Gratuite tant que le colis n'est pas récupéré.") +
                    " Une fois le colis récupéré, aucune annulation n'est possible : " +
                    "la course doit être livrée." +
                    (if (limited) " Plus de $limit annulations en $days jours (expéditeur " +
                        "après l'acceptation, livreur qui rend une course) bloquent le compte " +
                        "$hours h ; l'application vous prévient avant." else "")),
            TermsSection("🛵", "Livreurs",
                "Indépendants, véhicule assuré, une course à la fois ; ils envoient leurs " +
                    "documents par WhatsApp pour être certifiés." +
                    (if (welcome > 0) " Crédit de bienvenue de $welcome DA à la validation du compte" else "") +
                    (if (referral > 0) ", et $referral DA pour chaque livreur invité par votre QR code, à sa validation" else "") +
                    (if (welcome > 0 || referral > 0) ". Le crédit paie les commissions ; il n'est pas remboursable en espèces." else "") +
                    " Classement chaque semaine : les premiers reçoivent une prime en crédit ; " +
                    "une fausse course exclut du classement."),
            TermsSection("⚖️", "Responsabilité",
                "Delivro et ACME ne sont responsables d'aucun litige entre expéditeur, " +
                    "destinataire et livreur (colis perdu ou abîmé, contenu, retard, paiement, " +
                    "comportement). Les parties règlent leur différend entre elles."),
            TermsSection("🚫", "Interdit",
                "Tout envoi illégal ou dangereux, les fausses courses, les faux comptes, les " +
                    "insultes et la fraude : le compte est suspendu."),
            TermsSection("🔒", "Vos données",
                "Seulement ce qu'il faut pour livrer, aucune vente de données, suppression " +
                    "du compte sur simple demande."),
            TermsSection("📞", "Droit et contact", "Droit algérien. Support : 0555 12 34 56 — www.platform-company.example"),
        )
        else -> listOf(
            TermsSection("📦", "The service",
                "Delivro connects senders with independent couriers. ACME provides the " +
                    "platform; the courier carries out the delivery under their own responsibility."),
            TermsSection("💰", "Price and payment",
                "The price shown before you confirm — or the price of the offer you pick — " +
                    "is the price due. It depends on the vehicle the parcel needs: a van or " +
                    "a pickup truck costs more than a scooter or a car. Cash on delivery " +
                    "unless agreed otherwise. The platform may charge a commission, shown in the app."),
            TermsSection("⏱️", "Cancelling",
                (if (fee > 0) "Free until a courier accepts, then for $free minutes after. Later, a " +
                    "$fee DA fee goes to the courier who was on the way."
                 else "Free until the parcel is picked up.") +
                    " Once the parcel is picked up it cannot be cancelled at all: it must be delivered." +
                    (if (limited) " More than $limit cancellations in $days days (sender after " +
                        "acceptance, courier giving a job back) block the account for $hours h; " +
                        "the app warns you first." else "")),
            TermsSection("🛵", "Couriers",
                "Independent, insured vehicle, one job at a time; they send their documents " +
                    "on WhatsApp to be certified." +
                    (if (welcome > 0) " A $welcome DA welcome credit when the account is approved" else "") +
                    (if (referral > 0) ", and $referral DA for each courier invited with your QR code, once approved" else "") +
                    (if (welcome > 0 || referral > 0) ". Credit pays commissions; it cannot be cashed out." else "") +
                    " A weekly ranking rewards the leaders with a credit prize; a fake job means exclusion."),
            TermsSection("⚖️", "Liability",
                "Delivro and ACME are not responsible for any dispute between sender, " +
                    "recipient and courier (lost or damaged parcel, contents, delay, payment, " +
                    "behaviour). The parties settle it between themselves."),
            TermsSection("🚫", "Not allowed",
                "Anything illegal or dangerous, fake jobs, fake accounts, abuse and fraud: " +
                    "the account is suspended."),
            TermsSection("🔒", "Your data",
                "Only what a delivery needs, never sold, account deleted on request."),
            TermsSection("📞", "Law and contact", "Algerian law. Support: 0555 12 34 56 — www.platform-company.example"),
        )
    }
}
