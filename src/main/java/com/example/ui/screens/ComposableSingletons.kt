/*
 * Holds reusable composable lambdas for an admin settings screen: section headings, text field
 * labels and placeholders, button contents and a header card. Each value is a property of a single
 * object, so it is built once when the object first loads, and every caller gets the same lambda
 * instance on each recomposition. The receiver type of each lambda decides where it fits.
 * LazyItemScope ones go in lazy list items, RowScope ones go in row-shaped slots such as button
 * content, and plain ones go in slots like text field labels. Only headerCard depends on another
 * member, using headerContent as its card body.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
  /**
   * Color and typography come from MaterialTheme when the lambda is composed, so the heading
   * follows whatever theme surrounds it rather than a fixed style. The tariffs, branding and fleet
   * headings repeat this same pattern.
   */
  val metricsHeading: @Composable LazyItemScope.() -> Unit = {
    Text(
      "📈 Logistics and Business Volume Metrics",
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.primary
    )
  }

  val tariffsHeading: @Composable LazyItemScope.() -> Unit = {
    Text(
      "⚙️ Automated Shipping Tariffs",
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * Plain no-receiver lambdas like this one match the label and placeholder slots of Material3
   * text fields. The text has no style of its own, so the field's styling applies.
   */
  val baseTariffLabel: @Composable () -> Unit = {
    Text(
      "Base Tariff (DA)"
    )
  }

  val perKmLabel: @Composable () -> Unit = {
    Text(
      "Fee Per Km (DA)"
    )
  }

  val includedKmLabel: @Composable () -> Unit = {
    Text(
      "Km included in base tariff"
    )
  }

  /**
   * At 10sp this hint reads as secondary to the normal-size labels around it.
   */
  val includedKmHint: @Composable () -> Unit = {
    Text(
      "Per-km fee applies only beyond this distance",
      fontSize = 10.sp
    )
  }

  /**
   * These four labels name consecutive weight bands. The bounds exist only as text, and nothing
   * here stores or checks them.
   */
  val under1kgLabel: @Composable () -> Unit = {
    Text(
      "<1kg scale"
    )
  }

  val from1to5kgLabel: @Composable () -> Unit = {
    Text(
      "1-5kg scale"
    )
  }

  val from5to10kgLabel: @Composable () -> Unit = {
    Text(
      "5-10kg scale"
    )
  }

  val over10kgLabel: @Composable () -> Unit = {
    Text(
      ">10kg scale"
    )
  }

  /**
   * The icon, then a 6dp spacer, then bold text is the layout shared by the rules, branding, PIN
   * and reset button contents. Only the icon, the wording and the text color differ.
   */
  val applyRulesContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Check, contentDescription = "Save rules")
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      "Apply Automated Pricing Rules",
      fontWeight = FontWeight.Bold
    )
  }

  val brandingHeading: @Composable LazyItemScope.() -> Unit = {
    Text(
      "🎨 White-Label Dynamic Branding Suite",
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.primary
    )
  }

  val brandNameLabel: @Composable () -> Unit = {
    Text(
      "Custom Merchant/Shop Brand Name"
    )
  }

  val primaryHexLabel: @Composable () -> Unit = {
    Text(
      "Theme Primary Hex"
    )
  }

  val accentHexLabel: @Composable () -> Unit = {
    Text(
      "Theme Accent Hex"
    )
  }

  /**
   * The text color is fixed to white rather than taken from the theme. Because an explicit color
   * overrides it, the text does not follow the content color of the slot it is placed in.
   */
  val applyBrandingContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Settings, contentDescription = "Palette rebrand")
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      "Apply White-Label Branding theme",
      fontWeight = FontWeight.Bold,
      color = Color.White
    )
  }

  val newPinLabel: @Composable () -> Unit = {
    Text(
      "New PIN"
    )
  }

  /**
   * This is a separate instance from the identical confirmPinPlaceholder, so each field's
   * placeholder can change on its own.
   */
  val newPinPlaceholder: @Composable () -> Unit = {
    Text(
      "e.g. 1234"
    )
  }

  val confirmPinLabel: @Composable () -> Unit = {
    Text(
      "Confirm PIN"
    )
  }

  val confirmPinPlaceholder: @Composable () -> Unit = {
    Text(
      "e.g. 1234"
    )
  }

  val updatePinContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Lock, contentDescription = "Lock settings icon")
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      "Update Manager PIN Lock",
      fontWeight = FontWeight.Bold,
      color = Color.White
    )
  }

  val fleetHeading: @Composable LazyItemScope.() -> Unit = {
    Text(
      "🛵 Fleet Hub & Background Payout Checks",
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
      color = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * This button content is smaller than the others: a 12dp icon, a 4dp spacer and 9sp text. The
   * other button contents use 6dp spacers with default icon and text sizes.
   */
  val payoutContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Check, contentDescription = "Payout", modifier = Modifier.size(12.dp))
    Spacer(modifier = Modifier.width(4.dp))
    Text(
      "Execute Bank Payout",
      fontSize = 9.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val factoryResetContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Reset system database logs")
    Spacer(modifier = Modifier.width(6.dp))
    Text(
      "Factory Reset Simulation Logs",
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * This is an icon with no receiver, tinted with the theme's primary color. Its
   * contentDescription is the only text this lambda supplies for accessibility.
   */
  val reloadIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Reload", tint = MaterialTheme.colorScheme.primary)
  }

  /**
   * Approve and reject are both 12sp. Only approve is bold, so font weight is the one visual
   * difference between the two labels.
   */
  val approveLabel: @Composable RowScope.() -> Unit = {
    Text(
      "Approve",
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold
    )
  }

  val rejectLabel: @Composable RowScope.() -> Unit = {
    Text(
      "Reject",
      fontSize = 12.sp
    )
  }

  /**
   * Builds the header body: a row with a 30dp tertiary-tinted icon, a 10dp gap and the title, then
   * a 4dp gap and an 11sp description. The 16dp padding sits inside the card, since headerCard
   * passes the card a bare Modifier.
   */
  val headerContent: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(16.dp),
      horizontalAlignment = Alignment.Start,
      verticalArrangement = Arrangement.Top
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
      ) {
        Icon(
          imageVector = Icons.Default.Settings,
          contentDescription = "operations key",
          tint = MaterialTheme.colorScheme.tertiary,
          modifier = Modifier.size(30.dp)
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
          "Admin Command Base",
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.titleLarge
        )
      }
      Spacer(modifier = Modifier.height(4.dp))
      Text(
        "Operations console, dynamic shipping rates formula configuration, driver payouts management, and Merchant white-labeling.",
        color = MaterialTheme.colorScheme.onTertiaryContainer,
        fontSize = 11.sp
      )
    }
  }

  /**
   * The container is the theme's tertiaryContainer at 40% alpha via copy(0.4f), so whatever lies
   * behind the card shows through. The body is the existing headerContent lambda, passed as
   * content rather than wrapped in a new lambda.
   */
  val headerCard: @Composable LazyItemScope.() -> Unit = {
    Card(
      modifier = Modifier,
      shape = RoundedCornerShape(16.dp),
      colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer.copy(0.4f)),
      content = headerContent
    )
  }
}
