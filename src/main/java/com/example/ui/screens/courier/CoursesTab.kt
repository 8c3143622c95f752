package com.example.ui.screens.courier

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.api.CourierCommission
import com.example.api.LdInfo
import com.example.api.NetworkJob
import com.example.api.isVento
import com.example.data.model.ParcelType
import com.example.ui.components.courier.CourierCard
import kotlin.ranges.coerceAtLeast

// Courier job card: derives its display values from the job and its state,
// then hands them to the card and its content block.
@Composable
fun CourierJobCard(
    job: NetworkJob,
    state: JobCardState,
    onAccept: () -> Unit,
    onCounter: () -> Unit,
    onOpenActive: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val lang = state.lang
    val lr = job.longDistance
    val sender = CourierRules.senderKind(job.senderBadge)
    val collectPlan = CourierRules.collectPlan(job.price, job.codAmount, job.extras)
    val commission = job.commission
    // Null when the job carries no commission, so the content block receives null rather than a
    // net figure.
    val leftover = commission?.netOf(job.price)
    val pickup = CourierRules.splitAddress(job.pickup)
    val dropoff = CourierRules.splitAddress(job.dropoff)
    val parcelType = ParcelType.fromId(job.parcelType)
    // Meal badge: either a meal parcel type or a Vento job.
    val isMeal = CourierRules.isMeal(job.parcelType) || isVento(job)
    // Minutes the job has been waiting; -1 when the creation time is unknown.
    val ageMin = if (job.createdAtMs > 0)
        ((state.nowMs - job.createdAtMs) / 60_000).coerceAtLeast(0) else -1L

    // Depends on the state's language as well as the job's extras and parcel type.
    val plannedPill = CourierRules.plannedPill(job.extras, job.parcelType, lang)

    val mealKind = CourierRules.mealKind(job.extras, job.parcelType)

    // The test tag embeds the job id, so each card is found as "job_<id>"; flash follows
    // state.isNew.
    CourierCard(
        modifier = modifier.testTag("job_${job.id}"),
        flash = state.isNew,
    ) {
      // Every value is derived once above and passed in, so the content block shows the same
      // figures.
      courierJobCardLambda30(
        plannedPill = plannedPill,
        mealKind = mealKind,
        job = job,
        lr = lr,
        state = state,
        lang = lang,
        onOpenActive = onOpenActive,
        onAccept = onAccept,
        sender = sender,
        pickup = pickup,
        dropoff = dropoff,
        commission = commission,
        leftover = leftover,
        parcelType = parcelType,
        isMeal = isMeal,
        ageMin = ageMin,
        collectPlan = collectPlan,
        onCounter = onCounter)
    }
}
