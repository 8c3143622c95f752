package com.example.api

import com.example.data.model.VehicleType
import com.example.ui.util.haversineKm

/**
 * Courier board visibility rules: a job is shown when the vehicle can
 * carry it and its pickup is within the radius.
 */
object CourierFeedRules {

    /**
     * A job with no reference point or no pickup coordinates counts as
     * in the zone; otherwise the pickup must lie within [radiusKm].
     */
    fun inZone(
        job: NetworkJob,
        point: Pair<Double, Double>?,
        radiusKm: Double,
    ): Boolean {
        val lat = job.pickupLat
        val lng = job.pickupLng
        // Missing coordinates never hide a job. Only a known pickup together with a known point
        // can exclude it.
        if (point == null || lat == null || lng == null) return true
        // A pickup exactly at the radius is still in the zone.
        return haversineKm(point.first, point.second, lat, lng) <= radiusKm
    }

    /**
     * A zero or negative createdAtMs counts as missing. sortedBy is stable, so equal times keep
     * their input order.
     */
    fun visible(
        jobs: List<NetworkJob>,
        vehicle: VehicleType,
        point: Pair<Double, Double>?,
        radiusKm: Double,
    ): List<NetworkJob> =
        jobs
            .filter { it.canBeCarriedBy(vehicle) && inZone(it, point, radiusKm) }
            // Oldest first; a missing createdAt sorts last.
            .sortedBy { it.createdAtMs.takeIf { ms -> ms > 0 } ?: Long.MAX_VALUE }
}
