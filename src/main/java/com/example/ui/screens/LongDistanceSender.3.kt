package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.LdErrorLine
import com.example.ui.components.LdPriceProposal
import com.example.ui.components.Translations
import com.example.ui.components.ldKm
import com.example.ui.components.ldMoney
import com.example.ui.viewmodel.DeliveryViewModel

/*
 * This file shows part of the long-distance sender screen: the price step
 * that loads the quote and the bar that shows the proposed price.
 */

@Composable
fun LdPriceStep(viewModel: DeliveryViewModel, lang: String) {
    val quote by viewModel.ldQuote.collectAsState()
    val qLoading by viewModel.ldQuoteLoading.collectAsState()
    val qError by viewModel.ldQuoteError.collectAsState()
    val form by viewModel.ldForm.collectAsState()
    // Copied into a local val because a delegated state property can't be smart-cast; q stays
    // non-null after the check below.
    val q = quote
    if (q == null) {
        // Pas encore de devis : on montre le chargement, l'erreur éventuelle
        // ou, à défaut, une explication.
        if (qLoading) {
            CircularProgressIndicator(Modifier.size(20.dp))
        }
        LdErrorLine(qError, lang)
        // The explanation appears only when nothing is loading and there is no error, so it never
        // sits next to the spinner or an error.
        if (!qLoading && qError == null) {
            Text(
                Translations.get("ld_need_quote", lang),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Returning here means the price column is only composed once a quote exists, so q is
        // non-null from here on.
        return
    }
    // Prix proposé par l'utilisateur, sinon le tarif de référence.
    val proposed = viewModel.ldProposedPrice() ?: q.referencePrice
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // onChange copies the current form value, so only proposedPrice changes and the other
        // fields are kept.
        LdPriceProposal(
            reference = q.referencePrice,
            minPrice = q.minPrice,
            maxPrice = q.maxPrice,
            proposed = proposed,
            lang = lang,
            onChange = { viewModel.ldForm.value = viewModel.ldForm.value.copy(proposedPrice = it) },
        )
        // Le nombre de trajets annoncés n'est affiché que s'il y en a.
        if (q.announcedTrips > 0) {
            // The translated string must hold exactly one format placeholder for the trip count.
            Text(
                "🧭 " + String.format(
                    Translations.get("ld_announced_trips", lang), q.announcedTrips
                ),
                color = Color(0xFF2E7D32),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Le prix proposé est montré en grand, le tarif de référence + la distance en
 * retrait dessous.
 */
@Composable
internal fun LdBarPrice(
    proposed: Double?,
    reference: Double?,
    km: Double?,
    lang: String,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            Translations.get("ld_you_propose", lang),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The "…" shows when no price is proposed yet; the test tag lets UI tests find this text.
        Text(
            proposed?.let { ldMoney(it, lang) } ?: "…",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.testTag("ld_bar_price"),
        )
        // Tarif de référence et distance en retrait ; les valeurs absentes
        // sont omises.
        val detail = listOfNotNull(
            reference?.let { "${Translations.get("ld_reference_short", lang)} ${ldMoney(it, lang)}" },
            km?.let { ldKm(it, lang) },
        ).joinToString(" · ")
        Text(
            detail,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
