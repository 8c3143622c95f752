package com.example.ui.components

/** A destination the share dialog can target. */
enum class TrackShareTarget { WHATSAPP, SMS, COPY }
