/*
 * Lets the sender choose how many people to carry (from one to four) and, for a single person,
 * whether they go by scooter or by car. The person count and parcel type live in
 * DeliveryViewModel. The screen collects both and writes changes back, either directly to
 * senderNbPersons.value or through setParcelType. Two launched effects keep the stored values
 * consistent whatever their starting state. The layout is a scrolling body (header, route recap,
 * counter, vehicle choice) above a continue button that stays pinned at the bottom.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ParcelType
import com.example.ui.viewmodel.DeliveryViewModel

// =====================================================================
// Écran "Transport de personne".
//
// Le "colis" est ici une ou plusieurs PERSONNES à transporter :
//   • un nombre de personnes ( − / valeur 32sp / + ) ;
//   • 1 personne  → choix scooter OU voiture ;
//   • 2 à 4 personnes → voiture uniquement (bandeau explicatif).
//
// CTA bas de page "Continuer" (texte Sx.body, hauteur 54, sxShape).
// RouteRecap en tête, header `SxHeader`. Textes via `tr()`.
// =====================================================================
@Composable
fun PersonTransportScreen(
    vm: DeliveryViewModel,
    lang: String,
    chrome: SxChrome,
    onBack: () -> Unit,
    onContinue: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each recomposition reads fresh snapshots of both values. Lambdas and effects below use the
    // values from the composition that created them.
    val nbPersons by vm.senderNbPersons.collectAsState()
    // The vehicle chips, the chip highlighting and both launched effects all branch on this value.
    val parcelType by vm.senderParcelType.collectAsState()

    // Initialisation au premier affichage : au moins 1 personne et un type
    // véhicule de transport de personne (scooter par défaut).
    LaunchedEffect(Unit) {
        // Runs only once, when the screen enters composition. Only an exact zero is replaced, so
        // the very first frame can still show 0 until this write arrives.
        if (nbPersons == 0) vm.senderNbPersons.value = 1
        // If the stored type fails isPersonTransport(), it is replaced with the scooter. A type
        // that already passes is kept unchanged.
        if (!parcelType.isPersonTransport()) {
            vm.setParcelType(ParcelType.PERSON_SCOOTER)
        }
    }

    // Contrainte métier : 2-4 personnes ⇒ voiture forcée (scooter non
    // autorisé). On bascule automatiquement le type quand nbPersons > 1.
    LaunchedEffect(nbPersons) {
        // Re-keyed on the count, so it runs again whenever the count changes. Example: with the
        // scooter selected, tapping + takes the count from 1 to 2, and the type becomes
        // PERSON_CAR. Going back down to 1 does not restore the scooter, so the car stays
        // selected.
        if (nbPersons > 1 && (parcelType == ParcelType.PERSON_SCOOTER || !parcelType.isPersonTransport())) {
            // parcelType here is the value captured when this effect launched. It may not include
            // a write made by the initialisation effect in the same composition.
            vm.setParcelType(ParcelType.PERSON_CAR)
        }
    }

    // The weighted inner column takes all the height left over after the button box. The body
    // therefore scrolls inside a bounded area, and the button stays visible.
    Column(modifier = modifier.fillMaxSize()) {
        // verticalScroll needs the bounded height that weight(1f) gives. With unbounded height the
        // body would not scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .testTag("send_person_root"),
        ) {
            // The step is passed as the Pair 2 to 3. The same back callback handles both the
            // header's back action and the route recap's change action.
            SxHeader(
                title = tr("x_tp_title", lang),
                step = 2 to 3,
                meta = tr("x_s2_meta", lang),
                backLabel = tr("x_back", lang),
                onBack = onBack,
                chrome = chrome,
                testTag = "send_title_person",
            )

            // ── RouteRecap ───────────────────────────────────────────
            RouteRecap(vm = vm, lang = lang, onChange = onBack)

            // ── Contenu ───────────────────────────────────────────────
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
            ) {
                // Nombre de personnes
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The label above the counter; it uses the same text style as the vehicle
                    // label further down.
                    Text(
                        text = tr("x_tp_nb", lang),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = Sx.body, fontWeight = FontWeight.ExtraBold,
                    )
                    // Both buttons check the 1..4 bounds twice, through enabled and again inside
                    // onClick. Example: at 4 the plus button is disabled, and even a stray click
                    // cannot write 5. The background colour follows the same test, so a disabled
                    // button looks muted.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        modifier = Modifier.testTag("person_nb_row"),
                    ) {
                        // Bouton −1 (désactivé à 1 personne)
                        IconButton(
                            onClick = { if (nbPersons > 1) vm.senderNbPersons.value = nbPersons - 1 },
                            enabled = nbPersons > 1,
                            modifier = Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(
                                    if (nbPersons > 1) MaterialTheme.colorScheme.primaryContainer
                                    else MaterialTheme.colorScheme.surfaceVariant
                                )
                                .testTag("person_nb_minus"),
                        ) { Text("−") }
                        // The minimum width of 40dp gives the number a steady slot between the two
                        // buttons.
                        Text(
                            text = nbPersons.toString(),
                            fontSize = 32.sp, fontWeight = FontWeight.ExtraBold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier
                                .widthIn(min = 40.dp)
                                .testTag("person_nb_value"),
                        )
                        // Bouton +1 (cap à 4 personnes)
                        IconButton(
                            onClick = { if (nbPersons < 4) vm.senderNbPersons.value = nbPersons + 1 },
                            enabled = nbPersons < 4,
                            modifier = Modifier
                                .size(48.dp)
                                .clip(CircleShape)
                                .background(
                                    if (nbPersons < 4) MaterialTheme.colorScheme.primaryContainer
                                    else MaterialTheme.colorScheme.surfaceVariant
                                )
                                .testTag("person_nb_plus"),
                        ) { Text("+") }
                    }
                }

                // Scooter / Voiture (1 personne uniquement)
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // This label stays visible in both branches below; only the content under it
                    // changes.
                    Text(
                        text = tr("x_tp_veh", lang),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = Sx.body, fontWeight = FontWeight.ExtraBold,
                    )
                    // The test is <= 1 rather than == 1, so a transient count of 0 (before
                    // initialisation) also shows the chips.
                    if (nbPersons <= 1) {
                        // The two chips act as a single choice: each click writes one fixed enum
                        // value through setParcelType.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A chip is active only on an exact enum match. If the stored type is
                            // neither PERSON_SCOOTER nor PERSON_CAR, neither chip is highlighted.
                            SxChip(
                                label = "🛵  " + tr("x_veh_scooter", lang),
                                active = parcelType == ParcelType.PERSON_SCOOTER,
                                onClick = { vm.setParcelType(ParcelType.PERSON_SCOOTER) },
                                testTag = "person_veh_scooter",
                            )
                            // Choosing the car here is allowed even for one person; the count
                            // effect only forces the car, it never forces the scooter.
                            SxChip(
                                label = "🚗  " + tr("x_veh_car", lang),
                                active = parcelType == ParcelType.PERSON_CAR,
                                onClick = { vm.setParcelType(ParcelType.PERSON_CAR) },
                                testTag = "person_veh_car",
                            )
                        }
                    } else {
                        // A read-only banner replaces the chips for two to four people. It has no
                        // click handler, because the count effect has already switched the type to
                        // the car.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(sxShape)
                                .background(MaterialTheme.colorScheme.primaryContainer)
                                .padding(horizontal = 14.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The emoji is plain text at 20sp, so its size does not depend on any
                            // icon resource.
                            Text(text = "🚗", fontSize = 20.sp)
                            // Fixed 10dp gap between the emoji and the explanatory text.
                            Spacer(Modifier.width(10.dp))
                            // The translated explanation is shown with SemiBold weight, lighter
                            // than the ExtraBold section labels.
                            Text(
                                text = tr("x_tp_car_only", lang),
                                fontSize = Sx.body, fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }

        // ── CTA pleine largeur en BAS (texte Sx.body, hauteur 54) ────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .navigationBarsPadding(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Always enabled: onContinue is called as is, with no check here on the count or the
            // vehicle type.
            Button(
                onClick = onContinue,
                shape = sxShape,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 54.dp)
                    .testTag("person_continue"),
            ) {
                // Translated label that follows the lang parameter, with the same size and weight
                // as the section labels.
                Text(text = tr("x_continue", lang),
                    fontSize = Sx.body, fontWeight = FontWeight.ExtraBold)
            }
        }
    }
}
