package com.example.api

/** Bloc `track_link` : lien de suivi, éventuellement absent. */
data class TrackLinkField(val url: String?)
