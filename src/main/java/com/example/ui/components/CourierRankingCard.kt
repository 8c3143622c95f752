package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.MyRank
import com.example.data.model.RankRules
import com.example.data.model.RankingInfo

private fun rankText(lang: String, en: String, fr: String, ar: String): String = when (lang) {
    "fr" -> fr
    "ar" -> ar
    else -> en
}

/** A leaderboard place: "1st", "2e", "#3" in Arabic. */
fun rankPlace(lang: String, place: Int): String = when (lang) {
    "fr" -> if (place == 1) "1er" else "${place}e"
    "ar" -> "#$place"
    else -> place.toString() + when {
        place % 100 in 11..13 -> "th"
        place % 10 == 1 -> "st"
        place % 10 == 2 -> "nd"
        place % 10 == 3 -> "rd"
        else -> "th"
    }
}

/** Whether the courier qualifies for a prize yet, or what is still missing. */
fun rankStatusLine(lang: String, me: MyRank, rules: RankRules): String = when {
    me.eligible -> rankText(lang, "eligible for prizes", "éligible aux primes", "مؤهل للمكافآت")
    me.delivered < rules.minDeliveries -> {
        val n = rules.minDeliveries - me.delivered
        rankText(lang, "$n more deliveries to qualify", "encore $n livraisons pour être éligible", "$n توصيلات أخرى للتأهل")
    }
    else -> rankText(
        lang,
        "${rules.minOnTimePct}% on time needed",
        "${rules.minOnTimePct} % à l'heure requis",
        "مطلوب ${rules.minOnTimePct}% في الوقت",
    )
}

/**
 * The courier's ranking for the current period: own place and points, the time left, the top
 * rows (the courier's own row highlighted) and the last prize won.
 */
@Composable
fun CourierRankingCard(ranking: RankingInfo, lang: String, nowMs: Long, modifier: Modifier = Modifier) {
    val me = ranking.me
    ElevatedCard(modifier = modifier.fillMaxWidth().testTag("ranking_card"), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("🏆 ${ranking.periodLabel}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
            val hoursLeft = ((ranking.endsAtMs - nowMs) / 3_600_000L).coerceAtLeast(0L)
            Text(
                rankText(lang, "Ends in ${hoursLeft} h", "Fin dans ${hoursLeft} h", "ينتهي خلال ${hoursLeft} س") +
                    " · " + rankText(lang, "${ranking.participants} couriers", "${ranking.participants} livreurs", "${ranking.participants} موصّل"),
                fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            val place = me.rank
            Text(
                (if (place != null) rankPlace(lang, place) + " · " else "") + "${me.score} pts · " + rankStatusLine(lang, me, ranking.rules),
                fontWeight = FontWeight.SemiBold, modifier = Modifier.testTag("ranking_me"),
            )
            ranking.top.forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(
                        "${rankPlace(lang, row.rank)}  ${row.name}",
                        fontWeight = if (row.me) FontWeight.ExtraBold else FontWeight.Normal,
                        color = if (row.me) MaterialTheme.colorScheme.primary else Color.Unspecified,
                    )
                    Text(
                        "${row.score} pts" + if (row.prize > 0) " · ${courierMoney(row.prize, lang)}" else "",
                        fontSize = 13.sp,
                    )
                }
            }
            ranking.lastPrize?.let { p ->
                Text(
                    "🎁 ${p.label} · ${rankPlace(lang, p.place)} · ${courierMoney(p.amount, lang)}",
                    fontSize = 12.sp, color = Color(0xFF2E7D32), fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
