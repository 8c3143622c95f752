package com.example.ui.screens.courier

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.example.api.CourierFeedRules
import com.example.api.NetworkJob
import com.example.api.canBeCarriedBy
import com.example.data.model.DriverProfile
import com.example.data.model.VehicleType
import com.example.ui.util.currentLatLng
import com.example.ui.util.hasLocationPermission
import com.example.ui.viewmodel.DeliveryViewModel

import kotlinx.coroutines.delay

/**
 * Общая лента общегородского котла для курьера:
 * фильтр «по городу и машине», дельта новых заказов с подсветкой,
 * центр радиуса = точка курьера.
 */
@Composable
fun rememberCourierFeed(
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    vehicle: VehicleType,
    online: Boolean,
    busyWithJob: Boolean,
    busyOnlyLongDistance: Boolean,
    areaRadiusKm: Double,
    lang: String,
    onWon: (NetworkJob) -> Unit,
): CourierFeedState {
    val ctx = LocalContext.current
    val state = remember { CourierFeedState() }
    // Runs on every recomposition, so the remembered state always reads the latest arguments,
    // including the current onWon callback.
    state.env.apply {
        this.vehicle = vehicle
        this.areaRadiusKm = areaRadiusKm
        this.busy = busyWithJob
        this.busyOnlyLongDistance = busyOnlyLongDistance
        this.lang = lang
        this.courierName = driver.name
        this.courierPhone = driver.phone
        this.onWon = onWon
    }

    // Смена машины — перезапускаем отсчёт новых заказов с нуля.
    LaunchedEffect(vehicle) { state.restartBaseline() }

    // Точка курьера: реальный GPS раз в минуту, пока курьер на линии
    // и есть разрешение на геолокацию.
    LaunchedEffect(online) {
        if (!online) return@LaunchedEffect
        while (true) {
            if (hasLocationPermission(ctx)) {
                // A failed fix keeps the previous point rather than clearing it.
                currentLatLng(ctx)?.let { state.courierPoint = it }
            }
            delay(60_000)
        }
    }

    // Подсветка новых заказов гаснет через минуту.
    LaunchedEffect(state.newIds) {
        if (state.newIds.isNotEmpty()) {
            // Setting newIds to a new set restarts this effect and its minute; clearing it
            // relaunches the effect, which then does nothing because the set is empty.
            delay(60_000)
            state.newIds = emptySet()
        }
    }

    // Опрос ленты каждые 10 секунд — только пока курьер на линии.
    LaunchedEffect(online, driver.phone) {
        if (!online) return@LaunchedEffect
        // Only the first load after going online sets loading.
        state.loading = true
        state.reload(ctx)
        while (true) {
            // The first reload runs at once; later ones come every 10 seconds.
            delay(10_000)
            state.reload(ctx)
        }
    }

    return state
}

/** Котёл глазами этой машины: фильтр «по городу и машине», центр = точка курьера. */
fun CourierFeedState.visibleCity(vehicle: VehicleType, radiusKm: Double): List<NetworkJob> =
    CourierFeedRules.visible(jobs.filter { it.canBeCarriedBy(vehicle) }, vehicle, courierPoint, radiusKm)

/** Сколько заказов в котле не под эту машину. */
fun CourierFeedState.notForVehicle(vehicle: VehicleType): Int =
    jobs.count { !it.canBeCarriedBy(vehicle) }

/** Сколько заказов под эту машину, но не видны в радиусе от курьера. */
fun CourierFeedState.outOfZone(vehicle: VehicleType, radiusKm: Double): Int {
    val applicable = jobs.filter { it.canBeCarriedBy(vehicle) }
    // Same vehicle filter as visibleCity, so the difference is the jobs dropped by the radius,
    // e.g. 12 applicable and 9 visible gives 3.
    return applicable.size - visibleCity(vehicle, radiusKm).size
}
