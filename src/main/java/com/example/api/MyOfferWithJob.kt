package com.example.api

/** Offre + le job sous-jacent. */
data class MyOfferWithJob(val offer: MyOffer, val job: NetworkJob)
