package com.example.api

/** One line of the terms reminder: its id and its text. */
data class LdRappelItem(val id: String, val text: String)
