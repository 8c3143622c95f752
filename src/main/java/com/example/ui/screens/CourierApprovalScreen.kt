/*
 * Renders a courier's account-approval state from a nullable status string and a failure flag,
 * choosing one of four presentations: loading, lookup failed, rejected, or waiting for approval.
 * Three values derived at the top drive every branch below: the icon, both texts, whether the
 * refresh button and pending badge appear, and whether the support card is added. The screen holds
 * no state of its own. The caller re-runs the lookup through onRefresh and recomposes the screen
 * with new status and failed values. All visible strings go through the private localize helper,
 * which picks French, Arabic or English by language code.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.components.SupportContactCard

/**
 * Shown to a courier whose account is registered but not yet admin-approved. While [status] is
 * null and the lookup has not [failed], a spinner is shown; otherwise the screen explains the
 * pending, failed or rejected state. [onRefresh] re-checks the status on demand.
 */
@Composable
fun CourierApprovalPendingScreen(
    lang: String,
    courierName: String,
    status: String?,
    failed: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    allSet: Boolean = false,
    commission: Double = 0.0
) {
    // Loading means there is no answer yet and no error. Once failed is true the spinner stops,
    // even though status is still null.
    val isLoading = status == null && !failed
    // Only the exact uppercase string counts as a rejection. Any other non-null value, such as
    // "PENDING" or a lowercase "rejected", falls to the waiting branch.
    val rejected = status == "REJECTED"
    // The accent colour tints the circle background at 12% alpha, the spinner and the icon, so all
    // three switch together between the error and primary colours.
    val accent = if (rejected) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary

    Column(
        modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(72.dp).clip(CircleShape).background(accent.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) {
            // The failed, rejected and waiting states all show an icon. Only rejection uses the
            // info glyph, so a failed lookup still shows the check icon.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(34.dp), color = accent)
            } else {
                Icon(
                    imageVector = if (rejected) Icons.Filled.Info else Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(38.dp),
                    tint = accent
                )
            }
        }
        Spacer(Modifier.height(18.dp))
        Text(
            text = when {
                // The order of the when branches matters: isLoading is tested first, then failed
                // before rejected. A failed flag combined with a REJECTED status therefore shows
                // the failure title.
                isLoading -> localize(lang, "Checking your status…", "Vérification de votre statut…", "جارٍ التحقق من حالتك…")
                failed -> localize(lang, "Couldn't check your status", "Vérification impossible", "تعذر التحقق من حالتك")
                rejected -> localize(lang, "Not approved", "Non approuvé", "غير موافق عليه")
                else -> localize(lang, "Almost there, $courierName!", "Presque, $courierName !", "أوشكت, $courierName!")
            },
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = when {
                isLoading -> localize(lang, "One moment…", "Un instant…", "لحظة من فضلك…")
                failed -> localize(lang, "We couldn't reach the server. Check your connection and try again.", "Serveur injoignable. Vérifiez votre connexion et réessayez.", "تعذر الوصول إلى الخادم. تحقق من اتصالك وحاول مرة أخرى.")
                // The commission is truncated by toInt, so 1250.75 shows as 1250. A value of 0.0
                // or below uses the generic rejection text instead.
                rejected -> if (commission > 0) {
                        // Unpaid commission: access stays suspended until it is settled.
                        localize(lang,
                            "Your access is suspended because you owe ${commission.toInt()} DA in commission. Settle it with Colisway / Nordell to restore access.",
                            "Votre accès est suspendu car vous devez ${commission.toInt()} DA de commission. Réglez-les avec Colisway / Nordell pour rétablir l'accès.",
                            "تم تعليق وصولك لأنك مدين بـ ${commission.toInt()} دج عمولة. سوِّها مع Colisway / Nordell لاستعادة الوصول.")
                    } else {
                        localize(lang, "Your account was not approved. Please contact support if you think this is a mistake.", "Votre compte n'a pas été approuvé. Contactez le support si vous pensez qu'il s'agit d'une erreur.", "لم تتم الموافقة على حسابك. يرجى التواصل مع الدعم إذا كنت تعتقد أن هذا خطأ.")
                    }
                else -> if (allSet)
                    // allSet only switches the waiting message between two wordings and affects no
                    // other branch.
                    localize(lang, "You're all set! An admin needs to approve your account before you can send parcels. This is usually quick — tap below to check again.", "Vous êtes prêt ! Un administrateur doit approuver votre compte avant que vous puissiez envoyer des colis. C'est généralement rapide — appuyez ci-dessous pour vérifier.", "أنت جاهز! يجب أن يوافق المشرف على حسابك قبل أن تتمكن من إرسال الطرود. عادة ما يكون سريعًا — اضغط أدناه للتحقق مجددًا.")
                else
                    localize(lang, "You're registered! An admin needs to approve you before you can accept deliveries. This is usually quick — tap below to check again.", "Vous êtes inscrit ! Un administrateur doit vous approuver avant que vous puissiez accepter des livraisons. C'est généralement rapide — appuyez ci-dessous pour vérifier.", "لقد تم تسجيلك! يجب أن يوافق عليك المشرف قبل أن تتمكن من قبول التوصيلات. عادة ما يكون سريعًا — اضغط أدناه للتحقق مجددًا.")
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        // The refresh button is dropped whenever status is REJECTED, even if failed is also true,
        // so a rejected courier has no in-screen way to re-check.
        if (!rejected) {
            Spacer(Modifier.height(24.dp))
            // While loading, the button stays visible but disabled, so onClick cannot fire again
            // until the current check settles into a status or a failure.
            Button(
                onClick = onRefresh,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !isLoading,
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(Icons.Filled.Refresh, null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(localize(lang, "Check again", "Vérifier à nouveau", "تحقق مجددًا"), fontWeight = FontWeight.Bold)
            }
        }
        // The pending badge appears only in the waiting state, that is, a non-null status other
        // than REJECTED with no failure.
        if (!isLoading && !failed && !rejected) {
            Spacer(Modifier.height(14.dp))
            Text(
                "⏳ " + localize(lang, "Pending approval", "En attente d'approbation", "في انتظار الموافقة"),
                color = Color(0xFFE65100),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The support card is shown in every settled state (failed, rejected or waiting) and is
        // withheld only during loading.
        if (!isLoading) {
            Spacer(Modifier.height(24.dp))
            SupportContactCard(lang = lang)
        }
    }
}

/**
 * Any language code other than exactly "fr" or "ar" gets English, including an uppercase "FR" or
 * an unsupported code such as "de".
 */
private fun localize(lang: String, en: String, fr: String, ar: String): String = when (lang) {
    "fr" -> fr
    "ar" -> ar
    else -> en
}
