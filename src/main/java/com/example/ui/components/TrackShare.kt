package com.example.ui.components

/** Tracking-share helpers. */
object TrackShare {
    /**
     * The text to share: a short localized sentence followed by the public
     * tracking [url].
     */
    fun message(lang: String, url: String): String =
        Translations.get("track_share_message", lang).format(url)
}
