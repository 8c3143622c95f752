package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.NetworkJob
import com.example.data.model.LongDistance
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.InfoLine
import com.example.ui.screens.ldCourierBlockText

// Item keys and item bodies for the courier tab's jobs list, and the empty-state card
// shown when there are no jobs.

internal val courierJobKey: (NetworkJob) -> Any = { "c${it.id}" }
/**
 * Prefixes keep the keys of the two job kinds apart, so a courier job and a long-distance job with
 * the same id never clash if both lists share one lazy list, which rejects duplicate keys.
 */
internal val longDistanceJobKey: (NetworkJob) -> Any = { "l${it.id}" }

internal fun LazyListScope.coursesEmptyItem(lang: String) {
    item { EmptyCard(lang) }
}

internal fun LazyListScope.notForVehicleItem(model: CoursesTabModel, nfv: Int, lang: String, onChangeVehicle: () -> Unit) {
    item {
        InfoLine(
            "${model.vehicle.emoji} ${CourierRules.notForVehicleText(nfv, lang)}",
            Translations.get("c_change", lang), onChangeVehicle,
            testTag = "jobs_not_for_vehicle"
        )
    }
}

internal fun LazyListScope.outOfZoneItem(ooz: Int, model: CoursesTabModel, lang: String) {
    item {
        InfoLine("📍 ${CourierRules.outOfZoneText(ooz, model.radiusKm, lang)}", testTag = "jobs_out_of_zone")
    }
}

internal fun LazyListScope.ldBlockedItem(model: CoursesTabModel, lang: String, onChangeVehicle: () -> Unit) {
    item {
        // A null block text falls back to empty, so the line still shows the emoji alone.
        val text = model.ldBlock.ldCourierBlockText(lang) ?: ""
        InfoLine(
            "🚗 $text",
            if (model.ldBlock == LongDistance.CourierBlock.VEHICLE) Translations.get("c_change", lang) else null,
            onChangeVehicle,
            testTag = "ld_courier_blocked"
        )
    }
}

@Composable
private fun EmptyCard(lang: String) {
    // Modifier order matters: the first padding is outer margin, clip comes before background so
    // the white fill takes the rounded corners, and the last padding spaces the content inside the
    // border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
            .padding(horizontal = 20.dp, vertical = 32.dp)
            .testTag("jobs_empty"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("🛵", fontSize = 40.sp)
        Text(
            Translations.get("c_empty_title", lang),
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
            color = CourierColors.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            lineHeight = 27.sp,
        )
        Text(
            Translations.get("c_empty_body", lang),
            color = CourierColors.muted,
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            lineHeight = 24.sp,
        )
    }
}
