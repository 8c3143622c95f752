package com.example.ui.components.courier

/** The courier workspace tabs, in bar order; [labelKey] names the tab in the dictionaries. */
enum class CourierTab(val labelKey: String) {
    JOBS("c_nav_jobs"),
    ACTIVE("c_nav_active"),
    ACCOUNT("c_nav_account"),
}
