/*
 * Renders the AI routing section of a driver's active-job card as a Compose column-scope lambda
 * object. A header row pairs a translated title with a button whose click handler and label come
 * from RequestStrategyClick and StrategyButtonContent. Two MutableState holders are shared with
 * that handler. The loading flag shows a progress bar, and the strategy text appears below it when
 * not blank. Reading their values here makes the card recompose when they change.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.components.Translations
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing the composable function type lets an instance be passed directly wherever
 * ColumnScope content is expected; every input is fixed at construction, so showing another job or
 * language needs a new instance.
 */
internal class DriverJobCardContent(
    private val coroutineScope: CoroutineScope,
    private val activeJob: DeliveryRequest,
    private val activeDriver: DriverProfile,
    private val lang: String,
    private val isStrategyLoadingState: MutableState<Boolean>,
    private val aiStrategyTextState: MutableState<String>
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(p1: ColumnScope) {
        // Copies the constructor properties into locals so the remember keys and the handler
        // construction below refer to one consistent set of values.
        val scope = coroutineScope
        val job = activeJob
        val driver = activeDriver
        val loadingState = isStrategyLoadingState
        val textState = aiStrategyTextState
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Info, contentDescription = "AI routing", tint = androidx.compose.material3.MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = com.example.ui.components.Translations.get("ai_smart_routing", lang),
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = androidx.compose.material3.MaterialTheme.colorScheme.primary
                    )
                }
                // Keyed on scope, job and driver, the handler is rebuilt only when one of them
                // changes; otherwise the same instance survives recomposition, giving the Button a
                // stable onClick. It receives the same two states this card reads, so whatever it
                // writes to them shows up here.
                val requestStrategyClick = remember(scope, job, driver) {
                    RequestStrategyClick(
                        coroutineScope = scope,
                        isStrategyLoadingState = loadingState,
                        activeJob = job,
                        activeDriver = driver,
                        aiStrategyTextState = textState
                    )
                }
                // Built anew on every recomposition, carrying only the language used for the
                // button label.
                val driverJobCardContent = StrategyButtonContent(
                    lang = lang
                )
                Button(
                    onClick = requestStrategyClick,
                    modifier = Modifier.height(30.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = androidx.compose.material3.MaterialTheme.colorScheme.primary),
                    content = driverJobCardContent,
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp)
                )
            }
            // Reading the value subscribes this composition to the flag, so the indeterminate bar
            // appears and disappears as the state flips.
            if (loadingState.value) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                )
            }
            // Empty or whitespace-only text hides both the spacer and the text, so a value of
            // three spaces shows nothing while any visible characters render at 10sp.
            if (textState.value.isNotBlank()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = textState.value,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    color = androidx.compose.material3.MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
    }
}
