package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/**
 * Edits the courier's enabled delivery categories, starting from a comma-separated preference
 * string.
 */
@Composable
private fun TypePrefsPage(
    lang: String,
    initialPrefs: String?,
    phone: String,
    viewModel: DeliveryViewModel
) {
    val scope = rememberCoroutineScope()
    val allCats = listOf("food", "person", "document", "big", "heavy")
    // A blank or missing preference string means every category is enabled
    val initialSet =
        if (initialPrefs.isNullOrBlank()) allCats.toSet()
        else initialPrefs.split(",").map { it.trim() }.filter { it in allCats }.toSet()
    // Seeded only on first composition and restored after recreation, so a later change to
    // initialPrefs does not reset these toggles. A non-blank string with no known category, such
    // as "xyz", leaves every toggle off. "food, heavy,xyz" turns on only food and heavy.
    var foodOn by rememberSaveable { mutableStateOf("food" in initialSet) }
    var personOn by rememberSaveable { mutableStateOf("person" in initialSet) }
    var docOn by rememberSaveable { mutableStateOf("document" in initialSet) }
    var bigOn by rememberSaveable { mutableStateOf("big" in initialSet) }
    var heavyOn by rememberSaveable { mutableStateOf("heavy" in initialSet) }
    // Plain remember, so the saved label falls back to the save text after recreation while the
    // toggles keep their values.
    var saved by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            Translations.get("c_prefs_sub", lang),
            color = CourierColors.muted, fontSize = 15.sp, lineHeight = 21.sp,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
        ) {
            // Every toggle clears saved, so the button returns to the save label and primary style
            // after any edit.
            val rows = listOf(
                "c_prefs_food" to (foodOn to { v: Boolean -> foodOn = v; saved = false }),
                "c_prefs_person" to (personOn to { v: Boolean -> personOn = v; saved = false }),
                "c_prefs_doc" to (docOn to { v: Boolean -> docOn = v; saved = false }),
                "c_prefs_big" to (bigOn to { v: Boolean -> bigOn = v; saved = false }),
                "c_prefs_heavy" to (heavyOn to { v: Boolean -> heavyOn = v; saved = false })
            )
            rows.forEachIndexed { i, (key, state) ->
                val (checked, onChange) = state
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 64.dp)
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        Translations.get(key, lang),
                        color = CourierColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 23.sp, modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = checked, onCheckedChange = onChange,
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = CourierColors.green)
                    )
                }
                // Dividers go only between rows, so five rows get four lines and none sits under
                // the last row.
                if (i < rows.size - 1) {
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        CourierButton(
            Translations.get(if (saved) "c_prefs_saved" else "c_prefs_save", lang),
            {
                // The coroutine is tied to this composition and is cancelled if the page leaves
                // before the 800 ms pass. Repeated taps start several delays, and each one sets
                // saved to true.
                scope.launch { kotlinx.coroutines.delay(800); saved = true }
            },
            style = if (saved) CourierBtn.Green else CourierBtn.Primary,
            testTag = "prefs_save"
        )
    }
}
