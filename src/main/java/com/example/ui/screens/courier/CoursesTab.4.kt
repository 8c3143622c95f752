package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.NetworkJob
import com.example.data.model.LdCountdown
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.offerPayText
import com.example.ui.components.courier.CourierColors
import com.example.ui.util.haversineKm

@Composable
private fun PendingOffer(job: NetworkJob, state: JobCardState) {
    // Without an offer of our own, nothing is drawn.
    val mine = job.myOffer ?: return
    val lang = state.lang
    // Bir muddat o'tgach sekund kamayadi → qolgan vaqt ko'rinishi.
    val left = LdCountdown.left(mine.expiresInS, state.fetchedAtMs, state.nowMs)
    Column(Modifier.fillMaxWidth().padding(top = 10.dp)) {
        when {
            mine.status == "PENDING" && left > 0 -> Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(CourierColors.amberSoft)
                    .padding(horizontal = 12.dp, vertical = 10.dp)
                    .testTag("job_offer_" + job.id),
            ) {
                Text(
                    "⏳ " + fmt(
                        Translations.get("c_offer_waiting", lang),
                        courierMoney(mine.amount, lang),
                        LdCountdown.label(left, lang),
                    ),
                    fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                    color = CourierColors.amber, lineHeight = 20.sp,
                )
                val pay = offerPayText(mine, lang)
                // The pay line is shown only when offerPayText returns text for this offer.
                if (pay != null) Text(
                    pay, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 19.sp,
                    color = CourierColors.green,
                    modifier = Modifier.padding(top = 4.dp).testTag("job_offer_pay_" + job.id),
                )
            }
            // A PENDING offer whose countdown has reached zero gets the same no-answer text as
            // EXPIRED, so the waiting box disappears as soon as time runs out, even while the
            // status still says PENDING.
            mine.status == "EXPIRED" || (mine.status == "PENDING" && left <= 0) -> Text(
                fmt(
                    Translations.get("c_offer_no_answer", lang),
                    courierMoney(mine.amount, lang),
                ),
                fontSize = 15.sp, color = CourierColors.muted, lineHeight = 20.sp,
            )
            // Other statuses show nothing here.
        }
    }
}


/**
 * Returns null when either the pickup or the dropoff lacks a latitude or longitude.
 */
fun cityKm(job: NetworkJob): Double? {
    val pLat = job.pickupLat
    val pLng = job.pickupLng
    if (pLat == null || pLng == null) return null
    val dLat = job.dropoffLat
    val dLng = job.dropoffLng
    if (dLat == null || dLng == null) return null
    // The straight-line distance is scaled up by 1.3, so 10 km between the points becomes 13 km.
    return haversineKm(pLat, pLng, dLat, dLng) * 1.3
}
