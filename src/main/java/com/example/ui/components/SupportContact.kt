package com.example.ui.components

/**
 * Support contact details.
 */
object SupportContact {
    /** Number in dialable form. */
    const val PHONE_DIAL = "+15550100000"
    /** Number formatted for display. */
    const val PHONE_DISPLAY = "+1 555 010 0000"
    /** Full website URL. */
    const val WEBSITE_URL = "https://www.support-site.example"
    /** Website in short display form. */
    const val WEBSITE_DISPLAY = "www.support-site.example"
}
