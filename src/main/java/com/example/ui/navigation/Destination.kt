package com.example.ui.navigation

/**
 * Navigation destinations.
 * The app opens at ROLE_GATE; the other entries are role workspaces.
 */
enum class Destination(val route: String, val role: String) {
    ROLE_GATE("role_gate", "SENDER"),
    SENDER("sender", "SENDER"),
    COURIER("courier", "COURIER"),
    ADMIN("admin", "ADMIN");

    val isWorkspace: Boolean get() = this != ROLE_GATE

    companion object {
        val START = ROLE_GATE
        /**
         * Null or unknown routes fall back to START, so this lookup never throws.
         */
        fun fromRoute(route: String?): Destination =
            entries.firstOrNull { it.route == route } ?: START
    }
}
