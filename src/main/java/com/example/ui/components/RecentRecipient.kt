package com.example.ui.components

/** A recently used recipient. */
data class RecentRecipient(val name: String, val phone: String)
